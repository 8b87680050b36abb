/*
 * Toolbar actions, each tied to the drawable resource id of its icon.
 */
package it.mimedex.iriday;

import it.mimedex.iriday.mes.R;

public enum ToolbarAction {
  BACK(R.drawable.ic_arrow_back),
  EDIT(R.drawable.ic_edit),
  SAVE(R.drawable.ic_save),
  DELETE(R.drawable.ic_delete),
  ATTACHMENT(R.drawable.ic_photo_add);

  int iconResId;

  private ToolbarAction(int iconResId) {
    this.iconResId = iconResId;
  }
}
