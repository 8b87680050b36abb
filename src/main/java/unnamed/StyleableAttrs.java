/*
 * Holds five fixed int arrays filled once at class load. Within each array the values are in
 * ascending order, and the first and last arrays share the same first value.
 */
package unnamed;

public abstract class StyleableAttrs{
    public static final int[] stateAttrs;
    public static final int[] chipAttrs;
    public static final int[] textInputAttrs;
    public static final int[] switchAttrs;
    public static final int[] tintAttrs;

    static {
        stateAttrs = new int[]{16843173, 16843551, 16844359, 2130968628, 2130969223};
        chipAttrs = new int[]{2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119};
        textInputAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969111, 2130969120, 2130969121, 2130969122, 2130969862};
        switchAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        tintAttrs = new int[]{16843173, 16844052};
    }
}
