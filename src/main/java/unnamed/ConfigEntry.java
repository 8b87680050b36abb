/*
 * Serializable record of a label, a priority number and an enabled flag.
 */
package unnamed;

import java.io.Serializable;

public final class ConfigEntry implements Serializable {

    public String label;

    public int priority;

    public boolean enabled;
}
