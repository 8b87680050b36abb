package unnamed;

import java.util.ArrayList;

/** A titled key/value table (rows are android.util.Pair of texts). */
public class DetailTable {
    public String title;
    public final ArrayList rows = new ArrayList();
}
