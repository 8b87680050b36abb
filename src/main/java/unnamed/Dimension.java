/*
 * Immutable width and height pair with value equality, so it can serve as a hash key, and printed
 * as width x height.
 */
package unnamed;

/**
 * An integer width and height pair.
 */
public final class Dimension {

  public final int width;
  public final int height;

  public Dimension(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    if (this == obj) {
      return true;
    }

    if (obj instanceof Dimension) {
      Dimension other = (Dimension) obj;
      return this.width == other.width && this.height == other.height;
    } else {
      return false;
    }
  }

  /**
   * Example: 1x2 gives 65536 ^ 2 = 65538 while 2x1 gives 131072 ^ 1 = 131073, so swapped sizes do
   * not collide.
   */
  @Override
  public int hashCode() {
    // width rotated by 16 bits, combined with height
    return ((width << Short.SIZE) | (width >>> Short.SIZE)) ^ height;
  }

  @Override
  public String toString() {
    // For example, width 640 and height 480 print as 640x480.
    return width + "x" + height;
  }
}
