package unnamed;

/** Causal of a stop or a rejection. */
public class StopCausal {
    public int id;
    public String shortName;
    public String description;
    public String notes;
}
