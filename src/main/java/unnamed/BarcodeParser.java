package unnamed;

import java.util.regex.Pattern;

/**
 * A barcode naming an operation and a record, "-<operation id>-<record id>-" (for example
 * "-12-345-"): pattern is set by StoreMovementsFragment and read by its autocomplete filter, which
 * builds one of these from the two captured numbers.
 */
public final class BarcodeParser {
    public static Pattern pattern;

    public final OperationType operation;
    public final int id;

    public BarcodeParser(int operationId, int id) {
        this.operation = OperationType.getEnum(operationId);
        this.id = id;
    }
}
