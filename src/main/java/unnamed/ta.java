/*
 * Immutable record of three startup clock readings, in the order epoch millis, elapsed realtime
 * and uptime, with value equality.
 */
package unnamed;

public final class ta {

  public final long a;
  public final long b;
  public final long c;

  public ta(long a, long b, long c) {
    this.a = a;
    this.b = b;
    this.c = c;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ta) {
      ta other = (ta) o;
      if (a == other.a && b == other.b && c == other.c) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Folds each long into an int by XORing its two halves, then mixes a, b and c with the
    // multiplier 1000003, so equal readings give equal hashes.
    return (int) (c ^ c >>> 32)
        ^ (((int) (a ^ a >>> 32) ^ 0xf4243) * 1000003 ^ (int) (b ^ b >>> 32)) * 1000003;
  }

  @Override
  public final String toString() {
    return "StartupTime{epochMillis=" + a + ", elapsedRealtime=" + b + ", uptimeMillis=" + c + "}";
  }
}
