package unnamed;

/** A rejection causal offered for the stage: id and its description (the id when it has none). */
public final class RejectedCausal {
    public int id;
    public String text;
}
