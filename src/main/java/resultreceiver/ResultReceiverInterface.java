/*
 * A hand-written binder interface with one one-way method, onResult, which carries an int code and
 * a nullable Bundle. Stub is the receiving side: it registers itself under the descriptor, and
 * onTransact unpacks incoming calls into onResult. Proxy is the sending side: it packs the same
 * fields in the same order and transacts on the remote binder. ParcelUtils supplies the null
 * marker both sides use for the Bundle.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultReceiverInterface extends IInterface {

    /**
     * Both ends must use the same descriptor: Stub registers it, Proxy writes it as the interface
     * token, and onTransact checks it. The replace turns each '$' into '.', giving a dotted name.
     */
    String INTERFACE_DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$','.');

    void onResult(int i, Bundle bundle) throws RemoteException;

    public abstract class ParcelUtils {

        @SuppressWarnings("unchecked")
        private static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            // Reads the marker int written by writeNullableParcelable: 0 means null, and anything
            // else means a Bundle body follows.
            return (parcel.readInt() != 0) ? creator.createFromParcel(parcel) : null;
        }

        private static void writeNullableParcelable(Parcel parcel, Parcelable bundle, int parcelableFlags) {
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    public abstract class Stub extends Binder implements ResultReceiverInterface {

        public Stub() {
            attachInterface(this, ResultReceiverInterface.INTERFACE_DESCRIPTOR);
        }

        public static ResultReceiverInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Within the same process this returns the Stub itself, so calls skip parceling.
            IInterface iInterface = binder.queryLocalInterface(ResultReceiverInterface.INTERFACE_DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ResultReceiverInterface)) {
                return (ResultReceiverInterface) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            String descriptor = ResultReceiverInterface.INTERFACE_DESCRIPTOR;
            // Only call codes carry the interface token, so INTERFACE_TRANSACTION, which lies
            // outside that range, is answered without a check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == FIRST_CALL_TRANSACTION) {
                // Reads fields in the order Proxy.onResult wrote them, the code and then the
                // marked Bundle; no reply is written.
                onResult(data.readInt(), (Bundle)ParcelUtils.readNullableParcelable(data, Bundle.CREATOR));
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ResultReceiverInterface {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void onResult(int code, Bundle resultData) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(ResultReceiverInterface.INTERFACE_DESCRIPTOR);
                    data.writeInt(code);
                    ParcelUtils.writeNullableParcelable(data, resultData, 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting for
                    // onResult and no reply parcel is used.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 1);
                } finally {
                    // The obtained parcel goes back to the pool even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

        }
    }
}
