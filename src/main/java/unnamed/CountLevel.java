package unnamed;

/** How many causals a stage offers: none, exactly one (picked without asking) or several. */
public enum CountLevel {
    ZERO,
    ONE,
    MANY;

    public static CountLevel get(int count) {
        return count <= 0 ? ZERO : count == 1 ? ONE : MANY;
    }
}
