/*
 * A comparable version value. Every instance holds the same fixed code, so all instances compare
 * and test equal, and toString gives the fixed version text.
 */
package unnamed;

public final class VersionCode implements Comparable {
    public static final VersionCode CURRENT = new VersionCode();
    public final int code;

    public VersionCode() {
        code = 131093;
    }

    @Override
    public final int compareTo(Object o) {
        VersionCode other = (VersionCode) o;
        // Returns the difference of the codes: negative, zero or positive as this code is below,
        // equal to or above the other.
        return code - other.code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        VersionCode otherVersionCode = null;
        if (obj instanceof VersionCode) {
            otherVersionCode = (VersionCode) obj;
        }
        if (otherVersionCode == null) {
            return false;
        }

        return code == otherVersionCode.code;
    }

    @Override
    public final int hashCode() {
        return code;
    }

    @Override
    public final String toString() {
        return "2.0.21";
    }
}
