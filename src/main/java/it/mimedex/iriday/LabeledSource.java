package it.mimedex.iriday;

/**
 * Helper class for labeling input {@link QcGroupsFailDialog.RowType}s.
 */
public final class LabeledSource {
    public final QcGroupsFailDialog.RowType source;
    public String label;

    public LabeledSource(QcGroupsFailDialog.RowType rowType) {
        this.source = rowType;
    }

}
