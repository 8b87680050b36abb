/*
 * Immutable pair of ints with value equality and a hash built as 31 * first + second. For example,
 * (1, 2) hashes to 33.
 */
package unnamed;

public final class IntPair2 {
   public final int first;
   public final int second;

   public IntPair2(int first, int second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      }

      // The exact class must match, so only another IntPair2 can be equal.
      if(other == null || IntPair2.class != other.getClass()) {
         return false;
      }

      IntPair2 pair = (IntPair2)other;
      if(this.first != pair.first) {
         return false;
      }

      return this.second == pair.second;
   }

   @Override
   public final int hashCode() {
      byte multiplier = 31;
      return multiplier * this.first + this.second;
   }
}
