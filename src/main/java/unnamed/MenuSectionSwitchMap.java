/*
 * Maps each MenuSection ordinal to a 1-based case number for switch dispatch; constants not listed
 * keep the value 0. Each assignment sits in its own try block, so if a constant is missing at
 * runtime (NoSuchFieldError), only that entry is skipped and the rest are still filled.
 */
package unnamed;

public abstract class MenuSectionSwitchMap {

    /**
     * Sized to the number of constants, so every ordinal is a valid index.
     */
    public static final int[] sectionIndexMap = new int[MenuSection.values().length];

    static {
        try {
            sectionIndexMap[MenuSection.ACTIVITIES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignored
        }

        try {
            sectionIndexMap[MenuSection.MACHINES.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            sectionIndexMap[MenuSection.REPORTS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            sectionIndexMap[MenuSection.STORE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            sectionIndexMap[MenuSection.LABELS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            sectionIndexMap[MenuSection.MAINTENANCES.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            sectionIndexMap[MenuSection.TICKETS.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            sectionIndexMap[MenuSection.ANNULLA.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            sectionIndexMap[MenuSection.MORE.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {

        }
    }
}
