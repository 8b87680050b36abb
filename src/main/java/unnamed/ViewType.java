package unnamed;

/** Row kinds of the shipment-check history list (CheckRecordsHistoryAdapter uses the ordinal as view type). */
public enum ViewType {
    EVENT
}
