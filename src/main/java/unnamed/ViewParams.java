/*
 * Reads a string of flag characters, one per field position, into a map from the field-enum
 * constants of an entity type's base topic to booleans. From that map it derives the has fields
 * that say which fields a view of that type shows. The map-taking constructor looks up the string
 * stored under the base topic and hands it to the string constructor. That constructor fills the
 * map, forces two fields on for the machine-detail types, then computes each boolean in turn. The
 * public has helpers read only topic and the map, so after construction they give the same answers
 * as during it.
 */
package unnamed;

import java.util.HashMap;

/**
 * View params.
 */
public final class ViewParams {
    public static final int defaultFlags;
    /**
     * Keys are constants of the single field enum chosen from the base topic, and values are
     * Boolean. The map is filled only in the string constructor and read through isFlagSet.
     */
    public final HashMap flags = new HashMap();
    public final EntityType topic;
    /**
     * True only for ORDER_GROUPS, for which the constructor returns at once: flags stays empty and
     * every has field keeps false.
     */
    public final boolean isOrderGroups;
    public boolean hasArticleSecondary;
    public boolean hasProductionOrderSecondary;
    public boolean hasArticleCodeField;
    public boolean hasArticleField;
    public boolean hasIsCodeMainField;
    public boolean hasArticleCreatedByCodeField;
    public boolean hasCreatedByCodeField;
    public boolean hasArticleCodeOnly;
    public boolean hasProductionOrderCodeOnly;
    public boolean hasProductionOrderCodeMain;
    public boolean hasProductionOrderCodeField;
    public boolean hasProductionOrderField;
    public boolean hasNotCodeMain;
    public boolean hasPlannedStart;
    public boolean hasMinPlannedEnd;
    public boolean hasImageField;
    public boolean hasArticleCodeMain;
    public boolean hasCodeOnly;
    public boolean hasSecondaryField;
    public boolean hasOrderCodeField;
    public boolean hasContactNameField;
    public boolean hasContactColorField;

    static {
        defaultFlags = 0;
        DebugLog.makeLogTag("ViewParams");
    }

    /**
     * Inizializza le informazioni
     *
     * @param topic    topic
     * @param flagsMap si aspetta che i flag siano impostati sulla chiave del topic base, flags può essere nullo, si intende per flags tutti zeri
     */
    public ViewParams(EntityType topic, HashMap flagsMap) {
        // flagsMap is dereferenced here, so it must be non-null and hold String values. A base
        // topic with no entry yields a null string, which the other constructor reads as all
        // defaults.
        this(topic, (String) flagsMap.get(topic.getBaseTopic()));
    }

    public ViewParams(EntityType topic, String flags) {
        Class paramFieldClass;

        this.topic = topic;
        // Checked before the base-topic switch, so ORDER_GROUPS never needs a field enum.
        if (topic == EntityType.ORDER_GROUPS) {
            isOrderGroups = true;
            return;
        }
        isOrderGroups = false;

        // Each of these five base topics has its own field enum. For any other, paramFieldClass
        // stays null, and the loop below dereferences it.
        switch (topic.getBaseTopic()) {
            case CONTACTS:
                paramFieldClass = ColorSetting.class;
                break;
            case ORDERS:
                paramFieldClass = OrderFields.class;
                break;
            case PRODUCTION_ORDERS:
                paramFieldClass = OrderField.class;
                break;
            case ARTICLES:
                paramFieldClass = ArticleFields.class;
                break;
            case ARTICLE_STAGES:
                paramFieldClass = ArticleStageFields.class;
                break;
            default:
                paramFieldClass = null;
                break;
        }
        // Each constant takes the character at its own position: '0' means false and any other
        // character true. A null string, or a position past the end, keeps the constant's default.
        // Example: flags "101" gives position 0 true, position 1 false and position 2 true, while
        // a constant at position 5 keeps its default.
        for (final Enum paramField : (Enum[]) paramFieldClass.getEnumConstants()) {
            int pos;
            boolean flag;

            pos = ((ParamField) paramField).getPos();
            flag = ((ParamField) paramField).getDefaultValue();
            if (flags != null && (pos < flags.length())) {
                flag = (flags.charAt(pos) != '0');
            }
            this.flags.put(paramField, flag);
        }
        // Applied after parsing, so for these two types the article and production-order fields
        // are on whatever the string holds. When their base topic is article stages, this makes
        // hasArticleTopic and hasProductionOrderField true.
        if (topic == EntityType.MACHINE_DETAIL ||
            topic == EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL) {
            // abilito 2 campi:
            this.flags.put(ArticleStageFields.ARTICLE, Boolean.TRUE); // articolo
            this.flags.put(ArticleStageFields.PRODUCTION_ORDER, Boolean.TRUE); // commessa
        }
        // Contacts and orders always count their code as the main field; the other topics read the
        // IS_CODE_MAIN_FIELD flag of their own enum.
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
                hasIsCodeMainField = true;
                break;
            case PRODUCTION_ORDERS:
                hasIsCodeMainField = isFlagSet(OrderField.IS_CODE_MAIN_FIELD);
                break;
            case ARTICLES:
                hasIsCodeMainField = isFlagSet(ArticleFields.IS_CODE_MAIN_FIELD);
                break;
            case ARTICLE_STAGES:
                hasIsCodeMainField = isFlagSet(ArticleStageFields.IS_CODE_MAIN_FIELD);
                break;
            default:
                break;
        }
        // Contacts and orders have no secondary field and keep false.
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                break;
            case ORDERS:
                break;
            case PRODUCTION_ORDERS:
                hasSecondaryField = isFlagSet(OrderField.SECONDARY_FIELD);
                break;
            case ARTICLES:
                hasSecondaryField = isFlagSet(ArticleFields.SECONDARY_FIELD);
                break;
            case ARTICLE_STAGES:
                hasSecondaryField = isFlagSet(ArticleStageFields.SECONDARY_FIELD);
                break;
            default:
                break;
        }
        // Both values come straight from the helper methods, so at construction time the fields
        // and the helpers agree.
        hasContactNameField = hasContactNameField();
        hasOrderCodeField = hasOrderCodeField();
        if (!hasContactNameField()) {
            hasOrderCodeField();
        }
        hasProductionOrderField = hasProductionOrderField();
        // Unlike most flags below, this one is not combined with hasProductionOrderField, so for
        // articles and stages it can be true while the production order itself is off.
        switch (this.topic.getBaseTopic()) {
            case PRODUCTION_ORDERS:
                hasProductionOrderCodeMain = isFlagSet(OrderField.IS_CODE_MAIN_FIELD);
                break;
            case ARTICLES:
                hasProductionOrderCodeMain = isFlagSet(ArticleFields.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD);
                break;
            case ARTICLE_STAGES:
                hasProductionOrderCodeMain = isFlagSet(ArticleStageFields.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD);
                break;
            default:
                break;
        }
        // For articles and stages the secondary flag counts only if the production order exists.
        // Production orders read their own SECONDARY_FIELD, the same value as hasSecondaryField.
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                break;
            case ORDERS:
                break;
            case PRODUCTION_ORDERS:
                hasProductionOrderSecondary = isFlagSet(OrderField.SECONDARY_FIELD);
                break;
            case ARTICLES:
                hasProductionOrderSecondary = hasProductionOrderField() && isFlagSet(ArticleFields.PRODUCTION_ORDER_SECONDARY_FIELD);
                break;
            case ARTICLE_STAGES:
                hasProductionOrderSecondary = hasProductionOrderField() && isFlagSet(ArticleStageFields.PRODUCTION_ORDER_SECONDARY_FIELD);
                break;
        }
        hasProductionOrderCodeField = hasProductionOrderCodeField();
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                break;
            case ORDERS:
                break;
            case PRODUCTION_ORDERS:
                // Created-by code also needs the production-order code to be shown. Example:
                // CREATED_BY_CODE '1' with IS_CODE_MAIN_FIELD and SECONDARY_FIELD both '0' gives
                // false.
                hasCreatedByCodeField = isFlagSet(OrderField.CREATED_BY_CODE) &&
                                        hasProductionOrderCodeField();
                break;
            case ARTICLES:
                hasCreatedByCodeField = isFlagSet(ArticleFields.PRODUCTION_ORDER_CREATED_BY_CODE) &&
                                        hasProductionOrderCodeField();
                break;
            case ARTICLE_STAGES:
                hasCreatedByCodeField = isFlagSet(ArticleStageFields.PRODUCTION_ORDER_CREATED_BY_CODE) &&
                                        hasProductionOrderCodeField();
                break;
        }
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                hasProductionOrderCodeOnly = false;
                break;
            case ORDERS:
                hasProductionOrderCodeOnly = false;
                break;
            case PRODUCTION_ORDERS:
                // True when the code is not the main field or a secondary field is shown. Example:
                // main '1' with secondary '0' gives false, while main '0' gives true whatever the
                // secondary flag. Production orders skip the existence check, since
                // hasProductionOrderField is always true for them.
                hasProductionOrderCodeOnly = !isFlagSet(OrderField.IS_CODE_MAIN_FIELD) || isFlagSet(OrderField.SECONDARY_FIELD);
                break;
            case ARTICLES:
                hasProductionOrderCodeOnly = hasProductionOrderField() &&
                                             (!isFlagSet(ArticleFields.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD) ||
                                              isFlagSet(ArticleFields.PRODUCTION_ORDER_SECONDARY_FIELD));
                break;
            case ARTICLE_STAGES:
                hasProductionOrderCodeOnly = hasProductionOrderField() &&
                                             (!isFlagSet(ArticleStageFields.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD) ||
                                              isFlagSet(ArticleStageFields.PRODUCTION_ORDER_SECONDARY_FIELD));
                break;
        }
        // Planned start, and min planned end below, are read only for production orders, articles
        // and stages, without checking hasProductionOrderField; contacts and orders keep false.
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                break;
            case ORDERS:
                break;
            case PRODUCTION_ORDERS:
                hasPlannedStart = isFlagSet(OrderField.PLANNED_START);
                break;
            case ARTICLES:
                hasPlannedStart = isFlagSet(ArticleFields.PRODUCTION_ORDER_PLANNED_START);
                break;
            case ARTICLE_STAGES:
                hasPlannedStart = isFlagSet(ArticleStageFields.PRODUCTION_ORDER_PLANNED_START);
                break;
        }
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                break;
            case ORDERS:
                break;
            case PRODUCTION_ORDERS:
                hasMinPlannedEnd = isFlagSet(OrderField.MIN_PLANNED_END);
                break;
            case ARTICLES:
                hasMinPlannedEnd = isFlagSet(ArticleFields.PRODUCTION_ORDER_MIN_PLANNED_END);
                break;
            case ARTICLE_STAGES:
                hasMinPlannedEnd = isFlagSet(ArticleStageFields.PRODUCTION_ORDER_MIN_PLANNED_END);
                break;
        }
        // Copied from hasArticleTopic: true for articles, the ARTICLE flag for stages, and false
        // otherwise.
        hasArticleField = hasArticleTopic();
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
                break;
            // Stages read the article-specific code-main flag, not their own IS_CODE_MAIN_FIELD.
            // Unlike hasArticleSecondary below, this does not check that the article exists.
            case ARTICLES:
                hasArticleCodeMain = isFlagSet(ArticleFields.IS_CODE_MAIN_FIELD);
                break;
            case ARTICLE_STAGES:
                hasArticleCodeMain = isFlagSet(ArticleStageFields.ARTICLE_IS_CODE_MAIN_FIELD);
                break;
        }
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
                break;
            case ARTICLES:
                hasArticleSecondary = isFlagSet(ArticleFields.SECONDARY_FIELD);
                break;
            case ARTICLE_STAGES:
                hasArticleSecondary = hasArticleTopic() && isFlagSet(ArticleStageFields.ARTICLE_SECONDARY_FIELD);
                break;
        }
        hasArticleCodeField = hasArticleCodeField();
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
                break;
            case ARTICLES:
                // As with the production order, created-by code only counts when the article code
                // is shown through the main or secondary flag.
                hasArticleCreatedByCodeField = isFlagSet(ArticleFields.CREATED_BY_CODE) &&
                                               hasArticleCodeField();
                break;
            case ARTICLE_STAGES:
                hasArticleCreatedByCodeField = isFlagSet(ArticleStageFields.ARTICLE_CREATED_BY_CODE) &&
                                               hasArticleCodeField();
                break;
        }
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
                break;
            case ARTICLES:
                // Articles skip the existence check because hasArticleTopic is always true for
                // them; stages also need the ARTICLE flag.
                hasArticleCodeOnly = !isFlagSet(ArticleFields.IS_CODE_MAIN_FIELD) || isFlagSet(ArticleFields.SECONDARY_FIELD);
                break;
            case ARTICLE_STAGES:
                hasArticleCodeOnly = hasArticleTopic() &&
                                     (!isFlagSet(ArticleStageFields.ARTICLE_IS_CODE_MAIN_FIELD) ||
                                      isFlagSet(ArticleStageFields.ARTICLE_SECONDARY_FIELD));
                break;
        }
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
            case ARTICLES:
                break;
            case ARTICLE_STAGES:
                // This and hasNotCodeMain read the stage's own flags. Example: main '0' with
                // secondary '0' gives hasCodeOnly false and hasNotCodeMain true, while main '1'
                // with secondary '1' makes both true.
                hasCodeOnly = isFlagSet(ArticleStageFields.IS_CODE_MAIN_FIELD) || isFlagSet(ArticleStageFields.SECONDARY_FIELD);
                break;
        }
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
            case ARTICLES:
                break;
            case ARTICLE_STAGES:
                hasNotCodeMain = !isFlagSet(ArticleStageFields.IS_CODE_MAIN_FIELD) || isFlagSet(ArticleStageFields.SECONDARY_FIELD);
                break;
        }
        // Contacts and orders have no image flag and keep false.
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                break;
            case ORDERS:
                break;
            case PRODUCTION_ORDERS:
                hasImageField = isFlagSet(OrderField.IMAGE);
                break;
            case ARTICLES:
                hasImageField = isFlagSet(ArticleFields.IMAGE);
                break;
            case ARTICLE_STAGES:
                hasImageField = isFlagSet(ArticleStageFields.IMAGE);
                break;
        }
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                break;
            case ORDERS:
                break;
            case PRODUCTION_ORDERS:
                break;
            case ARTICLES:
                break;
            case ARTICLE_STAGES:
                isFlagSet(ArticleStageFields.COLOR);
                break;
        }
        // Each of the five base topics sets this from its own enum, contacts through
        // ColorSetting.COLOR.
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                hasContactColorField = isFlagSet(ColorSetting.COLOR);
                break;
            case ORDERS:
                hasContactColorField = isFlagSet(OrderFields.CONTACT_COLOR);
                break;
            case PRODUCTION_ORDERS:
                hasContactColorField = isFlagSet(OrderField.CONTACT_COLOR);
                break;
            case ARTICLES:
                hasContactColorField = isFlagSet(ArticleFields.CONTACT_COLOR);
                break;
            case ARTICLE_STAGES:
                hasContactColorField = isFlagSet(ArticleStageFields.CONTACT_COLOR);
                break;
        }
    }

    /**
     * Unboxes the stored Boolean. A constant with no entry, such as one from another topic's enum
     * or any constant for ORDER_GROUPS, makes get return null and the unboxing throw
     * NullPointerException. Callers must therefore pass constants of the enum chosen for the base
     * topic.
     */
    public boolean isFlagSet(Enum field) {
        return (boolean) flags.get(field);
    }

    /**
     * @return true se esiste un articolo
     */
    public boolean hasArticleTopic() {
        // The machine-detail types have ARTICLE forced on in the constructor, so this returns true
        // for them when their base topic is article stages.
        switch (topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
                return false;
            case ARTICLES:
                return true;
            case ARTICLE_STAGES:
                // per le fasi articolo verifico il campo
                return isFlagSet(ArticleStageFields.ARTICLE);
            default:
                return false;
        }
    }

    /**
     * Restituisco true se esiste un articolo e il suo codice sarà disponibile (è visibile).<br />
     * Se non esiste articolo il valore è false.
     *
     * @return true se il codice articolo sarà disponibile
     */
    public boolean hasArticleCodeField() {
        // Example for a stage: ARTICLE '1', ARTICLE_IS_CODE_MAIN_FIELD '0' and
        // ARTICLE_SECONDARY_FIELD '1' give true; with ARTICLE '0' the result is false whatever the
        // code flags say.
        switch (topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
            case PRODUCTION_ORDERS:
                return false;
            case ARTICLES:
                return (isFlagSet(ArticleFields.IS_CODE_MAIN_FIELD) || isFlagSet(ArticleFields.SECONDARY_FIELD));
            case ARTICLE_STAGES:
                return hasArticleTopic() &&
                       (isFlagSet(ArticleStageFields.ARTICLE_IS_CODE_MAIN_FIELD) || isFlagSet(ArticleStageFields.ARTICLE_SECONDARY_FIELD));
            default:
                return false;
        }
    }

    /**
     * @return true se il contact name sarà disponibile (è visibile)
     */
    public boolean hasContactNameField() {
        // Contacts always show the name; the other topics read their own CONTACT_NAME flag.
        switch (topic.getBaseTopic()) {
            case CONTACTS:
                return true;
            case ORDERS:
                return isFlagSet(OrderFields.CONTACT_NAME);
            case PRODUCTION_ORDERS:
                return isFlagSet(OrderField.CONTACT_NAME);
            case ARTICLES:
                return isFlagSet(ArticleFields.CONTACT_NAME);
            case ARTICLE_STAGES:
                return isFlagSet(ArticleStageFields.CONTACT_NAME);
            default:
                return false;
        }
    }

    /**
     * @return true se il codice ordine sarà disponibile nell'oggetto principale
     */
    public boolean hasOrderCodeField() {
        // Orders always carry their code and contacts never do.
        switch (topic.getBaseTopic()) {
            case CONTACTS:
                return false;
            case ORDERS:
                return true;
            case PRODUCTION_ORDERS:
                return isFlagSet(OrderField.ORDER_CODE);
            case ARTICLES:
                return isFlagSet(ArticleFields.ORDER_CODE);
            case ARTICLE_STAGES:
                return isFlagSet(ArticleStageFields.ORDER_CODE);
            default:
                return false;
        }
    }

    /**
     * @return true se esiste una commessa
     */
    public boolean hasProductionOrderField() {
        // Production orders always have one; articles and stages read their PRODUCTION_ORDER flag.
        switch (topic.getBaseTopic()) {
            case CONTACTS:
            case ORDERS:
                return false;
            case PRODUCTION_ORDERS:
                return true;
            case ARTICLES:
                return isFlagSet(ArticleFields.PRODUCTION_ORDER);
            case ARTICLE_STAGES:
                return isFlagSet(ArticleStageFields.PRODUCTION_ORDER);
            default:
                return false;
        }
    }

    /**
     * Restituisco true se esiste una commessa e il suo codice sarà disponibile (è visibile).<br />
     * Se non esiste commessa il valore è false.
     *
     * @return true se il codice commessa sarà disponibile
     */
    public boolean hasProductionOrderCodeField() {
        // Same shape as hasArticleCodeField: the code counts as shown when it is main or
        // secondary, and for articles and stages only if the production order exists.
        switch (topic.getBaseTopic()) {
            case CONTACTS:
                return false;
            case ORDERS:
                return false;
            case PRODUCTION_ORDERS:
                return isFlagSet(OrderField.IS_CODE_MAIN_FIELD) ||
                       isFlagSet(OrderField.SECONDARY_FIELD);
            case ARTICLES:
                return hasProductionOrderField() && (isFlagSet(ArticleFields.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD) ||
                                                     isFlagSet(ArticleFields.PRODUCTION_ORDER_SECONDARY_FIELD));
            case ARTICLE_STAGES:
                return hasProductionOrderField() && (isFlagSet(ArticleStageFields.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD) ||
                                                     isFlagSet(ArticleStageFields.PRODUCTION_ORDER_SECONDARY_FIELD));
            default:
                return false;
        }
    }
}
