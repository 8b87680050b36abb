/*
 * Pairs each lookup kind with a fixed request code from 200 to 203, maps codes back to kinds, and
 * says which search operations can serve each kind.
 */
package unnamed;

public enum RequestType {
    ARTICLE(200),
    SOURCE_STORE(201),
    DESTINATION_STORE(202),
    TRACEABILITY(203);

    public int requestCode;

    RequestType(int i) {
        this.requestCode = i;
    }

    /**
     * Any code outside 200..203 yields null, so callers must check the result for unrelated
     * request codes.
     */
    public static RequestType getTypeFromRequestCode(int i) {
        if (i == 200) {
            return ARTICLE;
        }
        if (i == 201) {
            return SOURCE_STORE;
        }
        if (i == 202) {
            return DESTINATION_STORE;
        }
        if (i != 203) {
            return null;
        }
        return TRACEABILITY;
    }

    /**
     * Any operation type not listed here matches no request type.
     */
    public boolean isCompatibleWith(OperationType operationType) {
        switch (operationType) {
            case STORE_SEARCH:
                return this == SOURCE_STORE || this == DESTINATION_STORE;
            case MODEL_ARTICLE_SEARCH:
            case PRODUCTION_ARTICLE_SEARCH:
                return this == ARTICLE;
            case LOT_SEARCH:
                return this == TRACEABILITY;
            default:
                return false;
        }
    }
}
