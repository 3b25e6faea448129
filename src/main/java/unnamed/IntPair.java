/*
 * A mutable pair of int fields, both set by the constructor.
 */
package unnamed;

public final class IntPair {
   public int first;
   public int second;

   public IntPair(int first, int second) {
      this.second = second;
      this.first = first;
   }
}
