/*
 * Accessibility delegate that marks the EditText obtained from a.h as the label of the host view.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class t80 extends View.AccessibilityDelegate {

  public final u80 a;

  public t80(u80 a) {
    this.a = a;
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(
      View host, AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(host, info);
    EditText editText = a.h.getEditText();
    // Without an EditText the node keeps the default labeling set by the call to super.
    if (editText != null) {
      info.setLabeledBy(editText);
    }
  }
}
