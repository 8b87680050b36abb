/*
 * Each constant carries a numeric id. The ids are not contiguous, since 7 is unused. getEnum maps
 * an id back to its constant and falls back to ARTICLE_STAGES when no constant matches.
 */
package unnamed;

import java.util.HashSet;

/**
 * Uno per ogni possibile tipo di interpretazione della navigationId
 */
public enum NavigationType {
	PRODUCTION_ORDERS(0),
	PRODUCTION_ORDERS_TO_ARTICLE_STAGES(1),
	ARTICLES(2),
	ARTICLE_STAGES(3),
	CUSTOMERS(4),
	CUSTOMERS_TO_ARTICLE_STAGES(5),
	CUSTOMERS_TO_ARTICLES(6),
	CUSTOMER_ORDERS(8),
	CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES(9),
	ORDER_GROUPS_TO_ARTICLE_STAGES(10),
	CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES(11);
	
	public static final NavigationType DEFAULT = ARTICLE_STAGES;
	private static final String TAG = DebugLog.makeLogTag("NavigationEnum");
	private static HashSet<Integer> possibleIds = new HashSet<>();
	
	private int id;
	
	static {
		// The static block runs after every constant is built, so every id is already set when it
		// is collected here.
		for (NavigationType value : NavigationType.values()) {
			possibleIds.add(value.id);
		}
	}
	
	NavigationType(int id) {
		this.id = id;
	}
	
	public static NavigationType getEnum(int id) {
		// For example, getEnum(7) returns DEFAULT at once. A known id still goes through the
		// linear scan to find its constant.
		if (!isPossibleId(id)) return DEFAULT;
		for (NavigationType value : NavigationType.values()) {
			if (value.getId() == id) {
				return value;
			}
		}
		return DEFAULT;
	}
	
	public static boolean isPossibleId(int id) {
		return possibleIds.contains(id);
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Only ORDER_GROUPS_TO_ARTICLE_STAGES returns true.
	 */
	public boolean passThroughOrderGroups() {
		return this == ORDER_GROUPS_TO_ARTICLE_STAGES;
	}
}
