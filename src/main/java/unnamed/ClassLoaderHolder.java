package unnamed;

public abstract class ClassLoaderHolder {
    /**
     * Always 0; it is assigned in the static block instead of inline.
     */
    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
        // touches the class loader when the class is initialized
        ClassLoaderHolder.class.getClassLoader();
    }
}
