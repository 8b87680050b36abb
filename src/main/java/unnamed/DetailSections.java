package unnamed;

import java.util.ArrayList;

/**
 * Rows of the DATI tab: the shown rows, the raw material rows and the position in the shown rows
 * where the raw materials go when expanded.
 */
public class DetailSections {
    public ArrayList items = new ArrayList();
    public ArrayList rawMaterials = new ArrayList();
    public int rawMaterialsPosition;
}
