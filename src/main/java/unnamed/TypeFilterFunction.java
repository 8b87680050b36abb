package unnamed;

public final class TypeFilterFunction extends ArityLambda implements Converter {
    /**
     * A function that casts an `Entity` instance to `CastTarget` if possible,
     * or returns `null` if the cast fails.
     */
    public static final TypeFilterFunction CAST_FUNCTION = new TypeFilterFunction(TypeFilterFunction.MODE_CAST);

    /**
     * A function that returns the simple class name of the object it is given.
     */
    public static final TypeFilterFunction SIMPLE_NAME_FUNCTION = new TypeFilterFunction(TypeFilterFunction.MODE_SIMPLE_NAME);

    public final int mode;
    public TypeFilterFunction(int mode) {
        super(1);

        this.mode = mode;
    }

    @Override
    public final Object convert(Object obj) {
        switch (mode) {
            // Returns null for anything that is not a CastTarget, so callers must handle null
            // rather than expect an exception.
            case MODE_CAST: return obj instanceof CastTarget
                ? (CastTarget) obj
                : null;

            // Every mode other than MODE_CAST lands here; a null obj throws NullPointerException.
            default: return obj.getClass().getSimpleName();
        }
    }

    /**
     * These values select the branch in convert, so renumbering them changes what existing
     * instances do.
     */
    public static final int MODE_CAST = 0;
    public static final int MODE_SIMPLE_NAME = 1;
}
