/*
 * Holds child widgets in an array, of which only the first childCount entries count, and adds them
 * and their dependents to a chain group.
 */
package unnamed;

import java.util.ArrayList;

public abstract class WidgetContainer extends ConstraintWidget {
	public ConstraintWidget[] children = new ConstraintWidget[4];
	public int childCount = 0;

	/**
	 * Works in two passes: first each child joins chainGroup.members once, with duplicates
	 * skipped, then collectDependents runs for each child with the same index, list and group.
	 */
	public final void collectChildren(int i, ChainGroup chainGroup, ArrayList arrayList) {
		int i2 = 0;
		while (true) {
			int i3 = this.childCount;
			if (i2 >= i3) {
				break;
			}
			ConstraintWidget constraintWidget = this.children[i2];
			ArrayList arrayList2 = chainGroup.members;
			if (!arrayList2.contains(constraintWidget)) {
				arrayList2.add(constraintWidget);
			}
			i2++;
		}
		for (int i4 = 0; i4 < this.childCount; i4++) {
			AppSettings.collectDependents(this.children[i4], i, arrayList, chainGroup);
		}
	}

	public void update() {
	}
}
