/*
 * Shows the server notification list with an unread counter and a set-all-read button, reading
 * everything from the headless state object of the hosting ServerNotificationsActivity.
 * onCreateView binds the views and an adapter built over that same state, so refresh can only run
 * after the view exists. refresh then recolours the counter, updates the button and switches
 * between progress bar, list and empty text. Tapping the button opens a confirmation dialog
 * instead of acting directly, and the button is locked while a sync request for the state's key is
 * pending.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ConfirmDialogFragment;
import unnamed.DividerDecoration;
import unnamed.NotificationActionHandler;
import unnamed.NotificationListItem;
import unnamed.NotificationSyncRequest;
import unnamed.NotificationsSummary;
import unnamed.StateRecord;
import unnamed.DebugLog;
import unnamed.UiUtils;

public class NotificationsListFragment extends Fragment implements OnClickListener {
    static {
        DebugLog.makeLogTag("NotifListFrgm");
    }

    public TextView unreadsTextView;
    public ImageView setAllReadImage;
    public View setAllReadProgressBar;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ProgressBar progressBar;
    public final int redColor;
    public final int greyColor;
    public final int lightGreyColor;
    public ServerNotificationsActivity.ServerNotificationsHeadless state;
    public NotificationsAdapter adapter;

    public NotificationsListFragment() {
        int uiValue = UiUtils.DEFAULT_INT;
        // Colours are resolved once from the application context, so they are available even
        // before the fragment is attached to an activity.
        redColor = ContextCompat.getColor(MyApplication.appContext, R.color.rosso);
        greyColor = ContextCompat.getColor(MyApplication.appContext, R.color.grigio);
        lightGreyColor = ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiaro);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a ServerNotificationsActivity that also implements
        // NotificationActionHandler, otherwise the casts here and below throw ClassCastException.
        state = ((ServerNotificationsActivity)getActivity()).headless;

        adapter = new NotificationsAdapter(state, (NotificationActionHandler)getActivity());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_notifications_list, container, false);

        unreadsTextView = (TextView)view.findViewById(R.id.unreadsTV);

        setAllReadImage = (ImageView)view.findViewById(R.id.setAllReadIV);
        setAllReadImage.setOnClickListener(this);
        setAllReadProgressBar = view.findViewById(R.id.setAllReadProgressBar);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        emptyView = (TextView)view.findViewById(R.id.emptyView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        // imposta il layout del RecyclerView
        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // aggiunge i divisori tra i RecycleView.ViewHolder
        DividerDecoration itemDecoration = new DividerDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public final void onClick(View view)
    {
        if (view.getId() == R.id.setAllReadIV) {
            // With an empty list nothing happens, since there is no first notification to take the
            // id and timestamp from.
            if (((ArrayList) ((NotificationsSummary) state.data.result).notifications).size() > 0) {
                // Only the first list entry's id and showing timestamp go into the bundle carried
                // by the confirmation dialog.
                StateRecord item = ((NotificationListItem) ((ArrayList) ((NotificationsSummary) state.data.result).notifications).get(0)).record;

                // chiede conferma prima di segnare tutte le notifiche come lette
                ServerNotificationsActivity activity = (ServerNotificationsActivity)getActivity();
                Bundle bundle = new Bundle();
                bundle.putInt("notificationId", item.id);
                bundle.putLong("showingTimestamp", item.showingTimestamp);
                ConfirmDialogFragment.show(activity, R.string.operation_confirmation_title,
                        R.string.notifications_list_fragment_set_all_read_confirmation_message, 1, bundle);
            }
        }
    }

    public final void refresh() {
        // Red marks a non-zero unread count, grey a count of zero.
        unreadsTextView.setTextColor(((NotificationsSummary) state.data.result).unreadCount > 0 ? redColor : greyColor);
        updateSetAllReadButton();
        unreadsTextView.setText(Integer.toString(((NotificationsSummary) state.data.result).unreadCount));
        adapter.d();

        // Before the first load only the progress bar shows; after it exactly one of list or empty
        // text is visible, e.g. hasLoaded true with 0 notifications shows only emptyView.
        progressBar.setVisibility(state.hasLoaded ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(state.hasLoaded && ((ArrayList) ((NotificationsSummary) state.data.result).notifications).size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state.hasLoaded && ((ArrayList) ((NotificationsSummary) state.data.result).notifications).size() <= 0 ? View.VISIBLE : View.GONE);
    }

    public final void updateSetAllReadButton() {
        int color;
        boolean enabled;
        int visibility;
        // Three outcomes: unread items with no pending sync give an enabled red button and a
        // hidden spinner; unread items with a pending sync give a disabled light grey button and a
        // visible spinner; no unread items give a disabled grey button and a hidden spinner.
        if (((NotificationsSummary) state.data.result).unreadCount > 0) {
            // A non-null entry in the shared pending-items map under this state's sync key means a
            // sync is already queued for this list.
            NotificationSyncRequest item = (NotificationSyncRequest) ServerNotificationsSync.pendingItems.get(state.getSyncKey().intValue());
            if (item == null) {
                // non ci sono operazioni di sync in attesa, il pulsante è abilitato
                enabled = true;
                color = redColor;
                // INVISIBLE rather than GONE keeps the spinner's space reserved in the layout.
                visibility = View.INVISIBLE;
            } else {
                enabled = false;
                color = lightGreyColor;
                visibility = View.VISIBLE;
            }
        } else {
            enabled = false;
            color = greyColor;
            visibility = View.INVISIBLE;
        }
        setAllReadImage.setColorFilter(color);
        setAllReadImage.setEnabled(enabled);
        setAllReadProgressBar.setVisibility(visibility);
    }
}
