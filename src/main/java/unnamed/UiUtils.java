/*
 * Static Android UI helpers shared by the app's screens. Helpers that get no context argument
 * resolve colours and show toasts through the application-wide context held in MyApplication. The
 * keyboard and dialog-window helpers return quietly on null input, and the keyboard helpers also
 * swallow any exception the input method manager throws.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import it.mimedex.iriday.MyApplication;

public abstract class UiUtils {
    public static final int DEFAULT_INT = 0;

    static {
        DebugLog.makeLogTag("UiStatics");
    }

    /**
     * Returns null for null input; from API 24 the overload with flags 0 is used, so both branches
     * parse the same way.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (null == html) {
            return null;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, 0);
        }
        else {
            return Html.fromHtml(html);
        }
    }

    public static String colorToHex(int colorKey) {
        int color = ContextCompat.getColor(MyApplication.appContext, colorKey);

        // The mask drops the alpha byte, and the format pads to six digits, so 0xFF0000FF gives
        // "#0000ff".
        return String.format("#%06x", color & 0xFF_FF_FF);
    }

    /**
     * Joins the two strings with one space, putting secondString first unless reverse is set:
     * ("a", "b", false) gives "b a" and ("a", "b", true) gives "a b". A null side is skipped, and
     * the final trim strips the space left when the other side is empty, so ("", "b", true) gives
     * "b"; both null or empty gives "".
     */
    public static String joinNonEmpty(String firstString, String secondString, boolean reverse) {
        if (TextUtils.isEmpty(firstString) && TextUtils.isEmpty(secondString)) {
            return "";
        }

        String leftString = reverse ? firstString : secondString;
        String rightString = reverse ? secondString : firstString;
        String result = (leftString != null ) ? (leftString + " ") : "";

        if (rightString != null) {
            result += rightString;
        }

        return result.trim();
    }

    /**
     * Integer-only keeps the plain number class; otherwise the decimal flag is added, and the
     * signed flag can be combined with either.
     */
    public static void setEditTextInputType(EditText editText, boolean integerOnly, boolean signed) {
        int inputType;

        if (integerOnly) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        }
        else {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        if (signed) {
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }

        editText.setInputType(inputType);
    }

    public static void showToast(String text) {
        Toast.makeText(MyApplication.appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard for the window that holds inputView, using its window token.
     */
    public static void hideKeyboard(View inputView) {
        if (null == inputView) {
            return;
        }

        Context context = inputView.getContext();

        if (null == context) {
            return;
        }

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Asks the input method manager to show the soft keyboard for inputView.
     */
    public static void showKeyboard(View inputView) {
        if (null == inputView) {
            return;
        }

        Context context = inputView.getContext();

        if (null == context) {
            return;
        }

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(inputView, 0);
        }
        catch (Exception e) {
            // Ignore
        }
    }

    /**
     * False when the fragment is null or its dialog has not been created yet, so callers need not
     * check either case.
     */
    public static boolean isDialogShowing(DialogFragment dialog) {
        return ((null != dialog) && (null != dialog.getDialog()) && dialog.getDialog().isShowing());
    }

    /**
     * Width always fills the parent; height fills it only when expand is set and otherwise wraps
     * content. Resize mode lets the window shrink when the soft keyboard opens.
     */
    public static void configureDialogWindow(Window window, boolean expand) {
        if (null == window) {
            return;
        }

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, expand ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Finishes the current activity and those below it in the same task with the same affinity,
     * then starts the splash screen as a fresh entry point.
     */
    public static void restartToSplash(Activity currentActivity, Integer loggedUserId) {
        currentActivity.finishAffinity();

        // Named by class name, so that this helper does not depend on the screens.
        Intent newActivityIntent = new Intent().setClassName(currentActivity, "it.mimedex.iriday.SplashScreenActivity");

        // The user id extra is added only when one is given, so the splash screen sees no extra
        // rather than a null value.
        if (null != loggedUserId) {
            newActivityIntent.putExtra("loggedUserId", loggedUserId);
        }

        currentActivity.startActivity(newActivityIntent);
    }
}
