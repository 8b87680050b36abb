package unnamed;

import java.util.Objects;

/**
 * Callback whose release step does no work of its own beyond checking the owner.
 */
public final class ReleaseHandler implements ReleaseCallback {
	public final ReleaseOwner owner;
	
	/**
	 * owner may be null here; a missing owner only fails later, when onRelease runs.
	 */
	public ReleaseHandler(ReleaseOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onRelease() {
		// Only verifies that the owner is set
		Objects.requireNonNull(owner);
	}
}
