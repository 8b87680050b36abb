/*
 * Wraps one value, which may be null, so that equality and hashing follow the wrapped value.
 */
package unnamed;

public final class ValueWrapper {

    public static final NullSentinel EMPTY = new NullSentinel();

    public final Object value;

    public ValueWrapper (Object value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ValueWrapper)
            return ObjectsCompat.equals(this.value, ((ValueWrapper) o).value);

        return false;
    }

    @Override
    public final int hashCode() {
        return (value == null) ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        // A FailedValue prints its own text, without the Value(...) wrapping.
        if(this.value instanceof FailedValue){
            return ((FailedValue)this.value).toString();
        }
        return "Value("+this.value+")";
    }
}
