/*
 * Wraps another KeyListener so that delete and forward delete are first offered to
 * TaskBase.handleDeleteKey, with the boolean selecting the forward direction; every other call,
 * and any delete it does not handle, goes to the wrapped listener.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class KeyListenerWrapper implements KeyListener {
    /**
     * Receives every call this wrapper does not consume itself.
     */
    public final KeyListener delegate;

    public KeyListenerWrapper(KeyListener keyListener) {
        this.delegate = keyListener;
    }

    @Override // android.text.method.KeyListener
    public final void clearMetaKeyState(View view, Editable editable, int states) {
        this.delegate.clearMetaKeyState(view, editable, states);
    }

    @Override // android.text.method.KeyListener
    public final int getInputType() {
        return this.delegate.getInputType();
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // 67 = DEL, 112 = FORWARD_DEL
        if (keyCode == 67) {
            if (TaskBase.handleDeleteKey(editable, keyEvent, false)) {
                handled = true;
            }
        } else if (keyCode == 112) {
            if (TaskBase.handleDeleteKey(editable, keyEvent, true)) {
                handled = true;
            }
        }
        // A handled delete adjusts meta key state as any completed key press would and is consumed
        // without the delegate seeing it.
        if (handled) {
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
            return true;
        } else if (this.delegate.onKeyDown(view, editable, keyCode, keyEvent)) {
            return true;
        } else {
            return false;
        }
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, keyCode, keyEvent);
    }
}
