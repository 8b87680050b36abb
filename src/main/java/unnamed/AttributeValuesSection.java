package unnamed;

import java.util.ArrayList;

/** The dynamic attributes (not checkbox lists) shown together in one table. */
public class AttributeValuesSection {
    public String title;
    public final ArrayList attributes = new ArrayList();
}
