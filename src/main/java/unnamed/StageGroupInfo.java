package unnamed;

import java.math.BigDecimal;

/**
 * The group data of a group stage (ArticleStage.groupInfo) as the stage loader reads it: group
 * code, quantity covered by the group and the production-order priority of the group.
 */
public final class StageGroupInfo {
    public String code;
    public BigDecimal quantity;
    public Double priority;
}
