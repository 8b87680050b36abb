/*
 * A JsonNode with no content. Every NoneValue equals every other one, and all share one
 * class-based hash.
 */
package unnamed;

public final class NoneValue extends JsonNode {

  public static final NoneValue NONE = new NoneValue();

  @Override
  public final boolean equals(Object obj) {
    return obj instanceof NoneValue;
  }

  @Override
  public final int hashCode() {
    return NoneValue.class.hashCode();
  }

}
