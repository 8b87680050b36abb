/*
 * Maps each QuantityType ordinal to a case number: article stage produced and rejected give 1 and
 * 2, component used and rejected give 3 and 4, and any other constant stays 0. A constant absent
 * at run time only leaves its slot at 0.
 */
package unnamed;

public abstract class QuantityTypeOrdinalMap {

    public static final int[] $SwitchMap$unnamed$QuantityType = new int[QuantityType.values().length];

    static {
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
