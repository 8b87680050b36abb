/*
 * Immutable, serializable pair of two strings, set once through the constructor.
 */
package unnamed;

import java.io.Serializable;

public final class NamePair implements Serializable {
	
	public final String first;
	public final String second;

	public NamePair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
