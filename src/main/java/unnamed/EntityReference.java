/*
 * Decodes a per-topic configuration string into a map of flags and a set of derived visibility
 * booleans. The first constructor picks the parameter enum that matches the topic's base topic and
 * reads one character per parameter. It then computes each visibility field from those flags
 * through getFlag and the has* helpers. The second constructor only looks up the string by base
 * topic. An ORDER_GROUPS topic skips the decoding entirely and keeps every visibility field false.
 */
package unnamed;

import java.util.HashMap;

public final class EntityReference {
    public static final int DEFAULT_VERSION = 0;
    public final EntityType topic;
    /**
     * Maps each parameter enum constant of the topic to a Boolean; getFlag unboxes entries from
     * here.
     */
    public final HashMap flags = new HashMap();
    /**
     * True only for ORDER_GROUPS, in which case the flags map stays empty and every visibility
     * field keeps its default false.
     */
    public final boolean ordersGroup;
    public boolean isCodeMainVisible;
    public boolean secondaryVisible;
    public boolean contactNameVisible;
    public boolean orderCodeVisible;
    public boolean productionOrderVisible;
    public boolean productionOrderCodeMainVisible;
    public boolean productionOrderSecondaryVisible;
    public boolean createdByVisible;
    public boolean createdByCodeVisible;
    public boolean anyCodeVisible;
    public boolean plannedStartVisible;
    public boolean minPlannedEndVisible;
    public boolean articlesVisible;
    public boolean articleCodeMainVisible;
    public boolean articleSecondaryVisible;
    public boolean articlesCodeVisible;
    public boolean articlesCreatedByVisible;
    public boolean articlesAnyCodeVisible;
    public boolean stagesCodeVisible;
    public boolean stagesCodeMainHidden;
    public boolean imageVisible;

    static {
        DebugLog.makeLogTag("ViewParams");
    }

    public EntityReference(final EntityType topic, final String value) {
        this.topic = topic;
        // ORDER_GROUPS is matched on the exact topic, while all later choices switch on the base
        // topic.
        if (topic == EntityType.ORDER_GROUPS) {
            this.ordersGroup = true;
        } else {
            this.ordersGroup = false;
            // Selects the parameter enum by base topic; the whole string is read against that
            // enum's positions.
            final Class<? extends Enum<? extends ViewParam>> configClass;
            switch (topic.getBaseTopic()) {
                case CONTACTS:
                    configClass = ContactViewParam.class;
                    break;
                case ORDERS:
                    configClass = OrderViewParam.class;
                    break;
                case PRODUCTION_ORDERS:
                    configClass = ProductionOrderViewParam.class;
                    break;
                case ARTICLES:
                    configClass = ArticleViewParam.class;
                    break;
                case ARTICLE_STAGES:
                    configClass = ArticleStageViewParam.class;
                    break;
                default:
                    configClass = null;
                    break;
            }
            // Every constant of the chosen enum gets an entry, so later getFlag calls on that enum
            // find a value.
            final Enum<? extends ViewParam>[] allConfigItems = configClass.getEnumConstants();
            for (final Enum<? extends ViewParam> key : allConfigItems) {
                final ViewParam config = (ViewParam) key;
                final int pos = config.getPos();
                boolean value2 = config.getDefaultValue();
                // Any character other than '0' at the parameter's position turns it on, and a null
                // string or a position past the end keeps the enum default. With "1001", position
                // 1 reads '0' and gives false, position 3 reads '1' and gives true, and position 7
                // keeps the default.
                if (value != null && pos < value.length()) {
                    value2 = (value.charAt(pos) != '0');
                }
                flags.put(key, value2);
            }
            // These two topics always show the stage's article and production order, whatever the
            // string holds.
            if (topic == EntityType.MACHINE_DETAIL || topic == EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL) {
                flags.put(ArticleStageViewParam.ARTICLE, true);
                flags.put(ArticleStageViewParam.PRODUCTION_ORDER, true);
            }
            // Contacts and orders always treat the code as the main field; the other three topics
            // read their own flag.
            switch(this.topic.getBaseTopic()) {
                case CONTACTS:
                case ORDERS:
                    this.isCodeMainVisible = true;
                    break;
                case PRODUCTION_ORDERS:
                    this.isCodeMainVisible = this.getFlag(ProductionOrderViewParam.IS_CODE_MAIN_FIELD);
                    break;
                case ARTICLES:
                    this.isCodeMainVisible = this.getFlag(ArticleViewParam.IS_CODE_MAIN_FIELD);
                    break;
                case ARTICLE_STAGES:
                    this.isCodeMainVisible = this.getFlag(ArticleStageViewParam.IS_CODE_MAIN_FIELD);
                    break;
                default:
                    this.isCodeMainVisible = false;
            }

            // Only production orders, articles and stages have a secondary field; contacts and
            // orders never show it.
            switch(this.topic.getBaseTopic()) {
                case PRODUCTION_ORDERS:
                    this.secondaryVisible = this.getFlag(ProductionOrderViewParam.SECONDARY_FIELD);
                    break;
                case ARTICLES:
                    this.secondaryVisible = this.getFlag(ArticleViewParam.SECONDARY_FIELD);
                    break;
                case ARTICLE_STAGES:
                    this.secondaryVisible = this.getFlag(ArticleStageViewParam.SECONDARY_FIELD);
                    break;
                default:
                    this.secondaryVisible = false;
            }

            // Both values come straight from the has* helpers, which return true outright for the
            // topic that owns the field.
            this.contactNameVisible = this.hasContactName();
            this.orderCodeVisible = this.hasOrderCode();
            if (!this.hasContactName()) {
                this.hasOrderCode();
            }

            // Through hasProductionOrder this is always true for production orders and follows the
            // PRODUCTION_ORDER flag for articles and stages.
            this.productionOrderVisible = this.hasProductionOrder();
            switch(this.topic.getBaseTopic()) {
                case PRODUCTION_ORDERS:
                    this.productionOrderCodeMainVisible = this.getFlag(ProductionOrderViewParam.IS_CODE_MAIN_FIELD);
                    break;
                case ARTICLES:
                    this.productionOrderCodeMainVisible = this.getFlag(ArticleViewParam.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD);
                    break;
                case ARTICLE_STAGES:
                    this.productionOrderCodeMainVisible = this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD);
                    break;
                default:
                    this.productionOrderCodeMainVisible = false;
            }

            switch(this.topic.getBaseTopic()) {
                case PRODUCTION_ORDERS:
                    this.productionOrderSecondaryVisible = this.getFlag(ProductionOrderViewParam.SECONDARY_FIELD);
                    break;
                case ARTICLES:
                    // For articles and stages, the production order's secondary code is shown only
                    // when the production order itself is linked.
                    this.productionOrderSecondaryVisible = this.hasProductionOrder() && this.getFlag(ArticleViewParam.PRODUCTION_ORDER_SECONDARY_FIELD);
                    break;
                case ARTICLE_STAGES:
                    this.productionOrderSecondaryVisible = this.hasProductionOrder() && this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_SECONDARY_FIELD);
                    break;
                default:
                    this.productionOrderSecondaryVisible = false;
            }

            // True when the production order shows any code, main or secondary.
            this.createdByVisible = this.hasProductionOrderCode();
            switch(this.topic.getBaseTopic()) {
                case PRODUCTION_ORDERS:
                    this.createdByCodeVisible = this.getFlag(ProductionOrderViewParam.CREATED_BY_CODE) && this.hasProductionOrderCode();
                    break;
                case ARTICLES:
                    this.createdByCodeVisible = this.getFlag(ArticleViewParam.PRODUCTION_ORDER_CREATED_BY_CODE) && this.hasProductionOrderCode();
                    break;
                case ARTICLE_STAGES:
                    this.createdByCodeVisible = this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_CREATED_BY_CODE) && this.hasProductionOrderCode();
                    break;
                default:
                    this.createdByCodeVisible = false;
            }

            switch(this.topic.getBaseTopic()) {
                case PRODUCTION_ORDERS:
                    // False only when the code is the main field and no secondary field is shown.
                    // For example, main on with secondary off gives false, while main off gives
                    // true whatever the secondary flag says.
                    this.anyCodeVisible = this.getFlag(ProductionOrderViewParam.IS_CODE_MAIN_FIELD) && !this.getFlag(ProductionOrderViewParam.SECONDARY_FIELD) ? false : true;
                    break;
                case ARTICLES:
                    // For articles a linked production order is also needed; the value then holds
                    // when its code is not main or a secondary field is shown.
                    this.anyCodeVisible = this.hasProductionOrder() && (!this.getFlag(ArticleViewParam.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD) || this.getFlag(ArticleViewParam.PRODUCTION_ORDER_SECONDARY_FIELD));
                    break;
                case ARTICLE_STAGES:
                    this.anyCodeVisible = this.hasProductionOrder() && this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_SECONDARY_FIELD);
                    break;
                default:
                    this.anyCodeVisible = false;
            }

            // Planned start and minimum planned end read the production order flags of each of the
            // three topics that carry a production order.
            switch(this.topic.getBaseTopic()) {
                case PRODUCTION_ORDERS:
                    this.plannedStartVisible = this.getFlag(ProductionOrderViewParam.PLANNED_START);
                    break;
                case ARTICLES:
                    this.plannedStartVisible = this.getFlag(ArticleViewParam.PRODUCTION_ORDER_PLANNED_START);
                    break;
                case ARTICLE_STAGES:
                    this.plannedStartVisible = this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_PLANNED_START);
                    break;
                default:
                    this.plannedStartVisible = false;
            }

            switch(this.topic.getBaseTopic()) {
                case PRODUCTION_ORDERS:
                    this.minPlannedEndVisible = this.getFlag(ProductionOrderViewParam.MIN_PLANNED_END);
                    break;
                case ARTICLES:
                    this.minPlannedEndVisible = this.getFlag(ArticleViewParam.PRODUCTION_ORDER_MIN_PLANNED_END);
                    break;
                case ARTICLE_STAGES:
                    this.minPlannedEndVisible = this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_MIN_PLANNED_END);
                    break;
                default:
                    this.minPlannedEndVisible = false;
            }

            // Always true for articles, and follows the ARTICLE flag for stages.
            this.articlesVisible = this.hasArticleLink();
            switch(this.topic.getBaseTopic()) {
                case ARTICLES:
                    this.articleCodeMainVisible = this.getFlag(ArticleViewParam.IS_CODE_MAIN_FIELD);
                    break;
                case ARTICLE_STAGES:
                    this.articleCodeMainVisible = this.getFlag(ArticleStageViewParam.ARTICLE_IS_CODE_MAIN_FIELD);
                    break;
                default:
                    this.articleCodeMainVisible = false;
            }

            switch(this.topic.getBaseTopic()) {
                case ARTICLES:
                    this.articleSecondaryVisible = this.getFlag(ArticleViewParam.SECONDARY_FIELD);
                    break;
                case ARTICLE_STAGES:
                    // For stages the article's secondary code also needs the article to be linked,
                    // unlike the article topic itself.
                    this.articleSecondaryVisible = this.hasArticleLink() && this.getFlag(ArticleStageViewParam.ARTICLE_SECONDARY_FIELD);
                    break;
                default:
                    this.articleSecondaryVisible = false;
            }

            // Uses hasArticleCode, and the created-by value below additionally requires that code
            // to be shown.
            this.articlesCodeVisible = this.hasArticleCode();
            switch(this.topic.getBaseTopic()) {
                case ARTICLES:
                    this.articlesCreatedByVisible = this.getFlag(ArticleViewParam.CREATED_BY_CODE) && this.hasArticleCode();
                    break;
                case ARTICLE_STAGES:
                    this.articlesCreatedByVisible = this.getFlag(ArticleStageViewParam.ARTICLE_CREATED_BY_CODE) && this.hasArticleCode();
                    break;
                default:
                    this.articlesCreatedByVisible = false;
            }

            switch(this.topic.getBaseTopic()) {
                case ARTICLES:
                    // Same shape as the production order case: false only when the article code is
                    // main and secondary is off.
                    this.articlesAnyCodeVisible = this.getFlag(ArticleViewParam.IS_CODE_MAIN_FIELD) && !this.getFlag(ArticleViewParam.SECONDARY_FIELD) ? false : true;
                    break;
                case ARTICLE_STAGES:
                    this.articlesAnyCodeVisible = this.hasArticleLink() && (!this.getFlag(ArticleStageViewParam.ARTICLE_IS_CODE_MAIN_FIELD) || this.getFlag(ArticleStageViewParam.ARTICLE_SECONDARY_FIELD));
                    break;
                default:
                    this.articlesAnyCodeVisible = false;
            }

            // The stage cases fall through into default, so the nested switches run for every
            // topic. stagesCodeVisible and stagesCodeMainHidden are set only for stages.
            // imageVisible is set only for production orders, articles and stages and stays false
            // for the rest.
            switch(this.topic.getBaseTopic()) {
                case ARTICLE_STAGES:
                    // Visible when the stage code is shown either as the main or as the secondary
                    // field.
                    this.stagesCodeVisible = this.getFlag(ArticleStageViewParam.IS_CODE_MAIN_FIELD) || this.getFlag(ArticleStageViewParam.SECONDARY_FIELD);
                default:
                    switch(this.topic.getBaseTopic()) {
                        case ARTICLE_STAGES:
                            // Negation of "main code with no secondary field"; main on and
                            // secondary off gives false, and every other combination gives true.
                            this.stagesCodeMainHidden = !(this.getFlag(ArticleStageViewParam.IS_CODE_MAIN_FIELD) && !this.getFlag(ArticleStageViewParam.SECONDARY_FIELD));
                        default:
                            switch(this.topic.getBaseTopic()) {
                                case PRODUCTION_ORDERS:
                                    this.imageVisible = this.getFlag(ProductionOrderViewParam.IMAGE);
                                    break;
                                case ARTICLES:
                                    this.imageVisible = this.getFlag(ArticleViewParam.IMAGE);
                                    break;
                                case ARTICLE_STAGES:
                                    this.imageVisible = this.getFlag(ArticleStageViewParam.IMAGE);
                            }

                            switch(this.topic.getBaseTopic()) {
                                case ARTICLE_STAGES:
                                    this.getFlag(ArticleStageViewParam.COLOR);
                            }
                    }
            }
        }
    }

    public EntityReference(final EntityType topic, final HashMap configs) {
        // Looks up the configuration string under the topic's base topic; with no entry the string
        // is null and every flag takes its enum default.
        this(topic, (String) configs.get(topic.getBaseTopic()));
    }

    /**
     * Unboxes the stored Boolean, so the flag must belong to the enum chosen for this topic,
     * because only those constants are in the map.
     */
    public final boolean getFlag(final Enum flag) {
        return (boolean) flags.get(flag);
    }

    /**
     * Articles always link to themselves, stages link only when their ARTICLE flag is set, and
     * other topics never do.
     */
    public final boolean hasArticleLink() {
        switch (this.topic.getBaseTopic()) {
            case ARTICLES:
                return true;
            case ARTICLE_STAGES:
                return this.getFlag(ArticleStageViewParam.ARTICLE);
            default:
                return false;
        }
    }

    /**
     * The article code counts as shown when it is the main field or the secondary field; for
     * stages the article must also be linked.
     */
    public final boolean hasArticleCode() {
        switch (this.topic.getBaseTopic()) {
            case ARTICLES:
                return this.getFlag(ArticleViewParam.IS_CODE_MAIN_FIELD)
                        || this.getFlag(ArticleViewParam.SECONDARY_FIELD);
            case ARTICLE_STAGES:
                return hasArticleLink()
                        && (this.getFlag(ArticleStageViewParam.ARTICLE_IS_CODE_MAIN_FIELD)
                        || this.getFlag(ArticleStageViewParam.ARTICLE_SECONDARY_FIELD));
            default:
                return false;
        }
    }

    /**
     * Contacts always show the contact name, the other four listed topics read their CONTACT_NAME
     * flag, and any other topic returns false.
     */
    public final boolean hasContactName() {
        switch (this.topic.getBaseTopic()) {
            case CONTACTS:
                return true;
            case ORDERS:
                return this.getFlag(OrderViewParam.CONTACT_NAME);
            case PRODUCTION_ORDERS:
                return this.getFlag(ProductionOrderViewParam.CONTACT_NAME);
            case ARTICLES:
                return this.getFlag(ArticleViewParam.CONTACT_NAME);
            case ARTICLE_STAGES:
                return this.getFlag(ArticleStageViewParam.CONTACT_NAME);
            default:
                return false;
        }
    }

    /**
     * Follows the same pattern as hasContactName, with orders as the topic that always has an
     * order code.
     */
    public final boolean hasOrderCode() {
        switch (this.topic.getBaseTopic()) {
            case ORDERS:
                return true;
            case PRODUCTION_ORDERS:
                return this.getFlag(ProductionOrderViewParam.ORDER_CODE);
            case ARTICLES:
                return this.getFlag(ArticleViewParam.ORDER_CODE);
            case ARTICLE_STAGES:
                return this.getFlag(ArticleStageViewParam.ORDER_CODE);
            default:
                return false;
        }
    }

    /**
     * Production orders always have one; articles and stages depend on their PRODUCTION_ORDER
     * flag, and the constructor sets the stage flag for the two machine-detail topics.
     */
    public final boolean hasProductionOrder() {
        switch (this.topic.getBaseTopic()) {
            case PRODUCTION_ORDERS:
                return true;
            case ARTICLES:
                return this.getFlag(ArticleViewParam.PRODUCTION_ORDER);
            case ARTICLE_STAGES:
                return this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER);
            default:
                return false;
        }
    }

    /**
     * Mirrors hasArticleCode for production orders: a shown main or secondary code, and for
     * articles and stages also a linked production order.
     */
    public final boolean hasProductionOrderCode() {
        switch (this.topic.getBaseTopic()) {
            case PRODUCTION_ORDERS:
                return this.getFlag(ProductionOrderViewParam.IS_CODE_MAIN_FIELD)
                        || this.getFlag(ProductionOrderViewParam.SECONDARY_FIELD);
            case ARTICLES:
                return hasProductionOrder()
                        && (this.getFlag(ArticleViewParam.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD)
                        || this.getFlag(ArticleViewParam.PRODUCTION_ORDER_SECONDARY_FIELD));
            case ARTICLE_STAGES:
                return hasProductionOrder()
                        && (this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_IS_CODE_MAIN_FIELD)
                        || this.getFlag(ArticleStageViewParam.PRODUCTION_ORDER_SECONDARY_FIELD));
            default:
                return false;
        }
    }
}
