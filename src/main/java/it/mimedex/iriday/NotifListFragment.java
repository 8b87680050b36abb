/*
 * Shows the server notification list with an unread counter and a mark-all-read button. Each
 * onCreateView builds a fresh adapter wired to the host activity's headless state, which also
 * holds the listing. updateViews redraws the counter, progress bar and list or empty view from
 * that state. updateProgressVisibility checks a static per-user map of pending read requests in
 * ServerNotificationsSync. The button asks for confirmation and passes along the first row's id
 * and timestamp.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import androidx.recyclerview.widget.DividerItemDecoration;

import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.NotificationItem;
import unnamed.NotificationListing;
import unnamed.PendingReadState;
import unnamed.ConfirmDialogFragment;

public class NotifListFragment extends Fragment implements View.OnClickListener {

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // The host must be a ServerNotificationsActivity, which also serves as the adapter's item
    // listener.
    notificationsState = ((ServerNotificationsActivity) getActivity()).headlessFragment;
    final NotificationsAdapter newAdapter = new NotificationsAdapter();
    newAdapter.host = notificationsState;
    newAdapter.listState = notificationsState.state;
    newAdapter.itemListener = (ServerNotificationsActivity) getActivity();
    adapter = newAdapter;
    View view = inflater.inflate(R.layout.fragment_notifications_list, container, false);
    unreadsView = (TextView) view.findViewById(R.id.unreadsTV);
    setAllReadView = (ImageView) view.findViewById(R.id.setAllReadIV);
    setAllReadView.setOnClickListener(this);
    setAllReadProgress = view.findViewById(R.id.setAllReadProgressBar);
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    emptyView = (TextView) view.findViewById(R.id.emptyView);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    RecyclerView.ItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(decoration);
    recyclerView.setAdapter(adapter);
    ColorIds.applyInsets(recyclerView);
    return view;
  }

  public void updateViews() {
    // The counter is red when any notification is unread and grey at zero.
    int color = (notificationsState.state.listing.unreadCount > 0) ? redColor : greyColor;
    unreadsView.setTextColor(color);
    updateProgressVisibility();
    unreadsView.setText(Integer.toString(notificationsState.state.listing.unreadCount));
    adapter.notifyDataSetChanged();
    // While reloadPending is false only the progress bar shows. Once it is true, the list shows if
    // there are rows and the empty view shows if there are none.
    progressBar.setVisibility((notificationsState.reloadPending) ? (View.GONE) : (View.VISIBLE));
    recyclerView.setVisibility((notificationsState.reloadPending && notificationsState.state.listing.rows.size() > 0) ? (View.VISIBLE) : (View.GONE));
    emptyView.setVisibility((notificationsState.reloadPending && notificationsState.state.listing.rows.size() <= 0) ? (View.VISIBLE) : (View.GONE));
  }

  /**
   * Three outcomes: unread with no pending request gives an enabled red button; unread with a
   * pending request gives a disabled light-grey button and a spinner; no unread gives a disabled
   * grey button. INVISIBLE keeps the spinner's space in the layout.
   */
  public void updateProgressVisibility() {
    boolean enabled, visible;
    int imageColor;
    if (notificationsState.state.listing.unreadCount > 0) {
      PendingReadState pendingReadState = ServerNotificationsSync.pendingReadStates.get(notificationsState.getUserId().intValue());
      if (pendingReadState == null) {
        enabled = true;
        visible = false;
        imageColor = redColor;
      } else {
        enabled = false;
        visible = true;
        imageColor = lightGreyColor;
      }
    } else {
      enabled = false;
      visible = false;
      imageColor = greyColor;
    }
    setAllReadView.setColorFilter(imageColor);
    setAllReadView.setEnabled(enabled);
    setAllReadProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onClick(View viw) {
    // Needs at least one row; the first row's id and showing timestamp travel with the confirm
    // dialog in its extras, under request code 1.
    if (viw.getId() == R.id.setAllReadIV && notificationsState.state.listing.rows.size() > 0) {
      NotificationItem notification = notificationsState.state.listing.rows.get(0).item;
      ServerNotificationsActivity activity = (ServerNotificationsActivity) getActivity();
      int notificationId = notification.id;
      long timestamp = notification.showingTimestamp;
      final Bundle extras = new Bundle();
      extras.putInt("notificationId", notificationId);
      extras.putLong("showingTimestamp", timestamp);
      ConfirmDialogFragment.showConfirm(activity, R.string.operation_confirmation_title,
              R.string.notifications_list_fragment_set_all_read_confirmation_message,
              1, extras);
    }
  }

  public RecyclerView recyclerView;
  public ProgressBar progressBar;
  public TextView emptyView;
  public TextView unreadsView;
  public ImageView setAllReadView;
  public View setAllReadProgress;
  public NotificationsAdapter adapter;
  public ServerNotificationsActivity.ServerNotificationsHeadlessFragment notificationsState;

  public final int redColor, greyColor, lightGreyColor;

  /**
   * Colours come from the application context because a fragment has no context before it is
   * attached, so appContext must already be set.
   */
  public NotifListFragment() {
    final Context context = MyApplication.appContext;
    redColor = ContextCompat.getColor(context, R.color.rosso);
    greyColor = ContextCompat.getColor(context, R.color.grigio);
    lightGreyColor = ContextCompat.getColor(context, R.color.grigio_chiaro);
  }

  static {
    DebugLog.makeLogTag("NotifListFrgm");
  }
}
