/*
 * Client-side binder proxy that sends a getService request over IPC to the remote broker. It
 * returns once the reply parcel has been checked for a remote exception.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class GmsServiceBrokerProxy implements IInterface{
    public final IBinder remote;

    public GmsServiceBrokerProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    public final void  getService(ny1 callback, z50 options){
        try {
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
                obtain.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                obtain.writeStrongBinder(callback);
                // The 1 marks the options object as present before k22.a flattens it into the
                // parcel.
                obtain.writeInt(1);
                k22.a(options, obtain, 0);
                // Transaction code 46 with flags 0 makes a blocking call that waits for the reply.
                this.remote.transact(46, obtain, obtain2, 0);
                obtain2.readException();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                obtain2.recycle();
                obtain.recycle();
            }
        } catch (Throwable th) {
            // Any failure, including a RemoteException, leaves unchanged through the generic
            // rethrow helper.
            throw rethrow(th);
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is.
        throw (T) thrown;
    }
}
