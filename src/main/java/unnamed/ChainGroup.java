/*
 * Collects layout widgets that form a chain in one orientation and measures the span the chain
 * covers. defineChain copies this group's members into a target group and records the target's id
 * in lastAnchorId. resolveMembers later repeats that merge by id against a list of groups and
 * drops groups that are empty. measure loads the first member's container and every member into an
 * equation system and solves it. It then wraps each member together with the solved system,
 * returns the container's end minus start, and resets the system.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Represent a group of widget linked with a chain
 */
public final class ChainGroup {
    public final ArrayList members = new ArrayList();
    public ArrayList measuredMembers = null;
    /**
     * -1 means this group has not been merged into another group.
     */
    public int lastAnchorId = -1;
    public int orientation; // horizontal is 0, vertical is 1, both is 2
    public final int id;
    /**
     * Shared counter, so each new group takes the next id in creation order.
     */
    public static int idCounter;

    public ChainGroup(int orientation) {
        this.id = idCounter++;
        this.orientation = orientation;
    }

    public final void resolveMembers(ArrayList chains) {
        int s = this.members.size();
        // Only a group that has been merged and still holds members merges again, into every
        // listed group whose id equals lastAnchorId.
        if (lastAnchorId != -1 && s > 0) {
            for (int j = 0; j < chains.size(); j++) {
                ChainGroup curGroup = (ChainGroup) chains.get(j);
                if (lastAnchorId == curGroup.id) {
                    this.defineChain(orientation, curGroup);
                }
            }
        }
        // An empty group removes itself from the caller's list.
        if (s == 0) {
            chains.remove(this);
        }
    }

    public final int measure(EquationSystem system, int orientation) {
        ArrayList cMembers = this.members;
        int startMinMax = 0;
        int endMinMax = 0;
        int memSize = cMembers.size();
        if (memSize == 0) {
            return 0;
        }
        // the container of the first member is used as the anchor
        LayoutWidget firstMember = ((LayoutWidget) members.get(0));
        WidgetContainer anchor = firstMember.parent;
        system.reset();

        anchor.addToSystem(system, false);
        for (int i = 0; i < cMembers.size(); i++) {
            LayoutWidget cm = (LayoutWidget) cMembers.get(i);
            cm.addToSystem(system, false);
        }
        // let's resolve the chain now
        if (orientation == 0 && anchor.horizontalChainCount > 0) {
            ChainResolver.applyChain(anchor, system, cMembers, 0);
        }
        if (orientation == 1 && anchor.verticalChainCount > 0) {
            ChainResolver.applyChain(anchor, system, cMembers, 1);
        }
        try {
            // A failed minimization is printed and then ignored, so the values read below may come
            // from an unsolved system.
            system.minimize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // now let's retrieve the values from the chain.
        measuredMembers = new ArrayList();
        for (int i = 0; i < cMembers.size(); i++) {
            LayoutWidget cm = (LayoutWidget) cMembers.get(i);
            ItemClickHandler wrapper = new ItemClickHandler(cm, system);
            measuredMembers.add(wrapper);
        }
        if (orientation == 0) {
            startMinMax = EquationSystem.getValueOf(anchor.leftAnchor);
            endMinMax = EquationSystem.getValueOf(anchor.rightAnchor);
            system.reset();
        } else {
            startMinMax = EquationSystem.getValueOf(anchor.topAnchor);
            endMinMax = EquationSystem.getValueOf(anchor.bottomAnchor);
            system.reset();
        }

        // For example, a left anchor solved to 10 and a right anchor solved to 250 give a span of
        // 240.
        return endMinMax - startMinMax;
    }

    /**
     * Moves the members of this group into the given group.
     *
     * @param orientation the orientation to use (horizontal or vertical)
     * @param group       the group receiving the members
     */
    public final void defineChain(int orientation, ChainGroup group) {
        int        groupStyle = group.id;
        for (Object member : members) {
            LayoutWidget cm = (LayoutWidget) member;
            ArrayList cGroups     = group.members;
            // The contains check keeps a widget from being listed twice when merges repeat;
            // members are not removed from this group.
            if (!cGroups.contains(cm)) {
                cGroups.add(cm);
            }
            // Any orientation other than 0 tags the widget's vertical group.
            if (orientation == 0) {
                cm.horizontalGroup = groupStyle;
            } else {
                cm.verticalGroup = groupStyle;
            }
        }
        lastAnchorId = group.id;
    }

    @Override
    public final String toString() {
        String           s           = ((orientation == 0) ? "Horizontal" : ((orientation == 1) ? "Vertical" : ((orientation == 2) ? "Both" : "Unknown")));
        s = StringUtils2.appendIntAndString(new StringBuilder(s).append(" ["), id, "] <");
        for (Object member : members) {
            LayoutWidget c = (LayoutWidget) member;
            s = Strings.newBuilderWith(s, " ").append(c.debugName).toString();
        }
        s += " >";
        return s;
    }
}
