package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A titled table of quality results (QualityGroupResult rows). */
public class QualityTable {
    public String title;
    public List rows = new ArrayList();
}
