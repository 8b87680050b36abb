/*
 * Holds a ProviderSource in a final field so it can be passed wherever a Provider is expected.
 */
package it.mimedex.iriday;

import unnamed.Provider;
import unnamed.ProviderSource;

public final class ProviderWrapper implements Provider {

	public final ProviderSource source;

	public ProviderWrapper (ProviderSource source) {
		this.source = source;
	}
}
