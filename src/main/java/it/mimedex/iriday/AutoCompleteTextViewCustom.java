/*
 * AutoCompleteTextView whose dropdown depends on the filteringEnabled flag instead of text length.
 * A click turns the flag on, filters the current text and opens the list, and gaining focus does
 * the same once the flag is on.
 */
package it.mimedex.iriday;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import unnamed.FilterHolder;
import unnamed.DebugLog;

/**
 * AutoCompleteTextView che mostra la lista a tendina anche quando viene toccata
 */
public class AutoCompleteTextViewCustom extends AppCompatAutoCompleteTextView implements View.OnClickListener {
  static {
    DebugLog.makeLogTag("AutoComplete");
  }

  public boolean filteringEnabled = false;
  public boolean textEdited = false;

  public AutoCompleteTextViewCustom(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    setOnClickListener(this);
    // textEdited becomes true through the callback handed to FilterHolder, which is registered as
    // the text watcher.
    addTextChangedListener(new FilterHolder(() -> textEdited = true));
  }

  @Override
  public final boolean enoughToFilter() {
    // Because this replaces the length threshold, an empty field still filters once enabled, and
    // typing filters nothing while the flag is false.
    return filteringEnabled;
  }

  @Override
  public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);

    if (focused) { //we gained focus
      if (getAdapter() != null && filteringEnabled) {
        performFiltering(getText(), 0);
        if (isAttachedToWindow()) showDropDown();
      }
    }
    else { //we lost focus
      // Losing focus enables filtering, so returning by focus alone reopens the list without a
      // click.
      filteringEnabled = true;
    }
  }

  //vedi inizializzazione View in costruttore
  @Override
  public final void onClick(View v) {
    filteringEnabled = true;

    performFiltering(getText(), 0);
    if (isAttachedToWindow()) showDropDown();
  }

  public void setFilteringEnabled(boolean value) {
    filteringEnabled = value;
  }

}
