package unnamed;

import java.util.ArrayList;

/**
 * A checked delivery note as its document screen shows it: emission number (address), not found
 * (connected), the list rows (messages), every article batch (events) and its check (listener).
 */
public final class ChannelState {
	public String address;
	public boolean connected;
	/**
	 * messages may be replaced by a new list; events is final and always the same list.
	 */
	public ArrayList messages = new ArrayList();
	public final ArrayList events = new ArrayList();
	public GroupControlSummary listener;

	/** The document check is completed (closed). */
	public boolean isCompleted() {
		return listener != null && listener.completed;
	}
}
