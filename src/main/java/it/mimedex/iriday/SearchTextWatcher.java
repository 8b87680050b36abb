package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Matcher;

import unnamed.MesMode;

/**
 * Reapplies the search of a work list on every edit, using the full current text: it becomes the
 * search text of the list's topic, and the topic reloads with it; a -operation-stage- code opens the stage.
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
        // A typed (or reader-sent) -operation-stage- code opens that stage as a scanned one does;
        // in deferred report insert mode the text is always a search.
        Matcher matcher = controller_.numberPattern.matcher(s.toString());
        if (controller_.lavoriState.session.source != MesMode.DEFERRED_REPORT_INSERT && matcher.matches()) {
            try {
                ((LavoriActivity) controller_.getActivity()).openArticleStageBarcode(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
                return;
            } catch (NumberFormatException e) {
                // numbers too large for an int: the text stays a search
            }
        }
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
