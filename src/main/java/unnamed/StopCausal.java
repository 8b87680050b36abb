package unnamed;

/** Causal of a stop or a rejection. */
public class StopCausal implements java.io.Serializable {
    public int id;
    public String shortName;
    public String description;
    public String notes;
    /** The stop needs a note when this causal is chosen. */
    public boolean isNoteRequired;
}
