/*
 * Implements the jx0 annotation type as an ordinary object carrying a tag and an ix0 encoding,
 * with annotationType reporting jx0. equals accepts any jx0 and compares its tag() and
 * intEncoding(), so it also matches other implementations. hashCode and toString use the full int
 * tag, not the byte field.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class ProtobufAnnotation implements jx0 {
  public final byte tag;
  public final ix0 intEncoding;
  private final int fullTag;
  /**
   * The public tag field is narrowed to a byte, so values above 127 wrap there: 200 is stored as
   * -56. tag() returns the full value.
   */
  public ProtobufAnnotation(int tag, ix0 intEncoding) {
    this.tag = (byte) tag;
    this.fullTag = tag;
    this.intEncoding = intEncoding;
  }
  @Override public final Class<? extends Annotation> annotationType() {
    return jx0.class;
  }
  @Override public final int tag() {
    return fullTag;
  }
  @Override public final ix0 intEncoding() {
    return intEncoding;
  }
  @Override public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof jx0) {
      jx0 other = (jx0) obj;
      // intEncoding must be non-null, or both equals and hashCode throw NullPointerException.
      return this.fullTag == other.tag() && this.intEncoding.equals(other.intEncoding());
    }
    return false;
  }
  @Override public final int hashCode() {
    return (fullTag ^ 0xde0d66)
        + (intEncoding.hashCode() ^ 0x79ad669e);
  }
  @Override public final String toString() {
    return "@com.google.firebase.encoders.proto.Protobuf("
        + "tag=" + fullTag
        + "intEncoding=" + intEncoding
        + ")";
  }
}
