package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reapplies the search filter on every edit, using the full current text.
 */
public final class SearchTextWatcher
    implements TextWatcher {

    public final SearchController controller;

    public SearchTextWatcher(SearchController _controller)
    {
        this.controller = _controller;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        SearchController controller_ = this.controller;
        // The filter state is reset before the new text is set, so no earlier result is reused.
        controller_.filterState.reset();
        controller_.query.text = s.toString();
        controller_.applyFilter();
    }


    @Override
    public final void beforeTextChanged(
        CharSequence s,
        int start,
        int count,
        int after) {
    }

    @Override
    public final void onTextChanged(
        CharSequence s,
        int start,
        int before,
        int count) {
    }
}
