/*
 * Value pair of a work id and its WorkInfo state, with equality on both fields.
 */
package unnamed;

import androidx.work.WorkInfo;
import kotlin.jvm.internal.Intrinsics;

public final class IdAndState {
   public final String id;
   public final WorkInfo.State state;

   public IdAndState(WorkInfo.State state, String id) {
      // These getClass() calls throw NullPointerException at once on null arguments, before any
      // field is set.
      id.getClass();
      state.getClass();
      this.id = id;
      this.state = state;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof IdAndState) {
         IdAndState idAndState = (IdAndState)other;
         boolean same;
         if (Intrinsics.areEqual(this.id, idAndState.id) && this.state == idAndState.state) {
            same = true;
         } else {
            same = false;
         }

         return same;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Computed as 31 × id hash + state hash, consistent with equals, which compares both fields.
      return this.state.hashCode() + this.id.hashCode() * 31;
   }

   @Override
   public String toString() {
      return "IdAndState(id=" + this.id + ", state=" + this.state + ")";
   }
}
