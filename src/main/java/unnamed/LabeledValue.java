/*
 * Serializable label and value pair; timestamp is a boxed Long, so it may be null.
 */
package unnamed;

import java.io.Serializable;

public final class LabeledValue implements Serializable {
    public String label;
    public String value;
    public Long timestamp;
}
