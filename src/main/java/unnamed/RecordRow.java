package unnamed;

/** A row of the quality control dialog: group and control rows carry their group/control. */
public final class RecordRow {
    public final RecordKind kind;
    public QualityGroup group;
    public ControlRow control;

    public RecordRow(RecordKind kind) {
        this.kind = kind;
    }
}
