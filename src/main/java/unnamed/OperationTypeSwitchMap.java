/*
 * Builds two lookup tables at class load, from LabelOption and LabelField ordinals to 1-based case
 * numbers. Unlisted constants stay 0. Each assignment has its own try block, so a constant missing
 * at runtime skips only that entry.
 */
package unnamed;

public abstract class OperationTypeSwitchMap {

    public static final int[] typeIndexMap = new int[LabelOption.values().length];

    public static final int[] fieldIndexMap;

    static {
        try {
            typeIndexMap[LabelOption.DOUBLE_COPIES.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        // Assigned inside the static block, after the option table is filled, because it is a
        // final field without an initializer.
        fieldIndexMap = new int[LabelField.values().length];
        try {
            fieldIndexMap[LabelField.QUANTITY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            fieldIndexMap[LabelField.ARTICLE_PRODUCED_QUANTITY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            fieldIndexMap[LabelField.QUANTITY_FOR_PACKAGE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            fieldIndexMap[LabelField.ID_BARCODE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            fieldIndexMap[LabelField.COPIES_NUMBER.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {

        }
    }
}
