/*
 * Reacts to each finished edit of a picking dialog's text field by notifying the dialog and
 * starting a load. Mode 0 always starts the picking load. Any other mode notifies and starts the
 * add-raw load only while the dialog's addRawVisible flag is set, so edits made while it is off do
 * nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import it.mimedex.iriday.PickingListDialog;

public final class FieldTextWatcher2 implements TextWatcher {
  public final int mode;
  public final PickingListDialog field;

  public FieldTextWatcher2(PickingListDialog field, int mode) {
    this.mode = mode;
    this.field = field;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public final void afterTextChanged(Editable s) {
    switch (mode) {
      case 0:
        field.onChange();
        field.startPickingLoad();
        return;
      default:
        if (field.addRawVisible) {
          field.onChange();
          field.startAddRawLoad();
        }
        return;
    }
  }
  
  private void ignoreTextEventA(int start, int before, int count, CharSequence s) {}
  private void ignoreTextEventB(int start, int before, int count, CharSequence s) {}
  private void ignoreTextEventC(int start, int before, int count, CharSequence s) {}
  private void ignoreTextEventD(int start, int before, int count, CharSequence s) {}
}
