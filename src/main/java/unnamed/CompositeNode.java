/*
 * Holds child nodes in an array that starts with 4 slots, with childCount marking how many are
 * used. collectChildren first adds each child to the traversal's node list, skipping ones already
 * there. It then hands every child to NodeUtils.collectNode with the same orientation, groups and
 * state.
 */
package unnamed;

import java.util.ArrayList;

public abstract class CompositeNode extends LayoutNode {
   public LayoutNode[] children = new LayoutNode[4];
   public int childCount = 0;

   public final void collectChildren(int orientation, TraversalState state, ArrayList groups) {
      for(int index = 0; index < this.childCount; ++index) {
         LayoutNode child = this.children[index];
         ArrayList nodes = state.nodes;
         if(!nodes.contains(child)) {
            nodes.add(child);
         }
      }

      // The second pass starts only after every child has been registered in state.nodes.
      int index = 0;

      while(index < this.childCount) {
         LayoutNode child = this.children[index];
         NodeUtils.collectNode(child, orientation, groups, state);
         ++index;
      }

   }

   public void reset() {
   }
}
