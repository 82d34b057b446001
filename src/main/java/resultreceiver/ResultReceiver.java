/*
 * Passes a result callback across processes through a binder. On first writeToParcel it attaches a
 * ReceiverBinder, whose onResult calls onReceiveResult. The copy rebuilt from the parcel holds the
 * matching ResultReceiverInterface, and its send forwards the code and Bundle there.
 * onReceiveResult does nothing here, so results have an effect only through an override.
 */
package resultreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class ResultReceiver implements android.os.Parcelable {

    final boolean local = false;
    /**
     * Always null, so ReceiverBinder delivers results on the thread that called it rather than
     * posting them.
     */
    final Handler handler = null;
    ResultReceiverInterface receiver;

    ResultReceiver(Parcel parcel) {
        // asInterface gives null for a null binder, the Stub itself when it lives in this process,
        // and a Proxy otherwise.
        receiver = ResultReceiverInterface.Stub.asInterface(parcel.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public void send(int resultCode, Bundle resultData) {
        if (local) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
            return;
        }
        // With no receiver the result is dropped. A RemoteException, such as from a dead remote
        // process, is swallowed and the result is lost.
        ResultReceiverInterface iResultReceiver = receiver;
        if (iResultReceiver != null) {
            try {
                iResultReceiver.onResult(resultCode, resultData);
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Locked so two threads writing the same object create just one binder; later writes reuse
        // it. For an object that came from a parcel, receiver is already set, so the same remote
        // binder is passed on.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ReceiverBinder();
            }
            dest.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ReceiverBinder extends ResultReceiverInterface.Stub {
        @Override
        public void onResult(int code, Bundle resultData) {
            Handler handler = ResultReceiver.this.handler;
            if (handler != null) {
                handler.post(new ResultRunnable(code, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(code, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {

        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int code, Bundle data) {
            this.resultCode = code;
            this.resultData = data;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
}
