package unnamed;

public enum StateLevel {
    /**
     * isAtLeast compares by declaration order. Keep DESTROYED lowest and RESUMED highest.
     */
    DESTROYED,

    INITIALIZED,

    CREATED,

    STARTED,

    RESUMED;

    /**
     * Compares if this State is greater or equal to the given {@code state}.
     *
     * @param state State to compare with
     * @return true if this State is greater or equal to the given {@code state}
     */
    public final boolean isAtLeast(StateLevel state) {
        return compareTo(state) >= 0;
    }
}
