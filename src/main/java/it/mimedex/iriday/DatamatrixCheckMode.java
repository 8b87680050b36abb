/*
 * Maps a stored integer id to a check mode. get returns null for any id other than 1.
 */
package it.mimedex.iriday;

public enum DatamatrixCheckMode {

	BASEL_DATAMATRIX_CHECK_ON_ARTICLE_STAGE_COMPLETION(1);

	int id;

	DatamatrixCheckMode(int id) {
		this.id = id;
	}

	public static DatamatrixCheckMode get(int id) {
		return switch(id) {
			case 1 -> BASEL_DATAMATRIX_CHECK_ON_ARTICLE_STAGE_COMPLETION;
			default -> null;
		};
	}

}
