/*
 * Holds a node tied to a ConstraintWidget: owner, index and root flag are fixed at construction.
 * Weight is set to zero, and the depth, six widget targets, four flags, child list and child count
 * start at their defaults. Children stay null until assigned.
 */
package unnamed;

import java.util.ArrayList;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

public final class TreeNode {
    public final ConstraintWidget owner;
    public final boolean isRoot;
    public final int index;
    public int depth;
    public ConstraintWidget firstTarget;
    public ConstraintWidget secondTarget;
    public ConstraintWidget thirdTarget;
    public ConstraintWidget fourthTarget;
    public ConstraintWidget fifthTarget;
    public ConstraintWidget sixthTarget;
    public boolean firstFlag;
    public boolean secondFlag;
    public boolean thirdFlag;
    public boolean fourthFlag;
    public float weight;
    public ArrayList children;
    public int childCount;

    public TreeNode(ConstraintWidget owner, int index, boolean isRoot) {
        this.weight = 0.0F;
        this.owner = owner;
        this.index = index;
        this.isRoot = isRoot;
    }
}
