/*
 * Lookup tables that turn the constants of four enum types into small case numbers, numbered from
 * 1 in the order listed, so a switch can branch on an int rather than on the ordinal. Each array
 * is sized to its enum's value count and filled once in the static initializer, and constants not
 * listed keep 0.
 */
package unnamed;

public abstract class SwitchMaps {
    /**
     * Created here, while the other three arrays are created in the static block just before their
     * entries are written.
     */
    public static final int[] $SwitchMap$unnamed$BomNodeType = new int[BomNodeType.values().length];
    public static final int[] $SwitchMap$unnamed$BomRowType;
    public static final int[] $SwitchMap$unnamed$MenuAction;
    public static final int[] $SwitchMap$unnamed$QuantityType;

    static {
        // Each entry sits in its own try, so a constant absent at run time raises
        // NoSuchFieldError. That error is swallowed, leaving its slot 0 while the remaining
        // entries still fill in.
        try {
            $SwitchMap$unnamed$BomNodeType[BomNodeType.BOM_CHILD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$BomNodeType[BomNodeType.ARTICLE_STAGE_REQUIRED_QUANTITIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$BomNodeType[BomNodeType.ORPHAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Slots are indexed by ordinal, so the numbers do not depend on declaration order: if
        // ORPHAN had ordinal 0, slot 0 would hold 3.
        $SwitchMap$unnamed$BomRowType = new int[BomRowType.values().length];
        try {
            $SwitchMap$unnamed$BomRowType[BomRowType.BOM_CHILD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$BomRowType[BomRowType.ARTICLE_STAGE_REQUIRED_QUANTITIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$BomRowType[BomRowType.ORPHAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$MenuAction = new int[MenuAction.values().length];
        try {
            $SwitchMap$unnamed$MenuAction[MenuAction.HOME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MenuAction[MenuAction.LOGOUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MenuAction[MenuAction.ANNULLA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$QuantityType = new int[QuantityType.values().length];
        try {
            $SwitchMap$unnamed$QuantityType[QuantityType.ARTICLE_STAGE_PRODUCED_QUANTITY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$QuantityType[QuantityType.ARTICLE_STAGE_REJECTED_QUANTITY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$QuantityType[QuantityType.COMPONENT_USED_QUANTITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$QuantityType[QuantityType.COMPONENT_REJECTED_QUANTITY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
