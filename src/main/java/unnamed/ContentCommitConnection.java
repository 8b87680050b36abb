/*
 * Wraps an InputConnection so that committed rich content is offered first to a wf listener
 * through its g call; the wrapped connection receives the commit only when g returns false.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {

    public final wf contentListener;

    public ContentCommitConnection(InputConnection target, wf contentListener) {
        super(target, false);
        this.contentListener = contentListener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        j70 callback = null;

        // InputContentInfo exists only from API level 25, so on older releases, or when the
        // content is null, the listener is handed a null callback.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            callback = new j70(new ca0(inputContentInfo));
        }

        if (contentListener.g(callback, flags, opts)) {
            return true;
        } else {
            return super.commitContent(inputContentInfo, flags, opts);
        }
    }
}
