/*
 * Lists twelve filter kinds and builds the default set of them, which leaves out the TARGET_USER
 * and TARGET_MACHINE checks.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

public enum ArticleStageFilter {
	USER_ROLES,
	SCHEDULATION,
	TARGET,
	TARGET_USER,
	TARGET_MACHINE,
	PRODUCTION_ORDER_PLANNED_START_DATE,
	SEQUENCE,
	NOT_REOPENABLE,
	USER_MACHINE_PAIRING,
	SELECTED_MACHINE_PAIRED_TO_OTHER_USER,
	USER_PAIRED_TO_OTHER_MACHINE,
	USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE;

	/**
	 * Returns a new, mutable set on each call. With sequence enabled it holds 10 of the 12
	 * constants; without it, 9.
	 */
	public static HashSet<ArticleStageFilter> getDefaultFilters(boolean isSequenceEnabled) {
		HashSet<ArticleStageFilter> allFilters = new HashSet<>(Arrays.asList(ArticleStageFilter.values()));
		allFilters.remove(TARGET_USER);
		allFilters.remove(TARGET_MACHINE);
		if(!isSequenceEnabled) {
			allFilters.remove(ArticleStageFilter.SEQUENCE);
		}
		return allFilters;
	}
}
