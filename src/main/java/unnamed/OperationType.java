/*
 * Operation kinds keyed by a numeric id, with UNDEFINED at -1 for any unknown id.
 */
package unnamed;

import android.util.SparseArray;

public enum OperationType {
	
	UNDEFINED(-1),
	ARTICLE_STAGE_SEARCH(0),
	ARTICLE_STAGE_PLAY_SUPERVISED(1),
	ARTICLE_STAGE_PLAY_NOT_SUPERVISED(2),
	ARTICLE_STAGE_PAUSE(3),
	STORE_SEARCH(4),
	MODEL_ARTICLE_SEARCH(5),
	PRODUCTION_ARTICLE_SEARCH(6),
	LOT_SEARCH(7);
	
	private static SparseArray<OperationType> matcher = new SparseArray<>();
	
	static {
		for (OperationType type : OperationType.values()) {
			matcher.put(type.operationId, type);
		}
	}
	
	private int operationId;
	
	OperationType(int operationId) {
		this.operationId = operationId;
	}
	
	public static OperationType getEnum(int operationId) {
		// indexOfKey tells an absent id apart from a stored one. For example, getEnum(8) returns
		// UNDEFINED, and getEnum(-1) finds UNDEFINED as a stored entry.
		if (matcher.indexOfKey(operationId) < 0) {
			return UNDEFINED;
		}
		return matcher.get(operationId);
	}
	
	public int getOperationId() {
		return operationId;
	}
}
