package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reapplies the search of a work list on every edit, using the full current text: it becomes the
 * search text of the list's topic, and the topic reloads with it.
 */
public final class SearchTextWatcher
    implements TextWatcher {

    public final LavoriListFragment controller;

    public SearchTextWatcher(LavoriListFragment _controller)
    {
        this.controller = _controller;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        LavoriListFragment controller_ = this.controller;
        // The running load is replaced (reloadTopic cancels it), so no earlier result is reused.
        controller_.lavoriState.setTopicMessage(controller_.getDetailType(), s.toString());
        controller_.lavoriState.reloadTopic();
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
