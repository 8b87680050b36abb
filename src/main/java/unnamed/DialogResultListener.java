package unnamed;

import android.os.Bundle;

/**
 * Host of a dialog that reports its result: the request code it was opened with, the result (1 =
 * confirmed, 0 = cancelled or declined) and the bundle the opener passed.
 */
public interface DialogResultListener {
    void onDialogResult(int requestCode, int resultCode, Bundle data);
}
