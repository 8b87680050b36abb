/*
 * Shows a numeric PIN keypad either as a dialog or embedded in a screen, depending on the isDialog
 * argument read in onCreate. setupViews builds eleven keys from keySequence in a three-column
 * grid; viewsCreated makes setKeysEnabled and refreshInputMode do nothing until it has run. Each
 * press fills pinBuffer and colours one sign. Once pinLength digits are in, the entry resets and
 * the PIN goes to BasePinActivity.startPinValidation or to a new BadgeUserTask for a
 * LavoriActivity host. onResume rebuilds the signs and input mode from preferences, and onPause
 * cancels or detaches the running tasks.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.BadgeUserTask;
import it.mimedex.iriday.BasePinActivity;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PinCoverImageTask;
import it.mimedex.iriday.mes.R;

public class PinKeypadDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    public static final int DEFAULT_STATE = 0;

    static {
        DebugLog.makeLogTag("PinKeypadFrgm");
    }

    /**
     * Read from the arguments in onCreate. In dialog mode the view comes from onCreateDialog, keys
     * use the white-border styles, hardware badge input stays off and the logo branch of
     * refreshInputMode is skipped.
     */
    public boolean isDialog = false;

    /**
     * Grid order: positions 0 to 8 are the digits 1 to 9, position 9 is the backspace mark '|' and
     * position 10 is 0.
     */
    public final String keySequence = "123456789|0";

    public final View[] keyViews = new View[keySequence.length()];

    public EditText badgeEditText;

    public boolean hardwareBadgeEnabled;

    /**
     * Derived in refreshInputMode from the badgeReadDelay preference while hardware badge input is
     * on.
     */
    public long badgeReadDelay;

    public LavoriActivity host;

    private static final String ARG_DIALOG = "isDialog";

    public BasePinActivity callback;

    public BadgeUserTask submitTask;

    public LinearLayout pinTextLayout;

    public ImageView logoView;

    public TextView timeText;

    public TextView dateText;

    public ImageView dateAlertIcon;

    public TextView[] pinSigns;

    public int enabledButtonColor;

    public int oddButtonColor;

    public DigitalClock loaderTask;

    public PinCoverImageTask pinCheckTask;

    public View progressLayout;

    /**
     * Cover state that onResume puts back on logoView; refreshInputMode clears it whenever PIN
     * entry is enabled.
     */
    public volatile PinCover pinState = new PinCover();

    /**
     * Set to null on every resume and rebuilt from the logo view's measured size.
     */
    public volatile PinValidator pinValidator;

    public boolean viewsCreated = false;

    /** The cover image was loaded once; later loads only replace it with a newer one. */
    public boolean coverLoaded;

    /**
     * Digits needed for a full PIN. Stays 0 until updatePinSigns reads the preference, unless
     * onCreate restored it.
     */
    public int pinLength = 0;

    public char[] pinBuffer = new char[0];

    /**
     * Digits entered so far; also the slot in pinBuffer and pinSigns that the next digit fills.
     */
    public int pinPressedCount = 0;

    public boolean keypadVisible;

    public final Handler handler = new Handler();

    /**
     * Shows the progress layout while keys are off. A key is enabled only when enabled is true and
     * TimeSync reports an ok status, and the date alert icon shows whenever that status is not ok.
     */
    public final void setKeysEnabled(boolean enabled) {
        if (viewsCreated) {
            progressLayout.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
            for (View keyView : keyViews) {
                keyView.setEnabled(enabled && TimeSync.isStatusOk());
            }
            if (dateAlertIcon != null) {
                dateAlertIcon.setVisibility(TimeSync.isStatusOk() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Called from onCreateDialog or onCreateView with the freshly inflated view. It sets
     * viewsCreated only as its last step.
     */
    public final void setupViews(LayoutInflater inflater, View view) {

        timeText = (TextView) view.findViewById(R.id.oraTV);
        dateText = (TextView) view.findViewById(R.id.dataTV);

        dateAlertIcon = (ImageView) view.findViewById(R.id.dataAlertIV);

        progressLayout = view.findViewById(R.id.progressbarLL);

        enabledButtonColor = ContextCompat.getColor(MyApplication.appContext, R.color.pin_button_enabled);
        oddButtonColor = ContextCompat.getColor(MyApplication.appContext, R.color.pin_odd_button_enabled);

        GridLayout grid = (GridLayout) view.findViewById(R.id.grid);
        grid.setColumnCount(3);

        String key;
        int len = keySequence.length();
        for (int i = 0; i < len; ++i) {

            TextView button;

            if (isDialog) {
                button = (TextView) inflater.inflate(R.layout.fragment_pin_button_pin_button_white_border, grid, false);
            } else {
                button = (TextView) inflater.inflate(R.layout.fragment_pin_button_pin_button, grid, false);
            }

            keyViews[i] = button;

            button.setId(i);

            button.setOnClickListener(this);
            button.setOnTouchListener(this);

            GridLayout.LayoutParams params = (GridLayout.LayoutParams) button.getLayoutParams();
            params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);

            // Position 10 is the 0 key; spanning two columns lets backspace plus a wide 0 fill the
            // last row.
            if (i == 10) {
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
            } else {
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
            }

            params.setGravity(-1);

            char c = keySequence.charAt(i);

            // onClick uses this Character tag both to detect backspace and to store the digit.
            button.setTag(c);
            key = keySequence.substring(i, i + 1);
            // '|' is the backspace key
            if (!"|".equals(key)) {
                button.setText(key);
            } else {

                int width = (int) getResources().getDimension(R.dimen.pin_keypad_button_width);

                Drawable d = getResources().getDrawable(R.drawable.ic_backspace_pin);
                // The icon is half the button width and the left padding a quarter, so a width of
                // 80 gives a 40 by 40 icon with padding of 20.
                int iconSize = (int) (width * .5);

                d.setBounds(0, 0, iconSize, iconSize);
                button.setCompoundDrawables(d, null, null, null);

                button.setPadding(width / 4, 0, 0, 0);
            }

            // Odd positions 1, 3, 5, 7 and 9 (keys 2, 4, 6, 8 and backspace) get the alternate
            // background.
            if (i % 2 > 0) {
                int drawableId;
                if (isDialog) {
                    drawableId = R.drawable.pin_keypad_button_white_border_odd;
                } else {
                    drawableId = R.drawable.pin_keypad_button_odd;
                }
                button.setBackgroundResource(drawableId);
            }
            grid.addView(button, params);
        }

        pinTextLayout = (LinearLayout) view.findViewById(R.id.pinTextLL);
        logoView = (ImageView) view.findViewById(R.id.logoView);
        badgeEditText = (EditText) view.findViewById(R.id.badgeET);

        // Always false in dialog mode. refreshInputMode compares the current preference against
        // this value to detect a change.
        hardwareBadgeEnabled = !isDialog && MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getBoolean("mesEnableBadgeHardware", false);

        badgeEditText.setOnFocusChangeListener(new ViewFocusListener(this, 1));
        badgeEditText.addTextChangedListener(new MultiTextWatcher(this, 5));

        viewsCreated = true;
    }

    /**
     * Re-reads the badge preference. Window flags, badge field visibility and focus are reapplied
     * only if that preference changed or force is true. Outside dialog mode, it then switches
     * between PIN signs and the logo according to mesEnablePin.
     */
    public final void refreshInputMode(boolean force) {

        if (viewsCreated) {

            final boolean badgeHardwareEnabled = !isDialog && MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getBoolean("mesEnableBadgeHardware", false);

            if (hardwareBadgeEnabled != badgeHardwareEnabled || force) {

                hardwareBadgeEnabled = badgeHardwareEnabled;

                Activity activity = getActivity();

                if (activity != null) {
                    // FLAG_ALT_FOCUSABLE_IM is set only while hardware badge input is on, so the
                    // window does not interact with the input method; onPause clears it again.
                    if (!badgeHardwareEnabled) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    } else {
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                }

                badgeEditText.setVisibility(hardwareBadgeEnabled ? View.VISIBLE : View.GONE);
                if (hardwareBadgeEnabled) {
                    final int delay = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getInt("badgeReadDelay", 3);
                    // The default of 3 gives 3 * 50 + 150 = 300; a preference of 0 gives 150.
                    badgeReadDelay = delay * 50 + 150;
                    badgeEditText.requestFocus();
                }
            }

            if (!isDialog) {

                boolean enabled = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getBoolean("mesEnablePin", true);

                // With PIN entry on, the signs are shown and the stored cover is cleared so that
                // onResume does not restore an old logo.
                if (enabled) {
                    logoView.setVisibility(View.GONE);
                    pinTextLayout.setVisibility(View.VISIBLE);
                    pinState.bitmap = null;
                    pinState.stateId = 0L;
                    pinState.useDefaultLogo = false;
                    return;
                }

                logoView.setVisibility(View.VISIBLE);
                final int orientation = getResources().getConfiguration().orientation;

                // In portrait the sign row is INVISIBLE and keeps its space; in other orientations
                // it is GONE.
                pinTextLayout.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.INVISIBLE : View.GONE);

                // After each resume pinValidator is null. Its creation is posted to logoView so it
                // runs after layout, once width and height have been measured.
                if (pinValidator == null) {
                    logoView.post(() -> {
                        pinValidator = new PinValidator(logoView.getWidth(), logoView.getHeight());
                        startBadgeReader();
                    });
                    return;
                }
                startBadgeReader();
            }
        }
    }

    /**
     * Reads the pinLenght preference, falling back to 2 when it is missing or not positive, then
     * rebuilds one sign view per digit.
     */
    public final void updatePinSigns() {
        int oldPinLength = pinLength;

        SharedPreferences settingPrefs = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
        pinLength = settingPrefs.getInt("pinLenght", 2);
        if (pinLength <= 0) {
            pinLength = 2;
        }

        // The buffer is replaced only when the length changes, so a partial entry restored in
        // onCreate survives. A saved length of 4 with preference 4 keeps the digits; preference 5
        // starts over at 0.
        if (pinLength != oldPinLength) {
            pinBuffer = new char[pinLength];
            pinPressedCount = 0;
        }

        if (pinTextLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(pinTextLayout.getContext());
            pinTextLayout.removeAllViews();
            pinSigns = new TextView[pinLength];
            for (int i = 0; i < pinLength; i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.fragment_pin_textview_pin_sign, pinTextLayout, false);
                // Already entered slots get the same alternation as onClick: odd indexes use
                // enabledButtonColor, even ones use oddButtonColor.
                if (i < pinPressedCount) {
                    textView.setBackgroundColor(i % 2 > 0 ? enabledButtonColor : oddButtonColor);
                }
                pinTextLayout.addView(textView);
                pinSigns[i] = textView;
            }
        }
    }

    /**
     * Starts a PinCoverImageTask only while resumed, with PIN entry off and a validator built. The
     * serial executor runs it after other tasks queued there.
     */
    public final void startBadgeReader() {
        if (isResumed()) {
            if (!MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getBoolean("mesEnablePin", true) && pinValidator != null) {
                pinCheckTask = new PinCoverImageTask(this);
                pinCheckTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Stores the activity under each type it matches. Either field may stay null, and onClick
     * checks both.
     */
    @Override
    public final void onAttach(Activity activity) {

        super.onAttach(activity);

        if (activity instanceof BasePinActivity) {
            callback = (BasePinActivity)activity;
        }

        if (activity instanceof LavoriActivity) {
            host = (LavoriActivity) activity;
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (host != null) {
            host.actionButton.setEnabled(true);
        }
        super.onCancel(dialog);
    }

    /**
     * Backspace greys the last sign and decrements the count; at 0 it does nothing. The old char
     * stays in pinBuffer until it is overwritten. Any other key stores its character and colours
     * its sign. With pinLength 2, pressing 1 and then 2 submits "12".
     */
    @Override
    public final void onClick(View v) {
        final Object tag = v.getTag();
        if (tag != null) {

            final int grayColor = ContextCompat.getColor(MyApplication.appContext, R.color.skeda_grigio);
            if (tag.toString().equals("|")) {
                if (pinPressedCount > 0) {
                    pinSigns[pinPressedCount - 1].setBackgroundColor(grayColor);
                    --pinPressedCount;
                }
            } else {
                ++pinPressedCount;
                pinSigns[pinPressedCount - 1].setBackgroundColor((pinPressedCount - 1) % 2 > 0 ? enabledButtonColor : oddButtonColor);
                pinBuffer[pinPressedCount - 1] = (Character) tag;

                // On the last digit the keys are disabled and pin is copied before the buffer,
                // count and signs are reset, so the next press starts a new PIN.
                if (pinPressedCount == pinLength) {

                    setKeysEnabled(false);

                    final String pin = new String(pinBuffer);

                    pinPressedCount = 0;

                    final int defaultColor = ContextCompat.getColor(MyApplication.appContext, R.color.skeda_grigio);
                    pinBuffer = new char[pinLength];
                    if (pinSigns != null) {
                        for (TextView textView : pinSigns) {
                            textView.setBackgroundColor(defaultColor);
                        }
                    }

                    if (callback != null) {
                        callback.startPinValidation(pin, true);
                    }

                    if (host != null) {
                        // A pending earlier submit is cancelled without interruption, so only the
                        // newest BadgeUserTask is kept.
                        if (submitTask != null) {
                            submitTask.cancel(false);
                        }
                        submitTask = new BadgeUserTask(this);
                        submitTask.execute(pin);
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isDialog = getArguments().getBoolean(ARG_DIALOG, false);
        }

        // Restores the partial entry saved under the same keys in onSaveInstanceState.
        if (savedInstanceState != null) {
            pinLength = savedInstanceState.getInt("pinLenght");
            pinBuffer = savedInstanceState.getCharArray("pin");
            pinPressedCount = savedInstanceState.getInt("pinNumPressed");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),  R.style.DialogFragmentThemeTransparent);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_pin_keypad, null);

        setupViews(inflater, view);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In dialog mode the content comes from onCreateDialog, so only the default view is
        // returned here.
        if (isDialog) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        getActivity().setTitle(R.string.label_activity_pin);

        View view = inflater.inflate(R.layout.fragment_pin_keypad, container, false);

        setupViews(inflater, view);

        return view;
    }

    /**
     * Drops the activity references so that no result reaches a detached activity.
     */
    @Override
    public final void onDetach() {
        callback = null;
        host = null;
        super.onDetach();
    }

    /**
     * Undoes what resume started: clears the input-method flag, cancels the submit and cover tasks
     * without interrupting them, detaches the clock and removes pending handler work.
     */
    @Override
    public final void onPause() {

        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        if (submitTask != null) {
            submitTask.cancel(false);
        }

        if (loaderTask != null) {
            loaderTask.detached = true;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (pinCheckTask != null) {
            pinCheckTask.cancel(false);
        }

        super.onPause();
    }

    @Override
    public final void onResume() {

        super.onResume();

        if (pinState.useDefaultLogo) {
            logoView.setImageResource(R.drawable.pin_keypad_logo_iride_progetti);
        } else {
            if (pinState.bitmap != null) {
                logoView.setImageBitmap(pinState.bitmap);
            }
        }

        pinValidator = null;

        if (timeText != null) {
            // The old DigitalClock is detached before a new one starts, so only one updates the
            // time and date views.
            if (loaderTask != null) {
                loaderTask.detached = true;
            }
            loaderTask = new DigitalClock(timeText, dateText);
            loaderTask.start();
        }

        updatePinSigns();
        // Forced because onPause cleared the window flag, which must be set again even if the
        // preference did not change.
        refreshInputMode(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("pinLenght", pinLength);
        outState.putCharArray("pin", pinBuffer);
        outState.putInt("pinNumPressed", pinPressedCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // Marks the key pressed on touch down, and returning false lets onClick still receive the
        // click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
        }

        return false;
    }
}
