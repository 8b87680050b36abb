package unnamed;

import it.mimedex.iriday.ErrorLogger;

/**
 * Definisce l'insieme delle entità supportato, e fornisce delle utilità per la gestione dell'insieme.
 *
 */
public enum EntityType {

    /**
     * Le entità elencate, sono riportate in termini del loro livello (costante).
     */
    CONTACTS(50),
    ORDER_GROUPS(50),
    ORDERS(40),
    PRODUCTION_ORDERS(30),

    ARTICLES(20),
    ARTICLE_STAGES(10),
    /**
     * A higher level is an upper topic. CONTACTS and ORDER_GROUPS share level 50, so they compare
     * as equal.
     */
    ARTICLE_STAGE_BARCODE(2), ARTICLE_STAGE_GROUP(1), GROUPED_ARTICLE_STAGES(0),
    MACHINES(100),
    MACHINE_DETAIL(90),
    ARTICLE_STAGES_FOR_MACHINE_DETAIL(80),
    ;

    private int level;

    EntityType(int level) {
        this.level = level;
    }

    public int compareLevelTo(EntityType other) {
        // Only the sign matters. For example, ORDERS (40) against ARTICLES (20) gives 20, and
        // CONTACTS against ORDER_GROUPS gives 0.
        return level - other.level;
    }

    /**
     * A partire da una delle precedenti costanti, restituisce il topic da cui parte la navigazione.
     * @param initialMeta identifies the navigation's initial context.
     * @return topic di partenza, o null se la navigazione non è supportata.
     */
    public static EntityType getNavigationStartTopic(NavigationType initialMeta) {
        // A null initialMeta throws NullPointerException here.
        switch (initialMeta) {
            case CUSTOMERS:
            case CUSTOMERS_TO_ARTICLES:
            case CUSTOMERS_TO_ARTICLE_STAGES:
            case CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                return CONTACTS;
            case ORDER_GROUPS_TO_ARTICLE_STAGES:
                return ORDER_GROUPS;
            case PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
            case PRODUCTION_ORDERS:
                return PRODUCTION_ORDERS;
            case ARTICLES:
                return ARTICLES;
            case ARTICLE_STAGES:
                return ARTICLE_STAGES;
            case CUSTOMER_ORDERS:
            case CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                return ORDERS;
        }
        // Any entry not listed above is reported as an error, and null is returned, so callers
        // must handle null.
        ErrorLogger.logError("Navigazione non supportata.");
        return null;
    }

    /**
     * The grouping, barcode and machine variants of article stages share ARTICLE_STAGES as their
     * base. Every other topic is its own base.
     */
    public EntityType getBaseTopic() {
        switch (this) {
            case ARTICLE_STAGE_GROUP:
            case MACHINE_DETAIL:
            case GROUPED_ARTICLE_STAGES:
            case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
            case ARTICLE_STAGE_BARCODE:
                    return ARTICLE_STAGES;
        }
        return this;
    }

    /**
     * Indica se il topic è il primo il cui oggetto possiede immagini associate.
     * @param navigationPath percorso di navigazione corrente
     * @param initialMeta navigazione iniziale
     * @return true se il topic è il primo con immagini degli articoli
     */
    public boolean isFirstTopicWithArticleImages(NavigationPath navigationPath, NavigationType initialMeta) {
        if (initialMeta == null)
            return false;
        // On this path only MACHINE_DETAIL qualifies, and initialMeta is not looked at.
        if (navigationPath == NavigationPath.MACHINE_BOUND) {
            return (this == MACHINE_DETAIL);
        } else if (navigationPath == NavigationPath.MACHINES_THROUGH_MACHINE_DETAILS && this == MACHINE_DETAIL) {
            return true;
        } else {
            switch (initialMeta) {
                case CUSTOMERS_TO_ARTICLE_STAGES:
                case ARTICLE_STAGES:
                    return this == ARTICLE_STAGES;
                case CUSTOMERS_TO_ARTICLES:
                case ARTICLES:
                    return this == ARTICLES;
                case PRODUCTION_ORDERS:
                    return this == PRODUCTION_ORDERS;
                // Even CUSTOMER_ORDERS, which starts at ORDERS, treats PRODUCTION_ORDERS as the
                // first topic with images. ORDER_GROUPS_TO_ARTICLE_STAGES is not listed, so it
                // gives false.
                case CUSTOMERS:
                case CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                case PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                case CUSTOMER_ORDERS:
                case CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                    return this == PRODUCTION_ORDERS;
            }
            return false;
        }
    }


    /**
     * ARTICLE_STAGES_FOR_MACHINE_DETAIL is always kept without reading either argument. For any
     * other topic both arguments must be non-null, and topics ranked above initialTopic are
     * rejected.
     */
    public boolean isNotUpperNorUnder(NavigationType initialMeta, EntityType initialTopic) {
        if (this == ARTICLE_STAGES_FOR_MACHINE_DETAIL) {
            return true;
        } else if (initialTopic.level < this.level) {
            return false;
        }
        // Filters out all topics that would not be navigable for the initial navigation.
        switch (initialMeta) {
            case CUSTOMERS: // Contatti
            case PRODUCTION_ORDERS:
            case ARTICLES:
            case ARTICLE_STAGES:
            case CUSTOMER_ORDERS: {
                // Every entry in this group is mapped by getNavigationStartTopic, so startingTopic
                // is never null here. Only initialTopic itself and the start topic pass.
                EntityType startingTopic = getNavigationStartTopic(initialMeta);
                return initialTopic == this || (initialTopic.level >= startingTopic.level && this == startingTopic);
            }
            case CUSTOMERS_TO_ARTICLE_STAGES:
                return this == CONTACTS || (this == ARTICLE_STAGES && initialTopic != CONTACTS);
            case CUSTOMERS_TO_ARTICLES:
                return this == CONTACTS || (this == ARTICLES && initialTopic != CONTACTS) ||
                        (this == ARTICLE_STAGES && initialTopic == ARTICLE_STAGES);
            case ORDER_GROUPS_TO_ARTICLE_STAGES:
                return this == ORDER_GROUPS || (this == ARTICLE_STAGES && initialTopic != ORDER_GROUPS);
            case PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                // Article stages are kept only when the initial topic is at ARTICLES level (20) or
                // below, for example ARTICLE_STAGES (10).
                return this == PRODUCTION_ORDERS || (this == ARTICLE_STAGES && initialTopic.level <= ARTICLES.level);
            case CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                return this == CONTACTS || (this == PRODUCTION_ORDERS &&  initialTopic != CONTACTS)
                    || (this == ARTICLE_STAGES && initialTopic.level <= ARTICLES.level);
            case CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                // Any topic at level 40 or higher passes here, production orders for topics up to
                // their level. The level check above has already rejected those ranked over initialTopic.
                return this.level >= ORDERS.level
                    || (this == PRODUCTION_ORDERS && initialTopic.level <= PRODUCTION_ORDERS.level)
                    || (this == ARTICLE_STAGES && initialTopic.level <= ARTICLES.level);
        }
        return false;
    }
}
