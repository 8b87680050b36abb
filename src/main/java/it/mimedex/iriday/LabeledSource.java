package it.mimedex.iriday;

/**
 * Helper class for labeling input {@link RowSource.RowType}s.
 */
public final class LabeledSource {
    public final RowSource.RowType source;
    public String label;

    public LabeledSource(RowSource.RowType rowType) {
        this.source = rowType;
    }

}
