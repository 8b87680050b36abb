package unnamed;

/** A display unit offered for an article (its id and code). */
public final class UnitItem {
    public int unitId;
    public String label;
}
