/*
 * Serializable key made of a row type and an integer id, built either from a stage list item or
 * from the two values directly.
 */
package unnamed;

import java.io.Serializable;

public final class GroupKey implements Serializable {

	public final StageRowType type;
	public final int id;

	/**
	 * item.stage must be non-null.
	 */
	public GroupKey(final StageListItem item) {
		this.type = item.type;
		// A null stage throws NullPointerException here.
		this.id = item.stage.sequence;
	}

	public GroupKey(final StageRowType type, final int id) {
		this.type = type;
		this.id = id;
	}

	public boolean isGroup() {
		return type == StageRowType.GROUP;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || GroupKey.class != obj.getClass())
			return false;
		// Equality and hashCode use id alone, so keys that differ only in type compare equal.
		return ((GroupKey) obj).id == this.id;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(id).hashCode();
	}
}
