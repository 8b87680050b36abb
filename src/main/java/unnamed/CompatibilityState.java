/*
 * Compatibility states, each carrying a sort order that differs from declaration order; the two
 * paired states share order 90, so order alone cannot tell them apart.
 */
package unnamed;

public enum CompatibilityState {
    ONGOING_SUPERVISED(10),
    ONGOING_NOT_SUPERVISED(20),
    PAUSED_ACTIVITIES(30),
    COMPATIBLE(40),
    PAIRED_TO_OTHER_USER(90),
    PAIRED_TO_OTHER_MACHINE(90),
    INCOMPATIBLE(50),
    UNAVAILABLE(100);

    private int order;

    CompatibilityState(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }
}
