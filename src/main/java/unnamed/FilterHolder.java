package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the owner's action after every change of a text field (new search, error cleared,
 * counters and buttons updated).
 */
public final class FilterHolder implements TextWatcher {
    public final Runnable afterChange;

    public FilterHolder(Runnable afterChange) {
        this.afterChange = afterChange;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        afterChange.run();
    }
}
