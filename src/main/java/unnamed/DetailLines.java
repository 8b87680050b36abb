package unnamed;

/**
 * The up-to-two text lines of a detail block of a machine detail row (production order or article),
 * each with an optional extra shown beside it (the order code in brackets).
 */
public final class DetailLines {
    public String primaryLine;
    public String primaryExtra;
    public String secondaryLine;
    public String secondaryExtra;
}
