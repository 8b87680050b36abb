package unnamed;

/**
 * The stop or rejected causals a machine detail's current stage offers: how many, and when there
 * is exactly one, its id and whether it requires a note.
 */
public final class CausalCount {
    public CountLevel count;
    public Integer causalId;
    public boolean noteRequired;
}
