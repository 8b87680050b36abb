/*
 * A Runnable for a PIN cover fragment that, depending on mode, either records the container's
 * measured size or submits the typed PIN.
 */
package unnamed;

import it.mimedex.iriday.PinEntryHandler;

public final class SizeOrSubmitTask implements Runnable {
	public final PinCoverFragment owner;
	public final byte mode;

	public SizeOrSubmitTask(PinCoverFragment owner, byte mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Mode 0 records the size; any other value submits the PIN.
		switch (this.mode) {
		case 0:
			int width = owner.container.getWidth();
			int height = owner.container.getHeight();
			ObjectSlot size = new ObjectSlot();
			size.width = width;
			size.height = height;
			owner.containerSize = size;
			// The size is stored before the callback runs, so onSizeMeasured can read it.
			owner.onSizeMeasured();
			break;
		default:
			String val = owner.pinInput.getText().toString();
			// The input is cleared before the handler runs, even when the text was empty or no
			// handler is set.
			owner.pinInput.setText("");
			if (!val.isEmpty()) {
				PinEntryHandler presenter = owner.pinHandler;
				if (presenter != null) {
					presenter.onPinEntered(val, false);
				}
			}
			break;
		}
	}
}
