package unnamed;

/** A rejection causal offered for a check record (its description is what the spinner shows). */
public final class RejectedCausalEntry {
    public int id;
    public String description;

    @Override
    public String toString() {
        return description;
    }
}
