/*
 * Orders article stage entries for the machine-start dialog, ascending by the order each entry's
 * status returns for the owner's isSupervised setting. When two orders are equal, it compares the
 * descriptions of the entries' BlockingInfo, looked up by id in owner.data.blockings.
 */
package it.mimedex.iriday;

import java.util.Comparator;

import unnamed.BlockingInfo;
import unnamed.ArticleStageEntry;

public final class MovementComparator implements Comparator {
	public final SelectMachineStartDialog owner;

	public MovementComparator(SelectMachineStartDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		ArticleStageEntry o1 = (ArticleStageEntry)arg0;
		ArticleStageEntry o2 = (ArticleStageEntry)arg1;
		int r;
		int i1, i2;
		i1 = o1.status.getOrder(owner.isSupervised);
		i2 = o2.status.getOrder(owner.isSupervised);
		if (i1 == i2) {
			BlockingInfo bo1 = (BlockingInfo) owner.data.blockings.get(o1.id);
			BlockingInfo bo2 = (BlockingInfo) owner.data.blockings.get(o2.id);
			r = bo1.description.compareTo(bo2.description);
		}
		else
			r = i1 - i2;
		return r;
	}
}
