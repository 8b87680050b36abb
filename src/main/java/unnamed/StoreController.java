package unnamed;

import it.mimedex.iriday.Session;

import java.math.BigDecimal;

/**
 * State of a store movement being entered: its type, the article, lot and stores chosen so far,
 * the stock found for them, the stores locked across movements and the last lookup's counts. The
 * store movements screen keeps it in its headless fragment.
 */
public final class
StoreController {

    // Static components
    public Session session;
    public TransferType movementType;
    public StoreLocks movementContext;

    public BigDecimal quantity;
    public StockItem2 article;
    public StoreLocation sourceStore;
    public StoreLocation destinationStore;
    public boolean editable = true;
    public boolean pendingSource;
    /** A new movement not yet looked up once: its first lookup may pick stores by itself. */
    public boolean autoLoad = true;
    public DataRecord lot;
    public MovementCounts lastResult = new MovementCounts();
    /** Source stores and quantity checks are limited to the stock found (the link toggle). */
    public boolean online;
    /** The serial number of the article is already in stock. */
    public boolean alreadyStocked;
    /** The lookup was restored after the screen was recreated. */
    public boolean restored;

    /**
     * In MOVING mode the source uses sourceStoreId and the destination destinationStoreId. Every
     * other mode shares storeId, whatever source is.
     */
    public Integer
    getLockId(boolean source) {
        return movementType == TransferType.MOVING
                ? (source ? movementContext.sourceStoreId : movementContext.destinationStoreId)
                : movementContext.storeId;
    }

    /**
     * Whether an article is set.
     */
    public boolean isArticleSet() {
        return article != null;
    }

    /**
     * Whether a destination store is set.
     */
    public boolean isDestinationSet() {
        return destinationStore != null;
    }

    /**
     * Whether lots are managed and the article, if any, is traced by lot or serial number.
     */
    public boolean
    isLotTracked() {
        return session.settings.enableLotManagement
                && (article == null || article.traceability.isEnabled());
    }

    public boolean isLotSet() {
        return lot != null;
    }

    public boolean
    hasConflict() {
        // True only in MOVING mode, with both stores set and sharing the same id.
        return movementType == TransferType.MOVING && isSourceSet() && isDestinationSet() && sourceStore.storeId == destinationStore.storeId;
    }

    public boolean
    isFullyDefined() {
        // An article is set and, when it is traced, its lot too.
        return isArticleSet() && (!article.traceability.isEnabled() || isLotSet());
    }

    public boolean
    isSourceSet() {
        return sourceStore != null;
    }

    /** Source stores are not limited to the stock of the article or lot. */
    public boolean isAllStores() {
        return !online;
    }

    public boolean isSourceStockFiltered() {
        return online;
    }

    public void
    setLockId(boolean source, Integer storeId) {
        if (movementType == TransferType.MOVING) {
            if (source) {
                movementContext.sourceStoreId = storeId;
            } else {
                movementContext.destinationStoreId = storeId;
            }
        } else {
            movementContext.storeId = storeId;
        }
    }

}
