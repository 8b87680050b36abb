package it.mimedex.iriday;

import unnamed.DetailSections;

/** The DATI tab's rows and whether its raw materials are expanded. */
public class StageCache {
    public DetailSections sections = new DetailSections();
    public boolean rawMaterialsExpanded;

    /** Puts the raw material rows after their header when expanded, and takes them out otherwise. */
    public void refresh() {
        if (sections == null) {
            return;
        }
        sections.items.removeAll(sections.rawMaterials);
        if (rawMaterialsExpanded) {
            sections.items.addAll(sections.rawMaterialsPosition, sections.rawMaterials);
        }
    }
}
