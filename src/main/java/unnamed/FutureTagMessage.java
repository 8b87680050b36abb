/*
 * Describes a pending future by the tag of its completer, read each time describe is called.
 */
package unnamed;

public final class FutureTagMessage extends PendingFuture {

	public final CompleterFuture completer;

	public FutureTagMessage(final CompleterFuture completer) {
		this.completer = completer;
	}

	@Override
	public String describe() {
		final FutureCompleter tagSource = (FutureCompleter) completer.completerRef.get();
		// When the completer reference yields null, a fixed explanation replaces the tag.
		if (tagSource == null)
			return "Completer object has been garbage collected, future will fail soon";
		return "tag=[" + tagSource.tag + "]";
	}
}
