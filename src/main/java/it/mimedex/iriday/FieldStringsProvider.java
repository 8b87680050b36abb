/*
 * Wraps a FieldStrings instance, passed to the constructor, in a public final field.
 */
package it.mimedex.iriday;

import unnamed.FieldStrings;
import unnamed.FieldStringsSource;

public final class FieldStringsProvider implements FieldStringsSource {
	public final FieldStrings strings;

	public FieldStringsProvider(FieldStrings strings) {
		this.strings = strings;
	}
}
