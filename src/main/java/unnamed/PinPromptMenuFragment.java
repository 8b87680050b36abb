/*
 * Builds and refreshes the menu screen shown after a PIN is accepted in a PinActivity.
 * onCreateView inflates the layout and picks the photo or text-only identity block, the attendance
 * buttons and the small right button, based on the inherited usersPhotoMode and on the
 * attendanceMode read in onCreate. updatePinPrompt then reads pinController.pinState to fill in
 * the name, photo and attendance times, a grid of up to four menu buttons in rows of two, the
 * extra-actions button, the open user menu's item states and the expertise line. Menu taps go
 * through clickListener, which passes the tapped view's MainMenuItem tag to PinActivity.onResult;
 * the other buttons use the fragment itself as their listener.
 */
package unnamed;

import androidx.core.widget.ImageViewCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PhotoBinder;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.Settings;
import it.mimedex.iriday.ExpertiseAreaDialogFragment;
import it.mimedex.iriday.mes.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class PinPromptMenuFragment extends it.mimedex.iriday.PinPromptFragment {

	/**
	 * The action comes only from the view's tag, so every view using this listener must carry its
	 * MainMenuItem as a tag. The right small button's tag is null until updatePinPrompt sets it to
	 * MORE or ANNULLA.
	 */
	public final View.OnClickListener clickListener = v -> ((PinActivity) getActivity()).onResult((MainMenuItem) v.getTag(), false);

	public Settings.AttendanceMode attendanceMode;
	public LinearLayout menuContainer;
	/**
	 * Cleared and refilled on each updatePinPrompt call, with one entry per inflated grid button
	 * in the order the buttons were added.
	 */
	public final ArrayList<PinController.MenuButton> menuButtons = new ArrayList<PinController.MenuButton>();
	/**
	 * Its action and tag switch between MORE and ANNULLA on each update, while its label stays
	 * null.
	 */
	public PinController.MenuButton rightSmallButtonHolder;
	public View expertiseLayout;
	public View expertiseSeparatorView;
	public TextView expertiseValueView;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// A fragment created without arguments, or without the mesAttendanceMode entry, fails here
		// or at the first attendanceMode call in onCreateView.
		attendanceMode = (Settings.AttendanceMode) args.getSerializable("mesAttendanceMode");
		getActivity().setTitle(R.string.label_activity_pin_logged);
	}

	@SuppressWarnings("boxing")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pin_prompt, container, false);

		progressLayout = (LinearLayout) v.findViewById(R.id.progressbarLL);

		// usersPhotoMode 0 shows the text-only identity block. Any other value shows the photo
		// block, and only mode 2 can offer the photo change button.
		if (usersPhotoMode == 0) {
			v.findViewById(R.id.userIdentityPhotoLayout).setVisibility(View.GONE);
			v.findViewById(R.id.userIdentityNoPhotoLayout).setVisibility(View.VISIBLE);
			titleText = (TextView) v.findViewById(R.id.nomeUtenteNoPhotoTV);
			subtitleText = (TextView) v.findViewById(R.id.cognomeUtenteNoPhotoTV);
		}
		else {
			v.findViewById(R.id.userIdentityPhotoLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.userIdentityNoPhotoLayout).setVisibility(View.GONE);
			titleText = (TextView) v.findViewById(R.id.nomeUtenteTV);
			subtitleText = (TextView) v.findViewById(R.id.cognomeUtenteTV);

			userPhotoThumbView = (ImageView) v.findViewById(R.id.fotoImageView);
			userPhotoView = (ImageView) v.findViewById(R.id.fotoStateIV);

			// il cambio foto e' possibile solo in modalita' 2 e con almeno una fotocamera configurata
			final boolean haSensoreFotografico;
			if (usersPhotoMode == 2) {
				// -1 is the default for a missing key, so the button appears only if a front or
				// back camera id was saved. For example, with frontCameraId absent and
				// backCameraId 0, the button is shown.
				final SharedPreferences cameraPrefs = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);
				haSensoreFotografico =
						cameraPrefs.getInt("frontCameraId", -1) != -1
								||
								cameraPrefs.getInt("backCameraId", -1) != -1;
			} else {
				haSensoreFotografico = false;
			}


			View cambiaFotoButton = v.findViewById(R.id.cambiaFotoButton);
			if (haSensoreFotografico) {
				cambiaFotoButton.setVisibility(View.VISIBLE);
				cambiaFotoButton.setOnClickListener(this);
			}				
			else {
				cambiaFotoButton.setVisibility(View.GONE);
			}
		}

		// The attendance views are looked up only in registration mode, and updatePinPrompt
		// touches them only behind the same check.
		if (attendanceMode.isWithAttendanceRegistration()) {
			loginPanel = v.findViewById(R.id.loginButton);
			loginPanel.setOnClickListener(this);
			loginIcon = (ImageView) v.findViewById(R.id.loginButtonIV);
			loginLabel = (TextView) v.findViewById(R.id.loginButtonTV);
			logoutLabel = (TextView) v.findViewById(R.id.loginButtonTimeTV);

			logoutPanel = v.findViewById(R.id.logoutButton);
			logoutPanel.setOnClickListener(this);
			logoutIcon = (ImageView) v.findViewById(R.id.logoutButtonIV);
			// cambiaFotoLabel and annullaLabel point to the logout button's two text views here.
			cambiaFotoLabel = (TextView) v.findViewById(R.id.logoutButtonTV);
			annullaLabel = (TextView) v.findViewById(R.id.logoutButtonTimeTV);
		}
		else {
			v.findViewById(R.id.attendanceSection).setVisibility(View.GONE);
			final View separator = v.findViewById(R.id.attendanceSectionSeparatorViewBottom);
			// This lookup is checked for null before use, unlike the other lookups in this method.
			if (separator != null) {
				separator.setVisibility(View.INVISIBLE);
			}
		}

		menuContainer = (LinearLayout) v.findViewById(R.id.menuLL);

		annullaPanel = v.findViewById(R.id.annullaButton);
		annullaPanel.setOnClickListener(this);
		
		View rightSmallButtonContainerView = v.findViewById(R.id.rightSmallButton);
		rightSmallButtonContainerView.setOnClickListener(clickListener);
		View rightSmallButtonIconView = v.findViewById(R.id.rightSmallButtonIconIV);

		// The button starts with no action and a null tag, so a tap before the first
		// updatePinPrompt hands null to onResult.
		rightSmallButtonHolder = new PinController.MenuButton();
		rightSmallButtonHolder.action = null;
		rightSmallButtonHolder.container = rightSmallButtonContainerView;
		rightSmallButtonContainerView.setTag(null);
		rightSmallButtonHolder.icon = (ImageView) rightSmallButtonIconView;
		rightSmallButtonHolder.label = null;

		expertiseLayout = v.findViewById(R.id.expertiseAreaLayout);
		expertiseSeparatorView = v.findViewById(R.id.expertiseAreaSeparatorViewBottom);
		expertiseValueView = (TextView) v.findViewById(R.id.expertiseAreaValueTV);
		// Tapping the area opens the choice of the user's expertise areas.
		expertiseValueView.setOnClickListener(view -> {
			// If the fragment is detached and getActivity returns null, the tap does nothing.
			// Otherwise the activity's expertiseAreaDialog field keeps a reference to the dialog
			// shown.
			PinActivity activity = (PinActivity) getActivity();
			if (activity != null) {
				ExpertiseAreaDialogFragment dialogFragment = new ExpertiseAreaDialogFragment();
				dialogFragment.show(activity.getFragmentManager(), "ExpertiseAreaSelectDialogFragment");
				activity.expertiseAreaDialog = dialogFragment;
			}
		});

		return v;
	}

	@Override
	public final void updatePinPrompt() {
		progressLayout.setVisibility(!pinController.visible ? View.GONE : View.VISIBLE);

		if (pinController.pinState.attendanceStatus != null) {

			titleText.setText(pinController.pinState.attendanceStatus.name);
			subtitleText.setText(pinController.pinState.attendanceStatus.surname);

			if (usersPhotoMode != 0) {
				PhotoBinder.bind(userPhotoThumbView, userPhotoView, pinController.pinState.attendanceStatus.photo, pinController.pinState.attendanceStatus.photoType);
			}

		}

		// Everything below needs attendanceStatus; when it is null, the attendance, menu and
		// expertise views keep whatever state they had before.
		if (pinController.pinState.attendanceStatus != null) {

			if (attendanceMode.isWithAttendanceRegistration()) {
				// The two panels mirror each other. Before recording, login is enabled and logout
				// is disabled with its time label invisible; after recording, it is the other way
				// round.
				final boolean isAttendanceEnabled = !pinController.pinState.attendanceStatus.recorded;

				loginPanel.setEnabled(isAttendanceEnabled);
				loginIcon.setEnabled(isAttendanceEnabled);
				loginLabel.setEnabled(isAttendanceEnabled);
				logoutLabel.setEnabled(isAttendanceEnabled);

				if (pinController.pinState.attendanceStatus.recorded) {
					//Formatter per l'orario in formato medio
					final DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

					//Ottengo la data
					final Calendar attendedTime = Calendar.getInstance();
					// recordedAt is unboxed here and in the next call, so it must be non-null
					// whenever recorded is true.
					attendedTime.setTimeInMillis(pinController.pinState.attendanceStatus.recordedAt);

					// The login button shows the relative date from DateTimeFormatUtil, and the
					// label beneath it shows the clock time in medium style for the default
					// locale.
					loginLabel.setText(DateTimeFormatUtil.formatRelativeDate(2, pinController.pinState.attendanceStatus.recordedAt.longValue()));
					logoutLabel.setText(df.format(attendedTime.getTime()));
				}
				else {
					loginLabel.setText(R.string.pin_prompt_fragment_button_ingresso);
				}

				logoutPanel.setEnabled(pinController.pinState.attendanceStatus.recorded);
				logoutIcon.setEnabled(pinController.pinState.attendanceStatus.recorded);
				cambiaFotoLabel.setEnabled(pinController.pinState.attendanceStatus.recorded);
				annullaLabel.setEnabled(pinController.pinState.attendanceStatus.recorded);
				annullaLabel.setVisibility(pinController.pinState.attendanceStatus.recorded ? View.VISIBLE : View.INVISIBLE);

				// The clock goes on annullaLabel once attendance is recorded, and on logoutLabel
				// before. Each update creates a new DigitalClock, so the previous one is flagged
				// detached before the new one starts.
				final TextView blinkTextView = pinController.pinState.attendanceStatus.recorded ? annullaLabel : logoutLabel;
				if (null != blinkTextView) {
					if (null != pauseState) {
						pauseState.detached = true;
					}
					pauseState = new DigitalClock(blinkTextView, null);

					pauseState.start();
				}
			}

			ArrayList<MainMenuItem> menuItems = new ArrayList<MainMenuItem>(pinController.pinState.menuData.availableActions);
			// con 1 o 3 azioni il pulsante annulla completa l'ultima riga del menu
			final boolean rightSmallButtonAnnullaVisible;
			final int numButtons = menuItems.size();
			// Tracing the sizes: 1 action plus ANNULLA fills one row of two, and 3 plus ANNULLA
			// fills two rows. With 2 or 4 actions nothing is added, and ANNULLA goes to the small
			// right button or annullaPanel. With 0 the grid is hidden. With 5 or more only the
			// first four are shown.
			if (numButtons != 1 && numButtons != 3) {
				rightSmallButtonAnnullaVisible = true;
			}
			else {
				// This appends to a copy, so menuData keeps its own count for the next update.
				menuItems.add(MainMenuItem.ANNULLA);
				rightSmallButtonAnnullaVisible = false;
			}

			menuButtons.clear();
			menuContainer.removeAllViews();
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// In constraint mode the grid stays disabled until attendance is recorded. ANNULLA is
			// always enabled, and REPORTS is enabled when
			// IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED is set.
			boolean menuEnabled = !attendanceMode.isWithAttendanceConstraint() || pinController.pinState.attendanceStatus.recorded;
			if (menuItems.size() == 0) {
				menuContainer.setVisibility(View.GONE);
			} else {
				LinearLayout currentRow = null;
				int numMenuItems = 0;
				final int maxNumMenuItems = 4;
				// i and numMenuItems advance together, so i % 2 matches the button's position.
				// Indexes 0 and 1 share the first row, and 2 and 3 the second. The loop stops
				// after four buttons.
				for (
						int i = 0;
						i < menuItems.size() && numMenuItems < maxNumMenuItems;
						i++) {

					final MainMenuItem action = menuItems.get(i);
					View buttonContainerView = inflater.inflate(R.layout.fragment_pin_prompt_main_menu_button, menuContainer, false);
					buttonContainerView.setOnClickListener(clickListener);

					final PinController.MenuButton button = new PinController.MenuButton();
					button.action = action;
					button.container = buttonContainerView;
					buttonContainerView.setTag(action);

					final ImageView icon = (ImageView) buttonContainerView.findViewById(R.id.iconIV);
					button.icon = icon;
					final TextView label = (TextView) buttonContainerView.findViewById(R.id.labelTV);
					button.label = label;

					if (icon != null) {
						icon.setImageResource(action.getIconResId());
						// The tint is a color state list, so the icon's look can follow the
						// enabled flag set further down.
						final ColorStateList stateColorList = ContextCompat.getColorStateList(MyApplication.appContext, action.getIconColorStateListResId());
						ImageViewCompat.setImageTintList(icon, stateColorList);
					}
					if (label != null) {
						label.setText(action.getLabelResId());
					}

					final boolean enabled = menuEnabled || button.action == MainMenuItem.ANNULLA || (MainMenuItem.IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED && button.action == MainMenuItem.REPORTS);
					buttonContainerView.setEnabled(enabled);
					if (icon != null) {
						icon.setEnabled(enabled);
					}
					if (label != null) {
						label.setEnabled(enabled);
					}

					++numMenuItems;
					menuButtons.add(button);
					if (i % 2 == 0) {
						currentRow = new LinearLayout(menuContainer.getContext());
						
						final int layoutRowWidth = LinearLayout.LayoutParams.MATCH_PARENT;
						final int layoutRowHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
						
						menuContainer.addView(currentRow, new LinearLayout.LayoutParams(layoutRowWidth, layoutRowHeight));
					}
					currentRow.addView(buttonContainerView);
				}
				menuContainer.setVisibility(View.VISIBLE);
			}

			// The small right button becomes MORE. It stays usable before attendance is recorded
			// if REPORTS is among the extra actions and the reports flag is set. annullaPanel
			// appears only when ANNULLA was not already placed in the grid.
			if (pinController.pinState.menuData.extraActions.size() > 0) {
				if (!menuEnabled && MainMenuItem.IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED && pinController.pinState.menuData.extraActions.contains(MainMenuItem.REPORTS)) {
					menuEnabled = true;
				}
				((View) rightSmallButtonHolder.container).setVisibility(View.VISIBLE);
				((ImageView) rightSmallButtonHolder.icon).setImageResource(R.drawable.ic_pin_prompt_more_horiz);
				rightSmallButtonHolder.action = MainMenuItem.MORE;
				((View) rightSmallButtonHolder.container).setTag(MainMenuItem.MORE);
				((View) rightSmallButtonHolder.container).setEnabled(menuEnabled);
				if (rightSmallButtonHolder.icon != null) {
					((ImageView) rightSmallButtonHolder.icon).setEnabled(menuEnabled);
				}
				if (rightSmallButtonHolder.label != null) {
					((TextView) rightSmallButtonHolder.label).setEnabled(menuEnabled);
				}

				annullaPanel.setVisibility(rightSmallButtonAnnullaVisible ? View.VISIBLE : View.GONE);
			}
			else {
				// Without extra actions, annullaPanel is hidden. The small right button then
				// carries ANNULLA when the grid lacks it, or is hidden when the grid already ends
				// with ANNULLA.
				annullaPanel.setVisibility(View.GONE);
				if (rightSmallButtonAnnullaVisible) {
					((View) rightSmallButtonHolder.container).setVisibility(View.VISIBLE);
					((ImageView) rightSmallButtonHolder.icon).setImageResource(R.drawable.ic_button_annulla);
					rightSmallButtonHolder.action = MainMenuItem.ANNULLA;
					((View) rightSmallButtonHolder.container).setTag(MainMenuItem.ANNULLA);
				}
				else {
					((View) rightSmallButtonHolder.container).setVisibility(View.GONE);
				}
			}

			PinActivity pinActivity = (PinActivity) this.getActivity();
			if (null != pinActivity) {
				UserMenuDialogFragment pinMenu = pinActivity.userMenuDialog;
				if (null != pinMenu) {
					// The open user menu applies the same enable rule, but reads attendanceMode
					// from the activity's controller session instead of this fragment's field. Its
					// items are updated only while menuShown is true.
					boolean isDrawerMenuEnabled = !pinActivity.pinController.session.attendanceMode.isWithAttendanceConstraint() || pinActivity.pinController.pinState.attendanceStatus.recorded;
					if (pinMenu.menuShown) {
						pinMenu.userEnabled = isDrawerMenuEnabled;
						for (final ItemViewHolder h : pinMenu.menuItems) {
							final boolean drawerItemEnabled = isDrawerMenuEnabled || h.rootView == MainMenuItem.ANNULLA || (MainMenuItem.IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED && h.rootView == MainMenuItem.REPORTS);
							h.itemView.setEnabled(drawerItemEnabled);
							h.iconView.setEnabled(drawerItemEnabled);
							h.labelView.setEnabled(drawerItemEnabled);
						}
					}
				}
			}

			final PinController.ExpertiseState detailSections = pinController.pinState.menuData.details;
			// The expertise line appears only when details.items is non-empty. It shows the
			// selected code, darker when highlighted, or a dashed placeholder when none is chosen.
			if (((HashSet<?>) detailSections.items).size() > 0) {
				if (detailSections.expertise != null) {
					expertiseValueView.setText(((Expertise) detailSections.expertise).code);
					expertiseValueView.setTextColor(ContextCompat.getColor(MyApplication.appContext, detailSections.highlighted ? R.color.grigio_material_850 : R.color.grigio));
				}
				else {
					expertiseValueView.setText("-------");
					expertiseValueView.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.grigio));
				}
				expertiseLayout.setVisibility(View.VISIBLE);
			}
			else {
				expertiseLayout.setVisibility(View.GONE);
			}
			if (expertiseSeparatorView != null) {
				// The separator is shown only when the expertise line is shown and registration
				// mode is on.
				expertiseSeparatorView.setVisibility(((HashSet<?>) detailSections.items).size() > 0 && attendanceMode.isWithAttendanceRegistration() ? View.VISIBLE : View.GONE);
			}
		}
	}

}
