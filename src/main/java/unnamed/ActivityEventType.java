/*
 * Lists activity event kinds, each with a fixed integer order value, and every kind reports the
 * standard row type.
 */
package unnamed;

public enum ActivityEventType
{
	ACTUAL_ACTIVITY_START(230),
	ACTUAL_ACTIVITY_END(130),
	ACTUAL_ACTIVITY_NOTES(140),
	ACTUAL_ACTIVITY_REPORT(120),
	ARTICLE_STAGE_REOPENING(220),
	ARTICLE_STAGE_REOPENING_REQUEST(210),
	ARTICLE_STAGE_CLOSING(190),
	ARTICLE_STAGE_CLOSING_REQUEST(180),
	ARTICLE_STAGE_PRODUCED_QUANTITY(170),
	ARTICLE_STAGE_REJECTED_QUANTITY(160),
	QUALITY_CONTROL_RECORD(150),
	COMPONENT_REJECTED_QUANTITY(110),
	COMPONENT_USED_QUANTITY(100),
	;

	/**
	 * Each constant sets its own order value. The values are all distinct and do not follow
	 * declaration order.
	 */
	public int order;

	ActivityEventType(int order)
	{
		this.order = order;
	}

	public RowType2 getRowType()
	{
		return RowType2.STANDARD;
	}
}
