/*
 * Receives binder calls for the flag-provider interface and sends each one to the FlagProviderImpl
 * this stub must be. Codes 1 to 5 read their arguments from the request parcel in a fixed order.
 * Each then writes a no-exception header followed by its result to the reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FlagProviderStub extends Binder implements IInterface {
    public FlagProviderStub() {
        attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean z;
        // Codes above 16777215 go to Binder's own handling first; every other code must carry the
        // matching interface token, or enforceInterface throws.
        if (i > 16777215) {
            z = super.onTransact(i, parcel, parcel2, i2);
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
            z = false;
        }
        if (z) {
            return true;
        }
        // The cast requires every concrete subclass to be FlagProviderImpl; any other subclass
        // fails here with ClassCastException.
        FlagProvider provider = (FlagProviderImpl) this;
        switch (i) {
            case 1:
                provider.init(ObjectWrapperStub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 2:
                // Arguments are read as the flag name, then a default value (for booleans an int
                // where non-zero means true), then an int. The caller must write them in that
                // order.
                String string = parcel.readString();
                boolean booleanFlagValue = provider.getBooleanFlagValue(string, parcel.readInt() != 0, parcel.readInt());
                parcel2.writeNoException();
                // The boolean result travels as an int, 1 for true and 0 for false.
                parcel2.writeInt(booleanFlagValue ? 1 : 0);
                return true;
            case 3:
                int intFlagValue = provider.getIntFlagValue(parcel.readString(), parcel.readInt(), parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(intFlagValue);
                return true;
            case 4:
                long longFlagValue = provider.getLongFlagValue(parcel.readString(), parcel.readLong(), parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeLong(longFlagValue);
                return true;
            case 5:
                String stringFlagValue = provider.getStringFlagValue(parcel.readString(), parcel.readString(), parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeString(stringFlagValue);
                return true;
            // An unknown code returns false, so the binder reports it as unhandled.
            default:
                return false;
        }
    }
}
