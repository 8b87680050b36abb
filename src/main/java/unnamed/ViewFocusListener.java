package unnamed;

import android.view.View;

/**
 * One listener class for several targets (only the PIN keypad's mode 1 is app code); mode picks the target's type, so target must match the
 * mode or the cast throws.
 */
public final class ViewFocusListener implements View.OnFocusChangeListener {
    public final Object target;
    public final int mode;
    public ViewFocusListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean isFocused) {
        switch (mode) {
            case 1:
                if(!isFocused) {
                    PinKeypadDialogFragment instance = (PinKeypadDialogFragment) target;
                    // Mode 1 waits 300 ms after focus is lost before running the action on the
                    // badge field.
                    int duration = 300;
                    instance.badgeEditText.postDelayed(new ActionRunner(this, 20), duration);
                }
                break;
        }
    }
}
