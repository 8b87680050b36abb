package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * One listener class for three targets; mode picks the target's type, so target must match the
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
            case 0:
                // Mode 0 reacts only to gaining focus.
                if(isFocused) {
                    SearchFieldController instance = (SearchFieldController) target;
                    instance.hasFocus = true;
                    instance.update(true);
                }
                break;
            case 1:
                if(!isFocused) {
                    PinKeypadDialogFragment instance = (PinKeypadDialogFragment) target;
                    // Mode 1 waits 300 ms after focus is lost before running the action on the
                    // badge field.
                    int duration = 300;
                    instance.badgeEditText.postDelayed(new ActionRunner(this, 20), duration);
                }
                break;
            default:
                SearchView instance = (SearchView) target;
                // Other modes pass the event on to the SearchView's own query focus listener, if
                // one is set.
                View.OnFocusChangeListener onFocusChangeListener = instance.mOnQueryTextFocusChangeListener;
                if(onFocusChangeListener!=null) {
                    onFocusChangeListener.onFocusChange(instance, isFocused);
                }
                break;
        }
    }
}
