/*
 * Inserts received clip content into a TextView's Editable text. When contentInfo.e() returns 2
 * the payload is handed back untouched. Otherwise each clip item is converted to text, plain or
 * styled according to flag bit 1, and the method returns null.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class TextViewContentReceiver implements rr0 {
    public final bn a(View view, bn payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        an contentInfo = payload.a;
        if (contentInfo.e() == 2) {
            return payload;
        }
        ClipData clip = contentInfo.a();
        int flags = contentInfo.b();
        TextView tv = (TextView) view;
        Editable editable = (Editable) tv.getText();
        Context context = tv.getContext();
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            CharSequence text;
            // Flag 1 asks for plain text
            if ((flags & 1) != 0) {
                text = item.coerceToText(context);
                // A Spanned result is flattened to a String, so its styling is dropped.
                text = text instanceof Spanned ? text.toString() : text;
            } else {
                text = item.coerceToStyledText(context);
            }
            if (text != null) {
                // The first non-null item replaces the selection; didFirst stays false past null
                // items, so a null first item does not use up the replacement.
                if (!didFirst) {
                    int selStart = Selection.getSelectionStart(editable);
                    int selEnd = Selection.getSelectionEnd(editable);
                    // The ends are ordered and clamped at 0, so a reversed selection still works
                    // and a missing selection (-1) inserts at 0.
                    int min = Math.max(0, Math.min(selStart, selEnd));
                    int max = Math.max(0, Math.max(selStart, selEnd));
                    Selection.setSelection(editable, max);
                    editable.replace(min, max, text);
                    didFirst = true;
                } else {
                    // Each later item goes after a newline at the current selection end.
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), text);
                }
            }
        }
        return null;
    }
}
