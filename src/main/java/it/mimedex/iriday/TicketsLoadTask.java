/*
 * Loads the user's ticket list off the main thread and then updates the hosting
 * TicketsListFragment. doInBackground creates a Session for the user. Unless the screen starts
 * straight into a new ticket, it runs one raw SQL query, optionally filtered by code or title, for
 * tickets the user opened or manages that are open or were closed within the last three months,
 * newest first. Each result becomes a TICKET row, and the list ends with one BOTTOM row.
 * onPostExecute then runs on the main thread. It stores the session in the headless state, marks
 * tickets ready the first time and shows the user. It hands the rows to the fragment and sets
 * which views are visible, and it may open the ticket-type dialog once.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.time.LocalDate;
import java.util.Locale;

import unnamed.TicketListRow;
import unnamed.TicketListRowType;
import unnamed.TicketListRows;
import unnamed.TicketSummary;
import unnamed.TicketUser;

public final class TicketsLoadTask extends AsyncTask<Void, Void, Void> {
    public Session loadedResult;
    /**
     * Captured at construction and matched against tTicketStepDescriptions.Locale. When no
     * description exists in that locale, IFNULL falls back to StepCode.
     */
    public final String locale = Locale.getDefault().toString();
    public final TicketListRows rows = new TicketListRows();
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    public final String searchFilter;
    public final TicketsListFragment host;

    public TicketsLoadTask(TicketsListFragment host, String searchFilter) {
        this.host = host;
        this.searchFilter = searchFilter;
    }

    @Override
    public final Void doInBackground(Void... params) {
        TicketsListFragment host = this.host;
        this.loadedResult = Session.create(host.ticketsState.getUserId());
        if (!host.ticketsState.startWithNewTicket) {
            // LocalDate prints as ISO yyyy-MM-dd, so the cutoff is compared with CloseDateString
            // as text. A ticket is kept if it has no close date or its close date sorts after the
            // cutoff.
            LocalDate minusMonths = LocalDate.now().minusMonths(3L);
            StringBuilder query = new StringBuilder();
            query.append("");
            String searchFilter = this.searchFilter;
            // A null or empty filter adds no condition, so every qualifying ticket is listed.
            if (!TextUtils.isEmpty(searchFilter)) {
                // The returned pattern goes straight into the SQL after LIKE, so it must already
                // be a complete SQL literal. The same pattern is checked against both code and
                // title.
                String like = DbUtils.buildLikePattern(searchFilter, false);
                query.append(" AND (");
                query.append("_ti.TicketCode");
                query.append(" LIKE ");
                query.append(like);
                query.append(" OR ");
                query.append("_ti.Title");
                query.append(" LIKE ");
                query.append(like);
                query.append(")");
            }
            // The inner JOIN drops tickets whose step row is missing. The LEFT JOINs keep tickets
            // with no localized description or no manager, and leave those columns null.
            String sql = " SELECT  " +
                    "_ti.SyncKey AS _ticketSyncKey, " +
                    "_ti.TicketCode, " +
                    "_ti.Title AS _ticketTitle, " +
                    "_ti.Color AS _ticketColor, " +
                    "IFNULL(_stde.Description, _st.StepCode) AS _ticketStepDescription, " +
                    "_ti.TicketManagerUserId, " +
                    "_tm.FirstName AS _ticketManagerFirstName, " +
                    "_tm.LastName AS _ticketManagerLastName " +
                    "FROM tTickets _ti " +
                    " JOIN tTicketSteps _st ON _ti.TicketStepId = _st._id" +
                    " LEFT JOIN tTicketStepDescriptions _stde ON _st._id = _stde._id AND _stde.Locale = '" + locale + "'" +
                    " LEFT JOIN tUsers _tm ON _ti.TicketManagerUserId = _tm._id" +
                    " WHERE (_ti.CloseDateString IS NULL OR _ti.CloseDateString > '" + minusMonths + "'" + ")" +
                    " AND (_ti.OpeningUserId = " + host.ticketsState.getUserId() + " OR _ti.TicketManagerUserId = " + host.ticketsState.getUserId() + ")" +
                    query +
                    " ORDER BY _ti.TicketCreateTimestamp DESC";

            Cursor cursor = null;
            try {
                cursor = this.resolver.query(
                        IridayProvider.UriTarget.RAW_QUERY.getUri(),
                        null,
                        sql,
                        null,
                        null);
                if (cursor != null) {
                    TicketListRows rows = this.rows;
                    while (cursor.moveToNext()) {
                        TicketSummary ticketLookups = new TicketSummary();
                        // The row is added before its payload is filled in. It holds a reference,
                        // so the fields set below still reach it.
                        TicketListRow item = new TicketListRow(TicketListRowType.TICKET);
                        item.payload = ticketLookups;
                        rows.items.add(item);

                        ticketLookups.syncKey = cursor.getString(cursor.getColumnIndex("_ticketSyncKey"));
                        ticketLookups.ticketCode = cursor.getString(cursor.getColumnIndex("TicketCode"));
                        ticketLookups.title = cursor.getString(cursor.getColumnIndex("_ticketTitle"));

                        // A null color is skipped. A string Color.parseColor rejects is logged and
                        // leaves color at its default.
                        String sColor = cursor.getString(cursor.getColumnIndex("_ticketColor"));
                        if (sColor != null) {
                            try {
                                int color = Color.parseColor(sColor);
                                ticketLookups.color = color;
                            } catch (Exception e) {
                                ErrorLogger.saveException(e, true);
                            }
                        }
                        ticketLookups.stepDescription = cursor.getString(cursor.getColumnIndex("_ticketStepDescription"));
                        // A manager object is attached only when the ticket has a manager id. Its
                        // names can still be null if no tUsers row matched.
                        if (!cursor.isNull(cursor.getColumnIndex("TicketManagerUserId"))) {
                            TicketUser maintenanceType = new TicketUser();
                            ticketLookups.manager = maintenanceType;

                            maintenanceType.id = cursor.getInt(cursor.getColumnIndex("TicketManagerUserId"));
                            maintenanceType.firstName = cursor.getString(cursor.getColumnIndex("_ticketManagerFirstName"));
                            maintenanceType.lastName = cursor.getString(cursor.getColumnIndex("_ticketManagerLastName"));
                        }
                    }
                    // BOTTOM is added only after at least one ticket, so an empty result stays at
                    // zero rows. onPostExecute uses that count to show the empty layout.
                    if (rows.items.size() > 0) {
                        rows.items.add(new TicketListRow(TicketListRowType.BOTTOM));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // When startWithNewTicket is set, the query is skipped and rows stays empty.
        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        TicketsListFragment host = this.host;
        TicketsActivity.TicketsHeadlessFragment state = host.ticketsState;
        Session session = this.loadedResult;
        state.ticketListParams = session;
        // Marks tickets ready and schedules expiry only on the first load. Later reloads just
        // replace the session.
        if (!state.ticketsReady) {
            state.ticketsReady = true;
            state.scheduleExpiry();
        }

        // getActivity is null when the headless state is detached, in which case the user is not
        // shown.
        BaseMesActivity activity = (TicketsActivity) state.getActivity();
        if (activity != null) {
            activity.showUser(session.user);
        }

        host.ticketsModel.rows = this.rows;
        // From here on isPendingLoad is true. The progress bar hides, and the list or the empty
        // layout shows by row count: zero rows gives the empty layout, three tickets give four
        // rows and the list.
        if (!host.isPendingLoad) {
            host.isPendingLoad = true;
        }

        host.newTicketButton.setVisibility(host.ticketsState != null && host.ticketsState.ticketsReady ? View.VISIBLE : View.GONE);
        host.progressBar.setVisibility(host.isPendingLoad ? View.GONE : View.VISIBLE);
        host.recyclerView.setVisibility(host.isPendingLoad && host.ticketsModel.rows.items.size() > 0 ? View.VISIBLE : View.GONE);
        host.emptyLayout.setVisibility(host.isPendingLoad && host.ticketsModel.rows.items.size() <= 0 ? View.VISIBLE : View.GONE);
        host.adapter.refresh();

        TicketsActivity.TicketsHeadlessFragment ticketsState = host.ticketsState;
        // pendingFlag ensures the ticket-type dialog opens only once, even if later loads also
        // find startWithNewTicket set.
        if (ticketsState != null && ticketsState.ticketsReady && ticketsState.startWithNewTicket && !ticketsState.pendingFlag) {
            ticketsState.pendingFlag = true;
            new TicketTypeSelectDialogFragment(0).show(host.getActivity().getFragmentManager(), "TicketTypeSelectDialogFragment");
        }
    }
}
