/*
 * Forms a node in a constraint-resolution graph. Each node holds a value that becomes fixed when
 * resolved, the nodes it depends on, and the runs that depend on it. Resolution spreads forward:
 * resolve() fixes the value once and notifies each dependent. A dependent re-checks whether all of
 * its own dependencies are resolved before deriving its value. A node with exactly one
 * non-dimension dependency takes that node's value plus an offset, which may be scaled from an
 * anchor node.
 */
package unnamed;

import java.util.ArrayList;

public class DependencyNode implements Run {
   public WidgetRun parentNode = null;
   public boolean direct = false;
   public boolean updated = false;
   public DependencyType type = DependencyType.UNKNOWN;
   public DimensionDependency anchor = null;
   public boolean resolved = false;
   public final ArrayList dependents = new ArrayList();
   public int value;
   public final WidgetRun owner;
   public final ArrayList dependencies = new ArrayList();
   public int multiplier = 1;
   public int offset;

   public DependencyNode(WidgetRun run) {
      this.owner = run;
   }

   @Override
   public final void onDependencyUpdated(Run dependencyNode) {
      ArrayList dependencies = this.dependencies;
      int size = dependencies.size();
      int index = 0;

      while (index < size) {
         if (!((DependencyNode)dependencies.get(index)).resolved) {
            return;
         }

         index++;
      }

      this.updated = true;
      Run parentNode = this.parentNode;
      if (parentNode != null) {
         parentNode.onDependencyUpdated(this);
      }

      // Direct nodes let the owning run compute the value instead of deriving it here.
      if (this.direct) {
         this.owner.onDependencyUpdated(this);
         return;
      }

      int size1 = dependencies.size();
      DependencyNode dependency = null;
      int position = 0;
      int count = 0;

      // a single non-dimension target resolves this node directly
      while (position < size1) {
         DependencyNode node = (DependencyNode)dependencies.get(position);
         position++;
         if (node instanceof DimensionDependency) {
            continue;
         }

         count++;
         dependency = node;
      }

      // With an anchor, offset = multiplier × anchor value: for multiplier -1, an anchor of 20 and
      // a target of 100, this resolves to 80. An unresolved anchor leaves the node unresolved for
      // now.
      if (dependency != null && count == 1 && dependency.resolved) {
         DependencyNode anchor = this.anchor;
         if (anchor != null) {
            if (!anchor.resolved) {
               return;
            }

            this.offset = this.multiplier * anchor.value;
         }

         this.resolve(dependency.value + this.offset);
      }

      Run parent = this.parentNode;
      if (parent != null) {
         parent.onDependencyUpdated(this);
      }
   }

   /**
    * A dependent added after resolution is notified at once, so it does not wait for an update
    * that already happened.
    */
   public final void addDependent(WidgetRun run) {
      this.dependents.add(run);
      if (this.resolved) {
         run.onDependencyUpdated(run);
      }
   }

   /**
    * Clears the links and the resolved state; type, anchor, multiplier and offset are kept.
    */
   public final void reset() {
      this.dependencies.clear();
      this.dependents.clear();
      this.resolved = false;
      this.value = 0;
      this.updated = false;
      this.direct = false;
   }

   public void resolve(int value) {
      // Only the first call takes effect; later calls neither change the value nor notify again.
      if (!this.resolved) {
         this.resolved = true;
         this.value = value;
         ArrayList dependents = this.dependents;
         int size = dependents.size();

         for (int index = 0; index < size; index++) {
            Run dependent = (Run)dependents.get(index);
            dependent.onDependencyUpdated(dependent);
         }
      }
   }

   @Override
   public final String toString() {
      // Produces text like "name:TYPE(unresolved) <t=0:d=2>", where t counts dependencies and d
      // counts dependents.
      StringBuilder builder = new StringBuilder();
      String debugName = this.owner.widget.debugName;
      DependencyType type = this.type;
      StringBuilder state = new StringBuilder("(");
      Object shown;
      if (this.resolved) {
         shown = this.value;
      } else {
         shown = "unresolved";
      }

      state.append(shown);
      state.append(") <t=");
      state.append(this.dependencies.size());
      state.append(":d=");
      state.append(this.dependents.size());
      state.append(">");
      return builder.append(debugName).append(":").append(type).append(state.toString()).toString();
   }
}
