package unnamed;

/**
 * criteri di ordinamento
 * @formatter:off
 */
public enum SortCriterion
{
	/**
	 * Values are listed in declaration order, so anything relying on ordinal() depends on this
	 * order.
	 */
	ITEM_STATE_SORTING,
	ITEM_CODE,
	USER_PRIORITY,
	PRODUCTION_ORDER_PRIORITY
}
