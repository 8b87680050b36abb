package unnamed;

import android.view.KeyEvent;
import android.view.View;

/**
 * Swallows the Enter key (typed, or sent by a barcode reader after its code) on search fields and
 * dialog lists, so it neither moves the focus nor clicks the selected row.
 */
public final class EnterKeyListener implements View.OnKeyListener {
    // The kind tells the callers apart; every caller asks for the same handling.
    public final byte kind;

    public EnterKeyListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
