/*
 * Handler callback that calls Macro.trigger for message codes 0 and 1 and ignores every other
 * code.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class MessageCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            case 0:
                Macro.trigger();
                // Returning false in every case leaves the message unhandled, so the Handler's own
                // handleMessage still runs.
                return false;
            case 1:
                Macro.trigger();
                return false;
            default:
                return false;
        }
    }
}
