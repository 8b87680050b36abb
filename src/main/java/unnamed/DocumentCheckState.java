package unnamed;

/** Check state of a delivery note as the list query computes it (ids order the list: unchecked first). */
public enum DocumentCheckState {
    NOT_CHECKED(0), CHECK_IN_PROGRESS(1), COMPLETED(2);

    public final int id;

    DocumentCheckState(int id) {
        this.id = id;
    }

    public static DocumentCheckState get(int id) {
        for (DocumentCheckState s : values()) if (s.id == id) return s;
        return null;
    }
}
