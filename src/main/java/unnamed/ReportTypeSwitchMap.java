package unnamed;

public abstract class ReportTypeSwitchMap {
    // Maps ReportType ordinals to the case indexes used by switches over ReportType.
    public static final int[] $SwitchMap$unnamed$ReportType = new int[ReportType.values().length];

    static {
        // Each assignment sits in its own try so that a ReportType constant missing at run time
        // throws NoSuchFieldError, which is caught, and that slot stays 0 while the other entries
        // are still filled in. Case indexes run from 1 to 11 in the order listed, so
        // ReportType.ARTICLES maps to 8 whatever its ordinal.
        try {
            $SwitchMap$unnamed$ReportType[ReportType.CUSTOMERS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.CUSTOMERS_TO_ARTICLES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.CUSTOMERS_TO_ARTICLE_STAGES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.ORDER_GROUPS_TO_ARTICLE_STAGES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.PRODUCTION_ORDERS_TO_ARTICLE_STAGES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.PRODUCTION_ORDERS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.ARTICLES.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.ARTICLE_STAGES.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.CUSTOMER_ORDERS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ReportType[ReportType.CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
    }
}
