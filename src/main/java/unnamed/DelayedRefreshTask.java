package unnamed;

import android.text.Editable;

/**
 * Runs once the badge reader has been idle for the keypad's badge read delay: the text read so
 * far is a whole badge code, which is cleared from the field and validated.
 */
public final class DelayedRefreshTask implements Runnable {
    public final PinKeypadDialogFragment keypad;
    public final int action;

    public DelayedRefreshTask(PinKeypadDialogFragment keypad, int action) {
        this.keypad = keypad;
        this.action = action;
    }

    @Override
    public void run() {
        Editable text = keypad.badgeEditText.getText();
        String code = text.toString().trim();
        if (!code.isEmpty() && keypad.callback != null) {
            text.clear();
            keypad.callback.startPinValidation(code, false);
        }
    }
}
