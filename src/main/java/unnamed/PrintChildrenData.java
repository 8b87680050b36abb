package unnamed;

import java.util.ArrayList;

/** What PrintChildrenLoadTask loads: the rows, the printers and the index of the buttons row. */
public final class PrintChildrenData {
    public final ArrayList rows = new ArrayList();
    public ArrayList<PrinterItem> printers = new ArrayList<>();
    public int buttonsPosition;
}
