/*
 * Searches the owner's list in owner.b from its last element backwards for the most recent enabled
 * BackCallback. Mode 0 stores the match, or null, in owner.c. Any other mode runs the same search
 * without storing it. Both modes return the unit value.
 */
package unnamed;

import java.util.ListIterator;

public final class LastEnabledFinder extends ArityLambda implements Converter {
    public final int mode;
    public final androidx.activity.b owner;

    public LastEnabledFinder(androidx.activity.b owner, int mode) {
        super(1);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object convert(Object input) {
        int mode = this.mode;
        UnitValue unit = UnitValue.INSTANCE;
        Object match = null;
        androidx.activity.b owner = this.owner;
        switch (mode) {
            case 0:
                ((BackEvent) input).getClass();
                CallbackDeque list = owner.b;
                // The iterator starts at the end, so hasPrevious()/previous() visit items newest
                // first, and the first enabled one wins.
                ListIterator iterator = list.listIterator(list.getSize());
                while (iterator.hasPrevious()) {
                    Object item = iterator.previous();
                    if (((BackCallback) item).enabled) {
                        match = item;
                        break;
                    }
                }
                // If no callback is enabled, match stays null and owner.c is cleared.
                owner.c = (BackCallback) match;
                return unit;
            default:
                ((BackEvent) input).getClass();
                CallbackDeque list2 = owner.b;
                ListIterator iterator2 = list2.listIterator(list2.getSize());
                while (iterator2.hasPrevious()) {
                    Object item = iterator2.previous();
                    if (((BackCallback) item).enabled) {
                        match = item;
                        break;
                    }
                }
                BackCallback result = (BackCallback) match;
                return unit;
        }
    }
}
