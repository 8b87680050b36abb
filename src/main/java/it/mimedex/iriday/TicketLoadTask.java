/*
 * Loads one ticket and everything its form needs on a background thread, then hands the results to
 * the owning fragment on the main thread. doInBackground does one of two things. For a new-ticket
 * form it builds a blank ticket from the chosen type and the precompiled title text. Otherwise it
 * reads an existing ticket by sync key. Both paths use raw queries to the content provider, joined
 * to descriptions in the current locale. When a ticket results, it loads the priority and step
 * lists, then builds the form's ordered row list by mode, adding dynamic attribute rows and
 * attached documents, all inside lookups. onPostExecute publishes the session to the shared
 * tickets state, stores ticket and lookups in the fragment's form data, and asks the fragment to
 * redraw.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AttributeChoice;
import unnamed.AttributeData;
import unnamed.DateValue;
import unnamed.TicketFormData;
import unnamed.ViewInflater;
import unnamed.AppSettings;
import unnamed.Ticket;
import unnamed.TicketContact;
import unnamed.TicketEditorKind;
import unnamed.TicketFormMode;
import unnamed.TicketItem;
import unnamed.TicketItemKind;
import unnamed.TicketLookups;
import unnamed.TicketPriority;
import unnamed.TicketStep;
import unnamed.TicketType;
import unnamed.TicketUser;
import unnamed.UserAttendanceData;

public final class TicketLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Fragment that asked for the load; its mode, type id and sync key drive the queries, and its
     * form data receives the result.
     */
    public final TicketFragment request;
    /**
     * Taken from the application context, so the background queries do not depend on the
     * fragment's activity.
     */
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    /**
     * Captured when the task is constructed; every description join matches rows whose Locale
     * column equals this text, such as it_IT.
     */
    public final String locale = Locale.getDefault().toString();
    /**
     * Filled only in doInBackground and handed over whole in onPostExecute.
     */
    public final TicketLookups lookups = new TicketLookups();

    /**
     * Stays null when an existing ticket's sync key matches no row, which skips all later loading.
     */
    public Ticket ticket;
    /**
     * Session for the current user, created at the start of every run and published in
     * onPostExecute.
     */
    public Session result;

    public TicketLoadTask(TicketFragment request) {
        this.request = request;
    }

    @Override
    public final Void doInBackground(Void... params) {
        final TicketFragment request = this.request;
        final ContentResolver resolver = this.resolver;
        final String locale = this.locale;
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so it_IT
        // becomes 'it_IT', ready to embed as a literal.
        final String localeLiteral = DatabaseUtils.sqlEscapeString(locale);
        // Created before the branch so onPostExecute always has a session, even when no ticket is
        // found.
        result = Session.create(request.ticketsState.getUserId());
        // The mode is cast each time it is read; NEW is the only mode taking this branch.
        if (((TicketFormMode) request.ticketData.mode).isNew()) {
            ticket = new Ticket();
            // Opening date defaults to today, with its text in the ISO yyyy-MM-dd form that
            // LocalDate.toString produces.
            final LocalDate today = LocalDate.now();
            final DateValue openDate = new DateValue();
            openDate.date = today;
            openDate.text = today.toString();
            ticket.openDate = openDate;
            // An empty DateValue leaves the closing date unset.
            ticket.closeDate = new DateValue();
            ticket.syncKey = AppSettings.newSyncKey();
            // Title and description are copied from the shared tickets state, so a form opened
            // with prefilled text starts with it.
            ticket.title = request.ticketsState.precompiledTicketTitle;
            ticket.description = request.ticketsState.precompiledTicketDescription;
            // The type itself must exist; the two LEFT JOINs only add localized names. The type
            // name falls back to TicketTypeCode when no translation exists for the locale.
            final String query = "SELECT _ty.TicketTypologyId, _ty.Color, _ty.IsTicketDescriptionRequired, IFNULL(_de.Description, _ty.TicketTypeCode) AS _ticketTypeDescription, _gy.Description AS _ticketTypologyDescription FROM tTicketTypes _ty " +
                    " LEFT JOIN tTicketTypeDescriptions _de ON _ty._id = _de._id AND _de.Locale = " + localeLiteral + " " +
                    "LEFT JOIN tTicketTypologyDescriptions _gy ON _ty.TicketTypologyId = _gy._id AND _gy.Locale = " + localeLiteral + " " +
                    "WHERE _ty._id = " + request.ticketTypeId;
            Cursor cursor = null;
            try {
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
                // Only the first row is read. If the type id matches nothing, ticket.type stays
                // unset while the ticket still exists.
                if (cursor != null && cursor.moveToNext()) {
                    final TicketType type = new TicketType();
                    ticket.type = type;
                    type.id = request.ticketTypeId;
                    type.description = cursor.getString(cursor.getColumnIndex("_ticketTypeDescription"));
                    type.typologyDescription = cursor.getString(cursor.getColumnIndex("_ticketTypologyDescription"));
                    // Only the stored value 1 marks the description as required; any other value
                    // means not required.
                    type.descriptionRequired = cursor.getInt(cursor.getColumnIndex("IsTicketDescriptionRequired")) == 1;
                    final String s = cursor.getString(cursor.getColumnIndex("Color"));
                    if (s != null) {
                        try {
                            // parseColor accepts forms such as #FF0000, which gives the opaque red
                            // int 0xFFFF0000. Unparseable text throws.
                            ticket.color = Color.parseColor(s);
                        } catch (Exception e) {
                            // A bad color is only logged; the ticket keeps its default color and
                            // loading goes on.
                            ErrorLogger.saveException(e, true);
                        }
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // The ticket, type and step are joined with inner JOINs, so a ticket whose type or
            // step row is missing returns no row and ticket stays null. Every other lookup is a
            // LEFT JOIN that may yield nulls. The locale and the sync key are embedded as escaped
            // literals.
            final String query = ViewInflater.concat(new StringBuilder(
                    " SELECT  _ti.ServerTicketId, " +
                            "_ti.TicketCode, " +
                            "_ti.Title AS _ticketTitle, " +
                            "_ti.Description AS _ticketDescription, " +
                            "_ti.Color AS _ticketColor, " +
                            "_ti.TicketTypeId, " +
                            "_ti.OpenDateString, " +
                            "_ti.CloseDateString, " +
                            "_ti.CompletionNotes, " +
                            "_ty.IsTicketDescriptionRequired, " +
                            "IFNULL(_tyde.Description, _ty.TicketTypeCode) AS _ticketTypeDescription, " +
                            "_gy.Description AS _ticketTypologyDescription, " +
                            "_ti.PriorityId AS _ticketPriorityId, " +
                            "_prde.Description AS _ticketPriorityDescription, " +
                            "_st._id AS _ticketStepId, " +
                            "IFNULL(_stde.Description, _st.StepCode) AS _ticketStepDescription, " +
                            "_ti.OpeningUserId, " +
                            "_ou.FirstName AS _openingUserFirstName, " +
                            "_ou.LastName AS _openingUserLastName, " +
                            "_ti.TicketManagerUserId, " +
                            "_tm.FirstName AS _ticketManagerFirstName, " +
                            "_tm.LastName AS _ticketManagerLastName, " +
                            "_ti.ContactId, " +
                            "_co.Name AS _contactName " +
                            "FROM tTickets _ti " +
                            " JOIN tTicketTypes _ty ON _ti.TicketTypeId = _ty._id " +
                            "JOIN tTicketSteps _st ON _ti.TicketStepId = _st._id " +
                            "LEFT JOIN tTicketTypeDescriptions _tyde ON _ty._id = _tyde._id AND _tyde.Locale = ").append(localeLiteral).append(" ").append(
                            "LEFT JOIN tTicketTypologyDescriptions _gy ON _ty.TicketTypologyId = _gy._id AND _gy.Locale = ").append(localeLiteral).append(" ").append(
                            "LEFT JOIN tTicketPriorityDescriptions _prde ON _ti.PriorityId = _prde._id AND _prde.Locale = ").append(localeLiteral).append(" ").append(
                            "LEFT JOIN tTicketStepDescriptions _stde ON _st._id = _stde._id AND _stde.Locale = ").append(localeLiteral).append(" ").append(
                            "LEFT JOIN tUsers _ou ON _ti.OpeningUserId = _ou._id " +
                            "LEFT JOIN tUsers _tm ON _ti.TicketManagerUserId = _tm._id " +
                            "LEFT JOIN tContacts _co ON _ti.ContactId = _co._id " +
                            "WHERE _ti.SyncKey = "), DatabaseUtils.sqlEscapeString(request.ticketSyncKey), "");
            Cursor cursor = null;
            try {
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
                // The sync key is expected to match at most one ticket; only the first row is
                // used.
                if (cursor != null && cursor.moveToNext()) {
                    ticket = new Ticket();
                    ticket.syncKey = request.ticketSyncKey;
                    // The server id is set only when the column is non-null; otherwise it keeps
                    // the Ticket default.
                    if (!cursor.isNull(cursor.getColumnIndex("ServerTicketId"))) {
                        ticket.serverId = cursor.getInt(cursor.getColumnIndex("ServerTicketId"));
                    }
                    ticket.code = cursor.getString(cursor.getColumnIndex("TicketCode"));
                    ticket.title = cursor.getString(cursor.getColumnIndex("_ticketTitle"));
                    ticket.description = cursor.getString(cursor.getColumnIndex("_ticketDescription"));
                    final String s = cursor.getString(cursor.getColumnIndex("_ticketColor"));
                    if (s != null) {
                        try {
                            ticket.color = Color.parseColor(s);
                        } catch (Exception e) {
                            ErrorLogger.saveException(e, true);
                        }
                    }
                    // Both dates are rebuilt from their stored text, so the DateValue constructor
                    // receives null when a date column is empty.
                    ticket.openDate = new DateValue(cursor.getString(cursor.getColumnIndex("OpenDateString")));
                    ticket.closeDate = new DateValue(cursor.getString(cursor.getColumnIndex("CloseDateString")));
                    ticket.completionNotes = cursor.getString(cursor.getColumnIndex("CompletionNotes"));
                    {
                        // The type is always present here because of the inner join on
                        // tTicketTypes.
                        final TicketType i = new TicketType();
                        ticket.type = i;
                        i.id = cursor.getInt(cursor.getColumnIndex("TicketTypeId"));
                        i.description = cursor.getString(cursor.getColumnIndex("_ticketTypeDescription"));
                        i.typologyDescription = cursor.getString(cursor.getColumnIndex("_ticketTypologyDescription"));
                        i.descriptionRequired = cursor.getInt(cursor.getColumnIndex("IsTicketDescriptionRequired")) == 1;
                    }
                    // Priority is optional: no TicketPriority object is made when PriorityId is
                    // null, though its description can still be null if no translation matches.
                    if (!cursor.isNull(cursor.getColumnIndex("_ticketPriorityId"))) {
                        {
                            final TicketPriority i = new TicketPriority();
                            ticket.priority = i;
                            i.id = cursor.getInt(cursor.getColumnIndex("_ticketPriorityId"));
                            i.description = cursor.getString(cursor.getColumnIndex("_ticketPriorityDescription"));
                        }
                    }
                    {
                        // The step is always built, since the inner join on tTicketSteps
                        // guarantees a step row.
                        final TicketStep i = new TicketStep();
                        ticket.step = i;
                        i.id = cursor.getInt(cursor.getColumnIndex("_ticketStepId"));
                        i.description = cursor.getString(cursor.getColumnIndex("_ticketStepDescription"));
                    }
                    // Opening user, manager and contact are each created only when their id column
                    // is non-null. The joined names can still be null when the referenced row is
                    // absent.
                    if (!cursor.isNull(cursor.getColumnIndex("OpeningUserId"))) {
                        {
                            final TicketUser i = new TicketUser();
                            ticket.openingUser = i;
                            i.id = cursor.getInt(cursor.getColumnIndex("OpeningUserId"));
                            i.firstName = cursor.getString(cursor.getColumnIndex("_openingUserFirstName"));
                            i.lastName = cursor.getString(cursor.getColumnIndex("_openingUserLastName"));
                        }
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("TicketManagerUserId"))) {
                        {
                            final TicketUser i = new TicketUser();
                            ticket.manager = i;
                            i.id = cursor.getInt(cursor.getColumnIndex("TicketManagerUserId"));
                            i.firstName = cursor.getString(cursor.getColumnIndex("_ticketManagerFirstName"));
                            i.lastName = cursor.getString(cursor.getColumnIndex("_ticketManagerLastName"));
                        }
                    }
                    if (!cursor.isNull(cursor.getColumnIndex("ContactId"))) {
                        {
                            final TicketContact i = new TicketContact();
                            ticket.contact = i;
                            i.id = cursor.getInt(cursor.getColumnIndex("ContactId"));
                            i.name = cursor.getString(cursor.getColumnIndex("_contactName"));
                        }
                    }
                    // Called only after every field above is filled.
                    ticket.afterLoad();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // All remaining work needs a ticket; without one, lookups stays as constructed and
        // onPostExecute stores a null ticket.
        if (ticket != null) {

            {
                // Lists every priority, highest PriorityOrder first. Description is null for
                // priorities lacking a translation in this locale, as there is no fallback code
                // here.
                String y = ViewInflater.concat("SELECT _pr._id AS _ticketPriorityId ,_de.Description FROM tTicketPriorities _pr LEFT JOIN tTicketPriorityDescriptions _de ON _pr._id = _De._id AND _de.Locale = ", localeLiteral, " ORDER BY _pr.PriorityOrder DESC");
                Cursor cursor = null;
                try {
                    cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, y, null, null);
                    if (cursor != null) {
                        // A fresh list replaces the previous one only when the query returned a
                        // cursor.
                        lookups.priorities = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            final TicketPriority x = new TicketPriority();
                            ((ArrayList<TicketPriority>) lookups.priorities).add(x);
                            x.id = cursor.getInt(cursor.getColumnIndex("_ticketPriorityId"));
                            x.description = cursor.getString(cursor.getColumnIndex("Description"));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            {
                // Lists every step in VisualOrder, using StepCode when no translated description
                // exists.
                String y = ViewInflater.concat("SELECT _st._id AS _ticketStepId, IFNULL(_de.Description, _st.StepCode) AS _ticketStepDescription FROM tTicketSteps _st LEFT JOIN tTicketStepDescriptions _de ON _st._id = _De._id AND _de.Locale = ", localeLiteral, " ORDER BY _st.VisualOrder");
                Cursor cursor = null;
                try {
                    cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, y, null, null);
                    if (cursor != null) {
                        lookups.steps = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            final TicketStep x = new TicketStep();
                            ((ArrayList<TicketStep>) lookups.steps).add(x);
                            x.id = cursor.getInt(cursor.getColumnIndex("_ticketStepId"));
                            x.description = cursor.getString(cursor.getColumnIndex("_ticketStepDescription"));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // A new ticket starts at the first step in VisualOrder. If the step list is missing or
            // empty, ticket.step stays unset.
            if (((TicketFormMode) request.ticketData.mode).isNew()) {
                final ArrayList<TicketStep> steps = (ArrayList<TicketStep>) lookups.steps;
                if (steps != null && steps.size() > 0) {
                    ticket.step = steps.get(0);
                }
            }

            {
                // A new ticket passes null to the attribute loader; an existing one passes its own
                // sync key.
                final String ticketSyncKey = ((TicketFormMode) request.ticketData.mode).isNew() ? null : ticket.syncKey;
                final ArrayList<TicketItem> items = (ArrayList<TicketItem>) lookups.items;
                final ArrayList<UserAttendanceData> documents = (ArrayList<UserAttendanceData>) lookups.documents;

                // The header is always the first row, whatever the mode.
                items.add(new TicketItem(TicketItemKind.HEADER));

                // Each mode adds its own field rows in a fixed order. A mode not listed adds
                // nothing beyond the header.
                switch ((TicketFormMode) request.ticketData.mode) {
                    case NEW:

                        items.add(new TicketItem(TicketItemKind.TITLE_EDIT));
                        items.add(new TicketItem(TicketItemKind.DESCRIPTION_EDIT));
                        // New tickets show the priority editor only when at least one priority
                        // exists; EDIT below adds it unconditionally.
                        if (((ArrayList<?>) lookups.priorities).size() > 0) {
                            items.add(new TicketItem(TicketItemKind.PRIORITY_EDIT));
                        }
                        items.add(new TicketItem(TicketItemKind.CONTACT_EDIT));
                        items.add(new TicketItem(TicketItemKind.TICKET_MANAGER_EDIT));
                        items.add(new TicketItem(TicketItemKind.OPENING_DATE_EDIT));
                        items.add(new TicketItem(TicketItemKind.CLOSING_DATE_EDIT));
                        break;
                    case EDIT:
                        items.add(new TicketItem(TicketItemKind.TITLE_EDIT));
                        items.add(new TicketItem(TicketItemKind.DESCRIPTION_EDIT));
                        items.add(new TicketItem(TicketItemKind.PRIORITY_EDIT));
                        items.add(new TicketItem(TicketItemKind.CONTACT_EDIT));
                        items.add(new TicketItem(TicketItemKind.TICKET_MANAGER_EDIT));
                        items.add(new TicketItem(TicketItemKind.OPENING_DATE_EDIT));
                        items.add(new TicketItem(TicketItemKind.CLOSING_DATE_EDIT));
                        break;
                    case READ:
                        items.add(new TicketItem(TicketItemKind.TITLE_READ));
                        items.add(new TicketItem(TicketItemKind.DESCRIPTION_READ));
                        // READ likewise hides the priority row when the priority list is empty,
                        // and it adds the opening user, step and completion notes, which the
                        // editable modes do not show.
                        if (!((ArrayList<?>) lookups.priorities).isEmpty()) {
                            items.add(new TicketItem(TicketItemKind.PRIORITY_READ));
                        }
                        items.add(new TicketItem(TicketItemKind.OPENING_USER_READ));
                        items.add(new TicketItem(TicketItemKind.CONTACT_READ));
                        items.add(new TicketItem(TicketItemKind.TICKET_MANAGER_READ));
                        items.add(new TicketItem(TicketItemKind.STEP_READ));
                        items.add(new TicketItem(TicketItemKind.OPENING_DATE_READ));
                        items.add(new TicketItem(TicketItemKind.CLOSING_DATE_READ));
                        items.add(new TicketItem(TicketItemKind.COMPLETION_NOTES_READ));
                        break;
                }

                // Attributes for the tTickets table and this ticket's type id; ticket.type must be
                // set here, which holds whenever a ticket was built from a type row.
                final ArrayList<AttributeData> attributes = DynamicAttributeLoader.loadAttributes(resolver, "tTickets", ticket.type.id, null, ticketSyncKey, null);
                {
                    // cache degli attributi
                    final Ticket t = ticket;
                    // Every loaded attribute is indexed by id, including those not shown as rows.
                    // A repeated id keeps the last one.
                    for (final AttributeData a : attributes) {
                        t.attributes.put(a.id, a);
                    }
                }
                for (final AttributeData a : attributes) {
                    // Reading mode shows every attribute; the editable modes show only those that
                    // can be edited.
                    if (request.ticketData.mode == TicketFormMode.READ) {
                        switch (a.displayType) {
                            // A checkbox list is flattened into a label row, one row per choice
                            // and a spacer. For example, three choices produce five rows.
                            case CHECKBOXLIST: {
                                {
                                    final TicketItem i = new TicketItem(TicketItemKind.LABEL);
                                    items.add(i);
                                    i.label = a.description;
                                }
                                for (final AttributeChoice c : a.choices) {
                                    final TicketItem j = new TicketItem(TicketItemKind.ATTRIBUTE_CHOICE);
                                    items.add(j);
                                    j.choice = c;
                                }
                                {
                                    final TicketItem j = new TicketItem(TicketItemKind.SPACE);
                                    items.add(j);
                                }
                            }
                            break;
                            case CHECKBOX: {
                                final TicketItem i = new TicketItem(TicketItemKind.ATTRIBUTE_CHECK_BOX, TicketEditorKind.CHECK_BOX_READ);
                                items.add(i);
                                i.attribute = a;
                            }
                            break;
                            case DATETIME: {
                                final TicketItem i = new TicketItem(TicketItemKind.ATTRIBUTE_DATE, TicketEditorKind.READ);
                                items.add(i);
                                i.attribute = a;
                            }
                            break;
                            // Any other display type becomes a plain read-only value row.
                            default: {
                                final TicketItem i = new TicketItem(TicketItemKind.ATTRIBUTE_VALUE, TicketEditorKind.READ);
                                items.add(i);
                                i.attribute = a;
                                break;
                            }
                        }
                        // READ
                    } else {
                        // Both the display type and the attribute itself must allow editing;
                        // otherwise the attribute gets no row.
                        if (a.displayType.isEditable() && a.isEditable) {
                            TicketItemKind k = null;
                            TicketEditorKind t = null;
                            switch (a.displayType) {
                                case CHECKBOX:
                                    k = TicketItemKind.ATTRIBUTE_CHECK_BOX;
                                    t = TicketEditorKind.CHECK_BOX_EDIT;
                                    break;
                                case DATETIME:
                                    k = TicketItemKind.ATTRIBUTE_DATE;
                                    t = TicketEditorKind.OPEN_DIALOG;
                                    break;
                                case TEXTAREA: {
                                    // A STRING attribute gets a multi-line editor; any other type
                                    // shown as a text area gets a single-line one.
                                    t = a.type == unnamed.AttributeType.STRING ? TicketEditorKind.TEXT_AREA_EDIT_MULTI_LINE : TicketEditorKind.TEXT_AREA_EDIT_SINGLE_LINE;
                                    k = TicketItemKind.ATTRIBUTE_VALUE;
                                    break;
                                }
                                case TEXTBOX:
                                    k = TicketItemKind.ATTRIBUTE_VALUE;
                                    t = TicketEditorKind.TEXT_AREA_EDIT_SINGLE_LINE;
                                    break;
                            }
                            // Display types not matched by the switch leave k and t null and are
                            // skipped. Only attributes that get an editor row have their current
                            // value copied into attributeValues.
                            if (k != null && t != null) {
                                ticket.attributeValues.put(a.id, a.value);
                                final TicketItem i = new TicketItem(k, t);
                                items.add(i);
                                i.attribute = a;
                            }
                        }
                    }
                }

                {
                    // Filter text selecting documents attached to a tTickets row whose reference
                    // sync key equals this ticket's key, escaped as a SQL literal.
                    final String ticketDocumentsQuery = ViewInflater.concat("TableName = 'tTickets' AND ReferenceTableRowSyncKey = ", DatabaseUtils.sqlEscapeString(ticket.syncKey), "");
                    // Fills the documents list and documentsByKey, passing the dimension resources
                    // for the ticket document image width and height.
                    DocumentQueries.loadDocuments(resolver, ticketDocumentsQuery, documents, lookups.documentsByKey, R.dimen.ticket_fragment_document_image_width, R.dimen.ticket_fragment_document_image_height);
                    // The documents title and its rows are added only when at least one document
                    // was found.
                    if (!documents.isEmpty()) {
                        items.add(new TicketItem(TicketItemKind.DOCUMENTS_TITLE));
                        // Read after the title is added, so this is the index of the first
                        // document row. For example, a title at index 12 gives position 13.
                        lookups.documentsTitlePosition = items.size();
                        for (final UserAttendanceData a : documents) {
                            // Document rows are editable when the form mode is editable, and
                            // read-only otherwise.
                            final TicketItem i = new TicketItem(((TicketFormMode) request.ticketData.mode).isEditable() ? TicketItemKind.DOCUMENT_EDIT : TicketItemKind.DOCUMENT_READ);
                            items.add(i);
                            i.document = a;
                        }
                    }
                }

            }

        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground, so the fragment, shared state and activity are
     * touched only here.
     */
    @Override
    public final void onPostExecute(Void v) {
        final Session t = result;
        final TicketFragment request = this.request;
        final TicketsActivity.TicketsHeadlessFragment state = request.ticketsState;
        // The fresh session replaces whatever the shared state held, even when no ticket was
        // found.
        state.ticketListParams = t;
        // The first completed load marks the tickets as ready and schedules expiry once; later
        // loads only replace the session.
        if (!state.ticketsReady) {
            state.ticketsReady = true;
            state.scheduleExpiry();
        }

        final TicketsActivity activity;
        // The state may be detached from any activity at this point, in which case the user
        // display is skipped.
        if ((activity = (TicketsActivity) state.getActivity()) != null) {
            activity.showUser(t.user);
        }

        final TicketFormData data;
        data = request.ticketData;
        // Ticket and lookups are stored and marked loaded before refreshView, so the redraw sees
        // the new data. The ticket may be null when the sync key matched nothing.
        data.ticket = ticket;
        data.lookups = lookups;
        data.loaded = true;
        request.refreshView();
    }
}
