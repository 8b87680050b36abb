/*
 * Serializable pair of a name string and an int count.
 */
package unnamed;

import java.io.Serializable;

public final class ValueEntry
	implements Serializable
{
	public String name;
	public int count;
}// VALUE ENTRY
