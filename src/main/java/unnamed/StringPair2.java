/*
 * Holds two strings; a null second throws NullPointerException from getClass during construction.
 */
package unnamed;

public final class StringPair2 {
   public final String first;
   public final String second;

   public StringPair2(String first, String second) {
      second.getClass();
      this.first = first;
      this.second = second;
   }
}
