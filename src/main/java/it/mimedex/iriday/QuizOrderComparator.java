/*
 * Orders IndexedEntry objects alphabetically by the name of the BlockingInfo at each entry's index
 * in owner.screen.blockingInfos, using case-sensitive String.compareTo.
 */
package it.mimedex.iriday;

import java.util.Comparator;

import unnamed.BlockingInfo;
import unnamed.IndexedEntry;

public final class QuizOrderComparator implements Comparator {
    public final SelectMachineDialog owner;

    public QuizOrderComparator(SelectMachineDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object object, Object object2) {
        int position = ((IndexedEntry) object).index.intValue();
        int otherPosition = ((IndexedEntry) object2).index.intValue();
        String name = ((BlockingInfo) this.owner.screen.blockingInfos.get(position)).name;
        String otherName = ((BlockingInfo) this.owner.screen.blockingInfos.get(otherPosition)).name;
        // A null name on the left side throws NullPointerException.
        return name.compareTo(otherName);
    }
}
