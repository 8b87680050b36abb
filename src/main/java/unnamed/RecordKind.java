/*
 * Six record kinds; ordinal() follows declaration order, so reordering the constants changes it.
 */
package unnamed;

public enum RecordKind {
	GROUP,
	GROUP_BOTTOM,
	CONTROL,
	HEADER,
	RECORD_NOTE,
	RECORD_NOTE2;
}
