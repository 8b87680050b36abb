package unnamed;

import java.util.ArrayList;

public final class ChannelState {
	public String address;
	public boolean connected;
	/**
	 * messages may be replaced by a new list; events is final and always the same list.
	 */
	public ArrayList messages = new ArrayList();
	public final ArrayList events = new ArrayList();
	public GroupControlSummary listener;
}
