/*
 * Static helpers for notification UI. One reads a user's unread count from the app's content
 * provider; the other picks an icon and a tint for a notification by its type and, for system
 * notifications, by its outcome.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.widget.ImageView;

import it.mimedex.iriday.mes.R;

import unnamed.ColorIds;
import unnamed.AlertType;
import unnamed.NotificationType;
import unnamed.ViewInflater;

public abstract class NotificationViews {
	/**
	 * Asks the user notification view for at most one row filtered on UserId and returns the
	 * Unreads column of that row. A null or empty cursor yields 0, and the cursor is closed in
	 * finally even when reading throws.
	 */
	public static int queryUnreadCount(
		final ContentResolver sourceResolver,
		final int userId) {
		final Uri uri = ViewInflater.appendQueryParameter(
			IridayProvider.UriTarget.VNOTIFICATION_USER_SERVER_DATA.getUri(),
			"limit", "1");
		final String[] projection = {"Unreads"};
		final String selection = ViewInflater.concat("UserId = ", userId);
		Cursor cursor = null;
		int result = 0;
		try {
			cursor = sourceResolver.query(
				uri, projection, selection, null, null);
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static void applyNotificationStyle(
		final ImageView imageView, final NotificationType type,
		final AlertType answer) {
		int drawableId;
		int colorId;
		// type must not be null, since switching on a null enum throws NullPointerException;
		// answer is read only for SYSTEMNOTIFICATION, where it must not be null either. Example:
		// SYSTEMNOTIFICATION with DANGER gives ic_warning tinted rosso, and with WARNING the same
		// icon in arancione. Unlisted types fall to ic_notifications in arancione.
		switch (type) {
		case DEADLINE:
			drawableId = R.drawable.ic_clock;
			colorId = R.color.azzurro;
			break;
		case REMINDER:
			drawableId = R.drawable.ic_event;
			colorId = R.color.arancione;
			break;
		case RECURRENCE:
			drawableId = R.drawable.ic_cake;
			colorId = R.color.rosso;
			break;
		case TICKET:
			drawableId = R.drawable.ic_ticket;
			colorId = R.color.verde;
			break;
		case MAILLOG:
			drawableId = R.drawable.ic_email;
			colorId = R.color.azzurro;
			break;
		case ORDER:
			drawableId = R.drawable.ic_button_attivita;
			colorId = R.color.marrone;
			break;
		case SYSTEMNOTIFICATION:
			switch (answer) {
			case SUCCESS:
				drawableId = R.drawable.ic_checkmark;
				colorId = R.color.verde;
				break;
			case WARNING:
				drawableId = R.drawable.ic_warning;
				colorId = R.color.arancione;
				break;
			case DANGER:
				drawableId = R.drawable.ic_warning;
				colorId = R.color.rosso;
				break;
			default:
				drawableId = R.drawable.ic_info_outline;
				colorId = R.color.blue_grey_500;
				break;
			}
			break;
		case INFO:
			drawableId = R.drawable.ic_info_outline;
			colorId = R.color.arancione;
			break;
		case UNDERSTOCK:
		case UNDERSTOCK_NOMATERIAL:
			drawableId = R.drawable.ic_store;
			colorId = R.color.arancione;
			break;
		case COMPLETE:
			drawableId = R.drawable.ic_finish_line_flag_2;
			colorId = R.color.nero;
			break;
		case STOP:
			drawableId = R.drawable.ic_button_stop;
			colorId = R.color.rosso;
			break;
		default:
			drawableId = R.drawable.ic_notifications;
			colorId = R.color.arancione;
			break;
		}
		imageView.setImageResource(drawableId);
		int colorIdsValue = ColorIds.value;
		// SRC_ATOP paints the colour only over the drawable's opaque pixels, so the icon keeps its
		// shape. The colour is resolved through the application context.
		imageView.setColorFilter(
			ContextCompat.getColor(MyApplication.appContext, colorId),
			PorterDuff.Mode.SRC_ATOP);
	}
}
