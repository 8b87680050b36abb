package unnamed;

import java.util.ArrayList;

public abstract class ListConverter {
    /**
     * Subclasses turn an untyped ArrayList into a DataPayload.
     */
    public abstract DataPayload convert(ArrayList arrayList);
}
