/*
 * Watches the work list search text: after each edit it refreshes the shared state, then either
 * applies a numeric range parsed from two groups of the owner's idPattern, or stores the text as
 * the search filter for the current entity type.
 */
package it.mimedex.iriday;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Matcher;

import unnamed.EntityType;
import unnamed.MesMode;

public final class InputPatternWatcher implements TextWatcher {

    public final WorkListFragment owner;

    public InputPatternWatcher(WorkListFragment owner) {
        this.owner = owner;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable editable) {
        WorkListFragment owner = this.owner;
        //
        owner.state.refresh();

        Matcher matcher = owner.idPattern.matcher(editable.toString());
        //
        boolean valid = false;
        Integer numA  = null;
        Integer numB  = null;

        // Range parsing is skipped entirely in DEFERRED_REPORT_INSERT mode. A match whose group
        // cannot be parsed, such as 99999999999, which overflows int, falls back to the filter
        // path.
        if (owner.state.stageInfo.mode != MesMode.DEFERRED_REPORT_INSERT && matcher.matches()) {
            valid = true;
            try {
                numA = Integer.parseInt(matcher.group(1));
                numB = Integer.parseInt(matcher.group(2));
            } catch (Exception e) {
                numB = null;
                valid = false;
            }
        }
        if (valid) {
            // applica l'intervallo agli elementi mostrati
            owner.workFragment.applyRange(numA, numB);
        } else {
            // altrimenti memorizza il testo come filtro di ricerca
            owner.workFragment.clearFilter();
            EntityType key   = owner.currentEntityType();
            // The stored value is read from searchField rather than the edited text, and is empty
            // when search is disabled; the active item and pendingTextChange are then cleared.
            String   value = owner.isSearchEnabled() ?
                owner.searchField.getText().toString() : "";
            owner.state.entries.put(key, value);
            owner.state.setActive(null);
            owner.pendingTextChange = false;
        }
    }
}
