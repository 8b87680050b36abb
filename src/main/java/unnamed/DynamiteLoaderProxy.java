/*
 * Marshals calls to a remote IDynamiteLoader binder. Each method writes its arguments into a
 * request parcel in a fixed order and sends it with a method-specific transaction code. It then
 * wraps the strong binder from the reply through dr0.b before recycling the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client proxy for the {@code com.google.android.gms.dynamite.IDynamiteLoader} binder interface.
 */
public final class DynamiteLoaderProxy
        extends ev1
{
    public DynamiteLoaderProxy(IBinder iBinder)
    {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoader", 1);
    }

    public final y70 createModuleContext(dr0 wrapper, String str, int i)
            throws RemoteException
    {
        Parcel b = b();
        tx1.c(b, wrapper);
        b.writeString(str);
        b.writeInt(i);
        // Transaction code 2. Codes and write order must match the remote interface, or the
        // arguments are misread.
        Parcel a = a(b, 2);
        y70 result = dr0.b(a.readStrongBinder());
        // The binder is read before recycling, since a recycled parcel must not be read again.
        a.recycle();
        return result;
    }

    public final y70 createModuleWithFallback(dr0 wrapper, String str, int i, dr0 extraWrapper)
            throws RemoteException
    {
        Parcel b = b();
        tx1.c(b, wrapper);
        b.writeString(str);
        b.writeInt(i);
        // The second wrapper is written after the int, so it arrives as the fourth argument.
        tx1.c(b, extraWrapper);
        Parcel a = a(b, 8);
        y70 result = dr0.b(a.readStrongBinder());
        a.recycle();
        return result;
    }

    public final y70 getModuleVersion(dr0 wrapper, String str, int i)
            throws RemoteException
    {
        Parcel b = b();
        tx1.c(b, wrapper);
        b.writeString(str);
        b.writeInt(i);
        Parcel a = a(b, 4);
        y70 result = dr0.b(a.readStrongBinder());
        a.recycle();
        return result;
    }

    public final y70 getModuleVersionWithRemote(dr0 wrapper, String str, boolean flag, long value)
            throws RemoteException
    {
        Parcel b = b();
        tx1.c(b, wrapper);
        b.writeString(str);
        // The boolean travels as an int, 1 for true and 0 for false.
        b.writeInt(flag ? 1 : 0);
        b.writeLong(value);
        Parcel a = a(b, 7);
        y70 result = dr0.b(a.readStrongBinder());
        a.recycle();
        return result;
    }

}
