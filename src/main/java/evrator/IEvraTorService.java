/*
 * Defines a Binder service interface whose calls carry Bundles, together with a Stub that receives
 * transactions for it. Stub.onTransact checks the interface token and maps each transaction code
 * to one interface method. It reads nullable Bundle arguments from the incoming Parcel, calls the
 * method a concrete subclass implements, and writes a no-exception header plus the result into the
 * reply. ParcelHelper holds the shared nullable convention: an int marker 0 for null, or 1
 * followed by the object. asInterface gives callers either the local object or a Proxy wrapping
 * the binder.
 */
package evrator;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IEvraTorService extends IInterface {
    /**
     * Replacing '$' with '.' gives
     * "android.support.customtabs.trusted.IEvraTorService". Both sides check this name
     * in enforceInterface, and it is sent back on descriptor queries.
     */
    public static final String DESCRIPTOR = "android$support$customtabs$trusted$IEvraTorService"
            .replace('$', '.');

    /**
     * Dispatched from transaction code 2; both the argument and the result may be null.
     */
    Bundle areNotificationsEnabled(Bundle bundle);

    /**
     * Code 3; the reply carries only the no-exception header.
     */
    void cancelNotification(Bundle bundle);

    /**
     * Code 5.
     */
    Bundle getActiveNotifications();

    /**
     * Code 4; the version is written as a plain int with no null marker.
     */
    int getProtocolVersion();

    /**
     * Code 7.
     */
    Bundle getSettings();

    /**
     * Code 6.
     */
    Bundle postNotification(Bundle bundle);

    /**
     * Code 9; arguments are read in the order name, Bundle, binder, so a caller must write them in
     * that order.
     */
    Bundle sendCallback(String name, Bundle args, IBinder callback);

    abstract class ParcelHelper {
        private static Object readNullableParcelable(Parcel parcel,
                                                     Parcelable.Creator creator) {
            // A zero marker means the writer sent null and no object bytes follow; any nonzero
            // marker makes the creator read the object.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static void writeNullableParcelable(Parcel parcel,
                                                    Parcelable parcelable, int flags) {
            // Marker 1 comes before the object's own data, so readers must consume the marker
            // first, as readNullableParcelable does.
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder
            implements IEvraTorService {
        public static IEvraTorService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local IEvraTorService registered for DESCRIPTOR is used directly; a null or
            // differently typed result gets wrapped in a Proxy.
            IInterface queryLocalInterface = binder.queryLocalInterface(IEvraTorService.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IEvraTorService)) {
                return new Proxy(binder);
            }
            return (IEvraTorService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IEvraTorService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Remote calls are not available through this proxy.
            @Override
            public Bundle areNotificationsEnabled(Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void cancelNotification(Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle getActiveNotifications() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getProtocolVersion() {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle getSettings() {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle postNotification(Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle sendCallback(String name, Bundle args, IBinder callback) {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            String descriptor = IEvraTorService.DESCRIPTOR;
            // 1 through 16777215 is the user call range, from IBinder FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION. Only those codes carry the interface token, and
            // enforceInterface throws SecurityException when it differs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(descriptor);
            }
            // 1598968902 equals IBinder.INTERFACE_TRANSACTION, a descriptor query. It lies outside
            // the call range, so it skips the token check and is answered with DESCRIPTOR and no
            // exception header.
            if (code == 1598968902) {
                reply.writeString(descriptor);
                return true;
            }
            if (code == 2) {
                Bundle areNotificationsEnabled = areNotificationsEnabled((Bundle) ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a
                // return value.
                ParcelHelper.writeNullableParcelable(reply, areNotificationsEnabled,
                        1);
                return true;
            } else if (code == 3) {
                cancelNotification((Bundle) ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            } else if (code == 4) {
                int protocolVersion = getProtocolVersion();
                reply.writeNoException();
                reply.writeInt(protocolVersion);
                return true;
            } else if (code == 5) {
                Bundle activeNotifications = getActiveNotifications();
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, activeNotifications,
                        1);
                return true;
            } else if (code == 6) {
                Bundle postNotification = postNotification((Bundle) ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, postNotification,
                        1);
                return true;
            } else if (code == 7) {
                Bundle settings = getSettings();
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, settings,
                        1);
                return true;
            } else if (code != 9) {
                return super.onTransact(code, data, reply, flags);
            } else {
                Bundle sendCallback = sendCallback(data.readString(), (Bundle) ParcelHelper.readNullableParcelable(data, Bundle.CREATOR), data.readStrongBinder());
                reply.writeNoException();
                ParcelHelper.writeNullableParcelable(reply, sendCallback,
                        1);
                return true;
            }
        }
    }
}
