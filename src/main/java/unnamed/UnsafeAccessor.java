/*
 * Abstract wrapper over sun.misc.Unsafe for reading and writing values at an object offset.
 * Subclasses supply boolean, byte, float and double access. Int and long reads go straight to
 * Unsafe. putInt and putLong dispatch on mode: 0 selects the Native helpers and any other value
 * selects the Alt helpers, and both helpers issue the same Unsafe put call.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public abstract class UnsafeAccessor {
    public final Unsafe unsafe;
    public final int mode;

    public UnsafeAccessor(Unsafe unsafe, int mode) {
        this.mode = mode;
        this.unsafe = unsafe;
    }

    public abstract boolean getBooleanSafe(long offset, Object object);

    public abstract float getFloatSafe(long offset, Object object);

    public abstract double getDoubleSafe(long offset, Object object);

    public abstract byte getByteSafe(long offset, Object object);

    public abstract void putByte(Object object, long offset, byte x);

    public abstract void putDouble(Object object, long offset, double x);

    public abstract void putFloat(Object object, long offset, float x);

    public abstract void putBoolean(Object object, long offset, boolean x);

    public abstract boolean getBoolean(long offset, Object object);

    public abstract float getFloat(long offset, Object object);

    public abstract double getDouble(long offset, Object object);

    public abstract byte getByte(long offset, Object object);


    private final void putIntNative(int x, long addr, Object object) {
        unsafe.putInt(object, addr, x);
    }

    private final void putLongNative(Object object, long addr, long x) {
        unsafe.putLong(object, addr, x);
    }

    private final void putIntAlt(int x, long addr, Object object) {
        unsafe.putInt(object, addr, x);
    }

    private final void putLongAlt(Object object, long addr, long x) {
        unsafe.putLong(object, addr, x);
    }


    /**
     * Takes (offset, object) while Unsafe takes (object, offset). The put methods use yet another
     * order, so callers must check each signature.
     */
    public int getIntAt(long offset, Object object) {
        return unsafe.getInt(object, offset);
    }

    public long getLongAt(long offset, Object object) {
        return unsafe.getLong(object, offset);
    }

    /**
     * Makes the same Unsafe call as getIntAt.
     */
    public int getIntFromField(long offset, Object object) {
        return unsafe.getInt(object, offset);
    }

    public long getLongFromField(long offset, Object object) {
        return unsafe.getLong(object, offset);
    }

    /**
     * The offset returned here is the value the get and put methods expect for that instance
     * field.
     */
    public long fieldOffset(Field field) {
        return unsafe.objectFieldOffset(field);
    }


    /**
     * The value comes first and the target object last, unlike putLong, which takes the object
     * first.
     */
    public final void putInt(int x, long addr, Object object) {
        switch (mode) {

            case 0:
                putIntNative(x, addr, object);
                return;
            default:
                putIntAlt(x, addr, object);
                return;
        }
    }


    public final void putLong(Object object, long addr, long x) {
        switch (mode) {
            case 0:
                putLongNative(object, addr, x);
                return;
            default:
                putLongAlt(object, addr, x);
                return;
        }
    }
}
