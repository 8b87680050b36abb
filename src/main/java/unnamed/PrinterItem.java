package unnamed;

/**
 * A printer as PrintActivity.PrintHeadlessFragment.loadPrinters reads it from PRINTERS; the print
 * form's spinner shows its name.
 */
public class PrinterItem {
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
