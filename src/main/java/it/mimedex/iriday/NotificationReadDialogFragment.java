/*
 * Shows one server notification in full and marks it read once the dialog is on screen.
 * onCreateDialog looks up the notification by the notificationId argument in the host
 * ServerNotificationsActivity's headless listing. It then styles the icon, picks a type label,
 * renders the title and message from HTML and formats the timestamp. onResume asks the activity to
 * toggle the read state, but only while the notification is still unread.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import unnamed.AlertType;
import unnamed.NotificationItem;
import unnamed.NotificationType;
import unnamed.UiUtils;

public class NotificationReadDialogFragment extends DialogFragment {

	public ServerNotificationsActivity activity;
	public NotificationItem notification;

	public NotificationReadDialogFragment() {
		super();
	}

	public NotificationReadDialogFragment(int unused) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
		this.activity = (ServerNotificationsActivity) this.getActivity();

		int notificationId = this.getArguments().getInt("notificationId");
		this.notification = this.activity.headlessFragment.state.listing.itemsById.get(notificationId);
		// When the id is no longer in the listing, the fragment dismisses itself but still has to
		// return a dialog, so an empty one is built; notification stays null, so onResume does
		// nothing.
		if (this.notification == null) {
			this.dismiss();
			return dialogBuilder.create();
		}

		View dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_fragment_notifications_read, null);

		ImageView iconIV = (ImageView) dialogView.findViewById(R.id.iconIV);
		NotificationViews.applyNotificationStyle(iconIV, this.notification.type, this.notification.alertType);

		TextView typeTV = (TextView) dialogView.findViewById(R.id.typeTV);
		NotificationType type = this.notification.type;
		AlertType severity = this.notification.alertType;
		// This label stays for INFO and for system notifications whose severity is not SUCCESS,
		// WARNING or DANGER; types that are not listed get the generic notification label from the
		// default branch.
		int typeTextRes = R.string.information;
		switch (type) {
		case DEADLINE:
			typeTextRes = R.string.deadline;
			break;
		case REMINDER:
			typeTextRes = R.string.reminder;
			break;
		case RECURRENCE:
			typeTextRes = R.string.recurrence;
			break;
		case TICKET:
			typeTextRes = R.string.ticket;
			break;
		case MAILLOG:
			typeTextRes = R.string.email;
			break;
		case ORDER:
			typeTextRes = R.string.ordine_cliente;
			break;
		case SYSTEMNOTIFICATION:
			/* Per le notifiche di sistema il testo dipende dalla gravità */
			switch (severity) {
			case SUCCESS:
				typeTextRes = R.string.success;
				break;
			case WARNING:
			case DANGER:
				typeTextRes = R.string.attenzione;
				break;
			default:
				break;
			}
			break;
		case INFO:
			break;
		case UNDERSTOCK:
		case UNDERSTOCK_NOMATERIAL:
			typeTextRes = R.string.understock;
			break;
		case COMPLETE:
			typeTextRes = R.string.completion;
			break;
		case STOP:
			typeTextRes = R.string.activity_stop;
			break;
		default:
			typeTextRes = R.string.notification;
			break;
		}
		typeTV.setText(typeTextRes);

		TextView titleTV = (TextView) dialogView.findViewById(R.id.titleTV);
		// The title is reduced to plain text, dropping any HTML styling, whereas the message keeps
		// the spans returned by fromHtml.
		titleTV.setText(UiUtils.fromHtml(this.notification.title).toString());

		TextView messageTV = (TextView) dialogView.findViewById(R.id.messageTV);
		// A null or empty message hides its view instead of leaving a blank line.
		if (TextUtils.isEmpty(this.notification.message)) {
			messageTV.setVisibility(View.GONE);
		} else {
			messageTV.setText(UiUtils.fromHtml(this.notification.message));
			messageTV.setVisibility(View.VISIBLE);
		}

		TextView timestampTV = (TextView) dialogView.findViewById(R.id.timestampTV);
		timestampTV.setText(DateTimeFormatUtil.formatDateTime(0, 3, this.notification.showingTimestamp));

		dialogBuilder.setView(dialogView);
		// A null listener means OK only dismisses the dialog.
		dialogBuilder.setPositiveButton(R.string.ok, null);

		Dialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The isRead check stops a notification that is already read from being toggled back to
		// unread on each resume.
		if (this.notification != null && !this.notification.isRead) {
			this.activity.toggleReadState(this.notification.id);
		}
	}

	static {
		DebugLog.makeLogTag("NotifReadDF");
	}

}
