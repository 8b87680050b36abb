/*
 * Accumulates state sets and r81 drawables in two parallel arrays indexed by stateCount, plus a
 * default drawable.
 */
package unnamed;

import android.util.StateSet;

public final class StateListBuilder
{
    public int stateCount;

    public r81 defaultDrawable;

    public StateOverride    pressState;

    public StateOverride    releaseState;

    public StateOverride    enterState;

    public StateOverride    exitState;

    public int[][] stateSpecs;

    public r81[] drawables;
    
    public final void initialize()
    {
        defaultDrawable = new r81();

        stateSpecs = new int[10][];
        drawables = new r81[10];
    }
    
    public final void addState(int[] stateSet, r81 drawable) 
    {
        // The first state added, and any empty state set, becomes the default; WILD_CARD is empty,
        // so the constructor's drawable is the default either way.
        if (stateCount == 0 || stateSet.length == 0)
        {
            defaultDrawable = drawable;
        }

        // Full arrays grow by 10: at 10 entries both become 20 long and keep the 10 copied
        // entries.
        if (stateCount >= stateSpecs.length) 
        {
            int growSize = 10;
            int[][] newIntArray = new int[stateCount + growSize][];
            System.arraycopy(stateSpecs, 0, newIntArray, 0, stateCount);
            stateSpecs = newIntArray;

            r81[] newDrawableArray = new r81[stateCount + growSize];
            System.arraycopy(drawables, 0, newDrawableArray, 0, stateCount);
            drawables = newDrawableArray;
        }

        stateSpecs[stateCount] = stateSet;
        drawables[stateCount] = drawable;
        stateCount++;
    }

    public StateListBuilder(r81 drawable)
    {
        initialize();
        
        addState(StateSet.WILD_CARD, drawable);
    }

    /**
     * Leaves the arrays null, so initialize must run before addState.
     */
    public StateListBuilder() {}
}
