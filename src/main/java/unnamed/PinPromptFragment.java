/*
 * Shows the screen after a PIN login and keeps it in step with controller.session: the user's name
 * and photo, the check-in and check-out buttons with a running clock, a grid of up to four
 * main-menu buttons, a right-hand small button, an open user menu dialog and the expertise-area
 * row. onCreate reads the attendance mode from the arguments. onCreateView then binds views into
 * fields inherited from the base fragment, choosing which views to bind from photoMode and the
 * attendance mode. refreshState reads those fields, so it must not run before both. Every refresh
 * throws away the menu buttons and rebuilds them from the session.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.mes.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class PinPromptFragment extends it.mimedex.iriday.PinPromptFragment {
    /**
     * Read from the "mesAttendanceMode" argument in onCreate; the argument must be present,
     * because onCreateView and refreshState call into this object without a null check.
     */
    public CompanyConfig attendanceMode;

    public LinearLayout menuLayout;
    /**
     * Wraps the right-hand small button: secondValue is the button, thirdValue its icon, and
     * firstValue the menu item it currently stands for.
     */
    public MultiTypeHolder rightSmallButtonHolder;
    public View expertiseArea;
    public View expertiseSeparator;
    public TextView expertiseValue;

    /**
     * Shared by every grid button and by the right-hand small button; the expertise value uses a
     * second router built with 0.
     */
    public final OnClickRouter clickListener = new OnClickRouter(this, 1);

    /**
     * Holders for the grid buttons currently shown; cleared and refilled on each refresh.
     */
    public final ArrayList menuButtonHolders = new ArrayList();

    @Override
    public final void refreshState() {
        loadingLayout.setVisibility(controller.loading? View.VISIBLE: View.GONE);
        if (controller.session.user != null) {
            titleText.setText(controller.session.user.firstName);
            subtitleText.setText(controller.session.user.lastName);
            // Photo views are bound in onCreateView only when photoMode is not 0, so they are
            // updated only under the same condition.
            if (photoMode != 0) {
                it.mimedex.iriday.UserPhotoHelper.setPhoto(userPhotoThumb, userPhotoView, controller.session.user.photo, controller.session.user.photoState);
            }
        }
        if (controller.session.user != null) {
            // The check-in and check-out views exist only when attendance registration is on,
            // because onCreateView binds them only in that case.
            if (attendanceMode.isWithAttendanceRegistration()) {
                // The check-in button is disabled once the user is checked in; the check-out
                // button below is enabled only then, so exactly one of the two is usable.
                photoContainer.setEnabled(!controller.session.user.checkedIn);
                photoView.setEnabled(!controller.session.user.checkedIn);
                nameText.setEnabled(!controller.session.user.checkedIn);
                roleText.setEnabled(!controller.session.user.checkedIn);
                if(controller.session.user.checkedIn) {
                    DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(controller.session.user.checkInTime);
                    // When checked in, the check-in button shows the check-in moment: a relative
                    // date in nameText and a medium-style time in roleText.
                    nameText.setText(DateTimeFormatUtil.formatRelativeDate(2, controller.session.user.checkInTime));
                    roleText.setText(dateFormat.format(calendar.getTime()));
                } else {
                    nameText.setText(R.string.pin_prompt_fragment_button_ingresso);
                }

                detailsContainer.setEnabled(controller.session.user.checkedIn);
                detailsImage.setEnabled(controller.session.user.checkedIn);
                detailsText.setEnabled(controller.session.user.checkedIn);
                detailsLabel.setEnabled(controller.session.user.checkedIn);
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // when the state flips.
                detailsLabel.setVisibility(controller.session.user.checkedIn? View.VISIBLE: View.INVISIBLE);
                // The clock runs in the check-out label while checked in, and in the check-in time
                // field otherwise.
                TextView stateClock = controller.session.user.checkedIn? detailsLabel: roleText;
                if (stateClock != null) {
                    if (activityState != null) {
                        // The old clock is flagged stopped before its only reference here is
                        // replaced by the new one.
                        activityState.stopped = true;
                    }
                    activityState = new DigitalClock(stateClock, null);
                    activityState.start();
                }
            }
            ArrayList menuItemsList = new ArrayList(controller.session.menuConfig.mainMenuItems);
            // A count of 1 or 3 gets ANNULLA appended to even out the two-column grid (1 becomes
            // 2, 3 becomes 4). For any other count, cancel stays outside the grid. The add writes
            // into a copy, so the session's list keeps its count for the next refresh.
            boolean buttonsContainerGone = !(menuItemsList.size() == 1 || menuItemsList.size() == 3);
            if(!buttonsContainerGone) {
                menuItemsList.add(MainMenuItem.ANNULLA);
            }
            // The grid is rebuilt from nothing on every refresh, so repeated calls never duplicate
            // buttons.
            menuButtonHolders.clear();
            menuLayout.removeAllViews();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The menu is usable unless the company requires attendance and the user has not
            // checked in.
            boolean enabled = !attendanceMode.isWithAttendanceConstraint() || controller.session.user.checkedIn;
            if (menuItemsList.size() == 0) {
                menuLayout.setVisibility(View.GONE);
            } else {
                LinearLayout rowLayout = null;
                // At most four items are shown, two per row: a new row starts at indices 0 and 2.
                // For example, three items plus ANNULLA fill two rows of two, and with five items
                // the fifth is dropped.
                for(int i = 0, n = Math.min(menuItemsList.size(), 4); i < n; i++) {
                    MainMenuItem menuItem = (MainMenuItem)menuItemsList.get(i);
                    View view = inflater.inflate(R.layout.fragment_pin_prompt_main_menu_button, menuLayout, false);
                    view.setOnClickListener(clickListener);
                    MultiTypeHolder viewHolder = new MultiTypeHolder(menuItem, view);
                    // A button is disabled only when the menu is unusable and the item is not
                    // ANNULLA and, unless IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED is set,
                    // is not REPORTS. For example, REPORTS stays active before check-in when that
                    // flag is true.
                    boolean buttonEnabled = !enabled && viewHolder.firstValue != MainMenuItem.ANNULLA && (!MainMenuItem.IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED || viewHolder.firstValue != MainMenuItem.REPORTS)? false: true;
                    view.setEnabled(buttonEnabled);
                    // Icon and label can be missing from a holder, so each is enabled only if
                    // present.
                    if (viewHolder.thirdValue != null) {
                        ((ImageView) viewHolder.thirdValue).setEnabled(buttonEnabled);
                    }
                    if (viewHolder.fourthValue != null) {
                        ((TextView) viewHolder.fourthValue).setEnabled(buttonEnabled);
                    }
                    menuButtonHolders.add(viewHolder);
                    if(i % 2 == 0) {
                        rowLayout = new LinearLayout(menuLayout.getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        menuLayout.addView(rowLayout, params);
                    }
                    rowLayout.addView(view);
                }
                menuLayout.setVisibility(View.VISIBLE);
            }
            if(controller.session.menuConfig.moreMenuItems.size() > 0) {
                // Equals enabled, except when the menu is unusable but the flag is set and the
                // extra items include REPORTS; then the MORE button stays usable.
                boolean observabilityEnabled = enabled || !MainMenuItem.IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED || !controller.session.menuConfig.moreMenuItems.contains(MainMenuItem.REPORTS)? enabled: true;
                ((View) rightSmallButtonHolder.secondValue).setVisibility(View.VISIBLE);
                ((ImageView) rightSmallButtonHolder.thirdValue).setImageResource(R.drawable.ic_pin_prompt_more_horiz);
                rightSmallButtonHolder.firstValue = MainMenuItem.MORE;
                ((View) rightSmallButtonHolder.secondValue).setTag(rightSmallButtonHolder.firstValue);
                ((View) rightSmallButtonHolder.secondValue).setEnabled(observabilityEnabled);
                if (rightSmallButtonHolder.thirdValue != null) {
                    ((ImageView) rightSmallButtonHolder.thirdValue).setEnabled(observabilityEnabled);
                }
                if (rightSmallButtonHolder.fourthValue != null) {
                    ((TextView) rightSmallButtonHolder.fourthValue).setEnabled(observabilityEnabled);
                }
                // The cancel action appears in exactly one place. If it was appended to the grid,
                // it lives there. Otherwise it is the standalone cancel button when MORE takes the
                // small button, or the small button itself in the else branch.
                buttonsContainer.setVisibility(buttonsContainerGone? View.VISIBLE: View.GONE);
            } else {
                buttonsContainer.setVisibility(View.GONE);
                if(buttonsContainerGone) {
                    ((View) rightSmallButtonHolder.secondValue).setVisibility(View.VISIBLE);
                    ((ImageView) rightSmallButtonHolder.thirdValue).setImageResource(R.drawable.ic_button_annulla);
                    rightSmallButtonHolder.firstValue = MainMenuItem.ANNULLA;
                    ((View) rightSmallButtonHolder.secondValue).setTag(rightSmallButtonHolder.firstValue);
                } else {
                    ((View) rightSmallButtonHolder.secondValue).setVisibility(View.GONE);
                }
            }
            PinActivity activity = (PinActivity)getActivity();
            if(activity != null) {
                UserMenuDialogFragment userMenuDialog = activity.userMenuDialog;
                if(userMenuDialog != null) {
                    // Recomputed from the activity's own controller and company attendance mode,
                    // not from this fragment's attendanceMode, and applied to an open dialog with
                    // the same per-item rule as the grid.
                    enabled = !((CompanyConfig)activity.controller.session.company.attendanceMode).isWithAttendanceConstraint() || activity.controller.session.user.checkedIn;
                    if(userMenuDialog.shown) {
                        userMenuDialog.itemsEnabled = enabled;
                        ArrayList items = userMenuDialog.items;
                        for(int i = 0, n = items.size(); i < n; i++) {
                            UserMenuItemViews itemViews = (UserMenuItemViews)items.get(i);
                            boolean itemEnabled = !enabled && itemViews.item != MainMenuItem.ANNULLA && (!MainMenuItem.IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED || itemViews.item != MainMenuItem.REPORTS)? false: true;
                            itemViews.button.setEnabled(itemEnabled);
                            itemViews.icon.setEnabled(itemEnabled);
                            itemViews.label.setEnabled(itemEnabled);
                        }
                    }
                }
            }

            FormState2 formState = controller.session.menuConfig.expertiseAreaState;
            // The expertise row is shown only when formState.secondary holds at least one entry.
            if(((HashSet) formState.secondary).size() > 0) {
                ExpertiseArea configCommessa = (ExpertiseArea) formState.source;
                if(configCommessa != null) {
                    expertiseValue.setText(configCommessa.name);
                    // The name uses grigio_material_850 when formState is dirty and grigio
                    // otherwise; with no selected area, dashes are shown in grigio.
                    expertiseValue.setTextColor(formState.dirty ? ContextCompat.getColor(MyApplication.appContext, R.color.grigio_material_850) : ContextCompat.getColor(MyApplication.appContext, R.color.grigio));
                } else {
                    expertiseValue.setText("-------");
                    expertiseValue.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.grigio));
                }
                expertiseArea.setVisibility(View.VISIBLE);
            } else {
                expertiseArea.setVisibility(View.GONE);
            }

            // The separator is optional in the layout and is shown only when both the expertise
            // row and the attendance section are visible.
            if(expertiseSeparator != null) {
                expertiseSeparator.setVisibility(((HashSet) formState.secondary).size() > 0 && attendanceMode.isWithAttendanceRegistration()? View.VISIBLE: View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializable returns null when the key is absent; see the attendanceMode field for
        // the consequence.
        attendanceMode = (CompanyConfig)getArguments().getSerializable("mesAttendanceMode");
        getActivity().setTitle(R.string.label_activity_pin_logged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin_prompt, container, false);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.progressbarLL);
        // photoMode 0 uses the no-photo identity block; any other value uses the photo block and
        // also binds the photo image views.
        if (photoMode == 0) {
            rootView.findViewById(R.id.userIdentityPhotoLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.userIdentityNoPhotoLayout).setVisibility(View.VISIBLE);
            titleText = (TextView) rootView.findViewById(R.id.nomeUtenteNoPhotoTV);
            subtitleText = (TextView) rootView.findViewById(R.id.cognomeUtenteNoPhotoTV);
        } else {
            rootView.findViewById(R.id.userIdentityPhotoLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.userIdentityNoPhotoLayout).setVisibility(View.GONE);
            titleText = (TextView) rootView.findViewById(R.id.nomeUtenteTV);
            subtitleText = (TextView) rootView.findViewById(R.id.cognomeUtenteTV);
            userPhotoThumb = (ImageView) rootView.findViewById(R.id.fotoImageView);
            userPhotoView = (ImageView) rootView.findViewById(R.id.fotoStateIV);
            boolean cambiaFoto;
            // Only photoMode 2 can show the change-photo button, and only if a front or back
            // camera id was stored. For example, front -1 and back 0 shows it, while -1 for both
            // hides it.
            if (photoMode == 2) {
                SharedPreferences cameraPrefs = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);
                int front = cameraPrefs.getInt("frontCameraId", -1);
                int back = cameraPrefs.getInt("backCameraId", -1);
                cambiaFoto = front != -1 || back != -1;
            } else {
                cambiaFoto = false;
            }
            View cambiaFotoButton = rootView.findViewById(R.id.cambiaFotoButton);
            if (cambiaFoto) {
                cambiaFotoButton.setVisibility(View.VISIBLE);
                cambiaFotoButton.setOnClickListener(this);
            } else {
                cambiaFotoButton.setVisibility(View.GONE);
            }
        }
        // Without attendance registration, none of the check-in or check-out fields are bound, the
        // section is hidden, and the optional bottom separator is made INVISIBLE.
        if(attendanceMode.isWithAttendanceRegistration()) {
            photoContainer = rootView.findViewById(R.id.loginButton);
            photoContainer.setOnClickListener(this);
            photoView = (ImageView) rootView.findViewById(R.id.loginButtonIV);
            nameText = rootView.findViewById(R.id.loginButtonTV);
            roleText = rootView.findViewById(R.id.loginButtonTimeTV);
            detailsContainer = rootView.findViewById(R.id.logoutButton);
            detailsContainer.setOnClickListener(this);
            detailsImage = (ImageView) rootView.findViewById(R.id.logoutButtonIV);
            detailsText = rootView.findViewById(R.id.logoutButtonTV);
            detailsLabel = rootView.findViewById(R.id.logoutButtonTimeTV);
        } else {
            rootView.findViewById(R.id.attendanceSection).setVisibility(View.GONE);
            View attendanceSectionSeparatorViewBottom = rootView.findViewById(R.id.attendanceSectionSeparatorViewBottom);
            if(attendanceSectionSeparatorViewBottom != null) {
                attendanceSectionSeparatorViewBottom.setVisibility(View.INVISIBLE);
            }
        }
        menuLayout = (LinearLayout)rootView.findViewById(R.id.menuLL);
        buttonsContainer = rootView.findViewById(R.id.annullaButton);
        // The standalone cancel button and the photo-related buttons go to this fragment's own
        // onClick, while the grid and the small button go through clickListener.
        buttonsContainer.setOnClickListener(this);
        View rightSmallButton = rootView.findViewById(R.id.rightSmallButton);
        rightSmallButton.setOnClickListener(clickListener);
        ImageView rightSmallButtonIcon = (ImageView)rootView.findViewById(R.id.rightSmallButtonIconIV);
        rightSmallButtonHolder = new MultiTypeHolder(rightSmallButton, rightSmallButtonIcon);
        expertiseArea = rootView.findViewById(R.id.expertiseAreaLayout);
        expertiseSeparator = rootView.findViewById(R.id.expertiseAreaSeparatorViewBottom);
        expertiseValue = rootView.findViewById(R.id.expertiseAreaValueTV);
        expertiseValue.setOnClickListener(new OnClickRouter(this, 0));
        return rootView;
    }
}
