/*
 * Contract for turning a raw ArrayList into a WorkManager Data object.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ListConverter {
    public abstract androidx.work.Data convert(ArrayList arrayList);
}
