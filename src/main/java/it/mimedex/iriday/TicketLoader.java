/*
 * Loads the current user's ticket list in the background and shows it on the tickets screen. When
 * the screen does not start with a new ticket, the query returns tickets the user opened or
 * manages that are still open or closed within the last three months. An optional text filter
 * matches on code or title. Each row becomes a TICKET ChildHolder, and one BOTTOM holder closes a
 * non-empty list. onPostExecute stores the session and list on the fragments and sets view
 * visibility, then opens the ticket type dialog once when a new ticket is requested.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArticleInfo;
import unnamed.ChildHolder;
import unnamed.ItemList;
import unnamed.TicketData;
import unnamed.TicketKind;

public final class TicketLoader extends AsyncTask {
    public final TicketsListFragment holder;
    public final String filter;
    public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
    public final String locale = Locale.getDefault().toString();
    public UserSession userInfo;
    /**
     * Filled in doInBackground and assigned to holder.ticketsData in onPostExecute.
     */
    public final ItemList ticketList = new ItemList(4);

    public TicketLoader(TicketsListFragment holder, String filter) {
        this.holder = holder;
        this.filter = filter;
    }

    @Override
    public final Object doInBackground(Object[] voids) {
        ArrayList dataList = this.ticketList.items;
        this.userInfo = UserSession.openForUser(this.holder.activityState.getUserId());
        // When starting with a new ticket no query runs, so the list stays empty.
        if (!this.holder.activityState.startWithNewTicket) {
            String filter = "";
            // The ISO date text is compared as a string against CloseDateString; dates in this
            // form sort chronologically as text.
            String cutoff = LocalDate.now().minusMonths(3).toString();
            String str = this.filter;
            if (!TextUtils.isEmpty(str)) {
                // The returned pattern is placed into the SQL without added quotes and is used for
                // both the code and the title match.
                String filterVal = QuantityUtils.toLikePattern(str, false);
                filter = " AND (_ti.TicketCode LIKE " + filterVal + " OR _ti.Title LIKE " + filterVal + ")";
            }
            // Newest tickets come first. IFNULL falls back to the step code when no localized
            // description exists, and the LEFT JOIN on tUsers keeps tickets that have no manager.
            String sql = " SELECT  _ti.SyncKey AS _ticketSyncKey, _ti.TicketCode, _ti.Title AS _ticketTitle, _ti.Color AS _ticketColor, IFNULL(_stde.Description, _st.StepCode) AS _ticketStepDescription, _ti.TicketManagerUserId, _tm.FirstName AS _ticketManagerFirstName, _tm.LastName AS _ticketManagerLastName FROM tTickets _ti  JOIN tTicketSteps _st ON _ti.TicketStepId = _st._id LEFT JOIN tTicketStepDescriptions _stde ON _st._id = _stde._id AND _stde.Locale = '" + this.locale + "' LEFT JOIN tUsers _tm ON _ti.TicketManagerUserId = _tm._id WHERE (_ti.CloseDateString IS NULL OR _ti.CloseDateString > '" + cutoff + "') AND (_ti.OpeningUserId = " + this.holder.activityState.getUserId() + " OR _ti.TicketManagerUserId = " + this.holder.activityState.getUserId() + ")" + filter + " ORDER BY _ti.TicketCreateTimestamp DESC";Cursor cursor = null;
            try {
                cursor = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        TicketData td = new TicketData('\0');
                        ChildHolder childHolder = new ChildHolder(TicketKind.TICKET);

                        childHolder.binding = td;
                        dataList.add(childHolder);
                        td.syncKey = cursor.getString(cursor.getColumnIndex("_ticketSyncKey"));
                        td.code = cursor.getString(cursor.getColumnIndex("TicketCode"));
                        td.title = cursor.getString(cursor.getColumnIndex("_ticketTitle"));
                        String colorCode = cursor.getString(cursor.getColumnIndex("_ticketColor"));
                        // A null colour leaves td.color at its default; a string Color.parseColor
                        // rejects is logged and the ticket is still listed.
                        if (colorCode != null) {
                            try {
                                td.color = Color.parseColor(colorCode);
                            } catch (Exception e) {
                                ErrorLogger.saveException(e, true);
                            }

                        }
                        td.stepDescription = cursor.getString(cursor.getColumnIndex("_ticketStepDescription"));
                        // td.manager is only created when a manager id is present, so unmanaged
                        // tickets keep it unset.
                        if (!cursor.isNull(cursor.getColumnIndex("TicketManagerUserId"))) {
                            ArticleInfo manager = new ArticleInfo();
                            td.manager = manager;
                            cursor.getInt(cursor.getColumnIndex("TicketManagerUserId"));
                            manager.firstName = cursor.getString(cursor.getColumnIndex("_ticketManagerFirstName"));
                            manager.lastName = cursor.getString(cursor.getColumnIndex("_ticketManagerLastName"));
                        }
                    }
                    // The footer is added only after at least one ticket, so an empty result stays
                    // at size 0 and shows the empty view.
                    if (dataList.size() > 0) {
                        dataList.add(new ChildHolder(TicketKind.BOTTOM));
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object data) {
        TicketsListFragment holder = this.holder;
        TicketsActivity.TicketsHeadless activityFragment = holder.activityState;
        activityFragment.data = this.userInfo;

        // The first completed load switches the headless fragment into edit mode and runs
        // onFirstLoad once.
        if (!activityFragment.isEditMode) {
            activityFragment.isEditMode = true;
            activityFragment.onFirstLoad();
        }

        // The activity may be null when detached, so the user header is skipped in that case.
        TicketsActivity ticketsActivity = (TicketsActivity) activityFragment.getActivity();
        if (ticketsActivity != null)
            ticketsActivity.showUser(this.userInfo.user);

        holder.ticketsData.value = this.ticketList;
        if (!holder.loaded) {
            holder.loaded = true;
        }
        View contentView = holder.contentView;
        TicketsActivity.TicketsHeadless state = holder.activityState;
        // Since loaded is now true, the progress view is hidden and exactly one of the list and
        // empty views becomes visible.
        contentView.setVisibility(state != null && state.isEditMode ? View.VISIBLE : View.GONE);
        holder.progressView.setVisibility(holder.loaded ? View.GONE : View.VISIBLE);
        holder.listView.setVisibility(holder.loaded && ((ItemList) holder.ticketsData.value).items.size() > 0 ? View.VISIBLE : View.GONE);
        holder.emptyView.setVisibility(holder.loaded && ((ItemList) holder.ticketsData.value).items.size() <= 0 ? View.VISIBLE : View.GONE);
        holder.adapter.refresh();
        TicketsActivity.TicketsHeadless headless = holder.activityState;
        // The ticketTypeDialogShown flag on the headless fragment ensures the dialog opens only
        // once, even if loads repeat.
        if (headless != null && headless.isEditMode && headless.startWithNewTicket && !headless.ticketTypeDialogShown) {
            headless.ticketTypeDialogShown = true;
            Activity activity = holder.getActivity();
            DialogFragment dialog = new TicketTypeSelectDialogFragment();
            new Bundle();
            dialog.show(activity.getFragmentManager(), "TicketTypeSelectDialogFragment");
        }
    }
}
