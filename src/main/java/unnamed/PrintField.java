package unnamed;

import it.mimedex.iriday.mes.R;

/**
 * An input field of the print form: the block in the form layout that holds it and its label.
 * The ordinal order is the one PrintFieldHolder's input types follow.
 */
public enum PrintField {
    MACHINE_SERIAL(R.id.machineSerialLL, R.string.print_fragment_machine_serial),
    ARTICLE_REQUESTED_QUANTITY(R.id.requestedQuantityLL, R.string.print_fragment_requested_quantity),
    NUM_LABEL_COPIES(R.id.numLabelCopiesLL, R.string.print_fragment_num_label_copies),
    ARTICLE_PRODUCED_QUANTITY(R.id.producedQuantityLL, R.string.print_fragment_produced_quantity),
    PACKAGE_QUANTITY(R.id.packageQuantityLL, R.string.print_fragment_package_quantity),
    ID_BARCODE(R.id.idBarcodeLL, R.string.print_fragment_id_barcode);

    private final int blockResId;
    private final int labelStringResId;

    PrintField(int blockResId, int labelStringResId) {
        this.blockResId = blockResId;
        this.labelStringResId = labelStringResId;
    }

    public int getBlockResId() {
        return blockResId;
    }

    public int getLabelStringResId() {
        return labelStringResId;
    }
}
