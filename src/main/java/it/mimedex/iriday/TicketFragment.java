/*
 * Displays a single ticket as a RecyclerView list, with a toolbar row of action icons, in NEW,
 * EDIT or READ mode. The form state, a TicketFormData, is kept in the activity's headless fragment
 * so it outlives this fragment; onActivityCreated creates it on a fresh start and wires the
 * adapter to it. Each onResume redraws through refreshView and, in READ mode or while no ticket
 * exists, starts a TicketLoadTask; onPause cancels both background tasks. refreshView rebuilds the
 * mode-dependent buttons after the fixed BACK button, and onActivityResult appends a newly
 * captured document to the ticket's lists.
 */
package it.mimedex.iriday;

import unnamed.ColorIds;
import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.CapturedDocument;
import unnamed.ConfirmDialogFragment;
import unnamed.DebugLog;
import unnamed.PaddingState;
import unnamed.PopupHelper;
import unnamed.Ticket;
import unnamed.TicketAdapter;
import unnamed.TicketFormData;
import unnamed.TicketFormMode;
import unnamed.TicketItem;
import unnamed.TicketItemKind;
import unnamed.TicketLookups;
import unnamed.AttachmentImageTask;
import unnamed.UserAttendanceData;

public class TicketFragment extends Fragment {

    public static final int NO_TICKET_TYPE;

    static {
        NO_TICKET_TYPE = 0;
        DebugLog.makeLogTag("TicketFragment");
    }

    public PopupHelper popupHelper;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public LinearLayout buttonContainer;
    /**
     * One listener serves every toolbar icon; each icon carries its ToolbarAction as its view tag.
     */
    public final TicketFragmentClickListener buttonClickListener = new TicketFragmentClickListener(this);
    public final HashMap buttonViews = new HashMap<>();

    public TicketsActivity.TicketsHeadlessFragment ticketsState;
    public TicketAdapter adapter;
    public String ticketSyncKey;
    public Integer ticketTypeId;
    public TicketFormData ticketData;
    public TicketLoadTask loadTask;
    public AttachmentImageTask saveTask;

    /**
     * Appends the icon, then a zero-size Space of weight 1, so the icons are separated by equal
     * flexible gaps; each call adds two children to buttonContainer.
     */
    public final ImageView addButton(final ToolbarAction action) {
        final LayoutInflater inflater = LayoutInflater.from(buttonContainer.getContext());
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_ticket_button, buttonContainer, false);
        buttonContainer.addView(imageView);
        imageView.setImageResource(action.iconResId);
        imageView.setTag(action);
        imageView.setOnClickListener(buttonClickListener);
        buttonContainer.addView(new Space(buttonContainer.getContext()), new LinearLayout.LayoutParams(
            0, 0, 1.0f));
        buttonViews.put(action, imageView);
        return imageView;
    }

    /**
     * Unsaved changes to an editable ticket bring up a confirmation dialog. Otherwise, a fragment
     * opened directly for a new ticket closes the activity, and one on the back stack is popped.
     */
    public final void handleBack() {
        if (ticketData != null && ticketData.ticket != null
                && ((TicketFormMode) ticketData.mode).isEditable() && ((Ticket) ticketData.ticket).isModified()) {
            ConfirmDialogFragment.showConfirm(getActivity(), R.string.attenzione, R.string.ticket_fragment_back_confirmation_request_message, 1, null);
        } else if (ticketsState.startWithNewTicket) {
            getActivity().finish();
        } else {
            getActivity().getFragmentManager().popBackStack();
        }
    }

    public final void loadTicket() {
        if (!isResumed())
            return;
        // A ticket is reloaded only in READ mode or while none is held, so a NEW or EDIT form that
        // already has a ticket is left as is. Any earlier task is cancelled first, so only the
        // latest one delivers.
        if (ticketData != null && ((ticketData.mode == TicketFormMode.READ
                || ticketData.ticket == null) && isResumed())) {
            if (loadTask != null)
                loadTask.cancel(false);
            loadTask = new TicketLoadTask(this);
            loadTask.execute();
        }
    }

    public final void refreshView() {
        // Until the form data is marked loaded only the progress bar shows; after that, the list
        // or the empty view shows, depending on whether a ticket exists.
        if (!isResumed() || ticketData == null || !ticketData.loaded) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (ticketData.ticket != null) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.refreshItems();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // The first three children are the leading Space, the BACK icon and its Space, all
            // added in onActivityCreated. Everything after them is removed so mode buttons are not
            // added twice; for example, EDIT with a ticket leaves seven children, and the next
            // refresh removes four.
            if (buttonContainer.getChildCount() > 3) {
                buttonContainer.removeViews(3,
                    buttonContainer.getChildCount() - 3);
            }
            ((ImageView) buttonViews.get(ToolbarAction.BACK)).setVisibility(View.VISIBLE);
            switch ((TicketFormMode) ticketData.mode) {
                case NEW:
                case EDIT:
                    if (ticketData.ticket != null) {
                        addButton(ToolbarAction.ATTACHMENT);
                        addButton(ToolbarAction.SAVE);
                    }
                    break;

                // EDIT is offered only when the ticket's opening user matches the current user id;
                // a missing opening user or user id leaves it out.
                case READ:
                    if (ticketData.ticket != null && ((Ticket) ticketData.ticket).openingUser != null
                            && ticketsState.getUserId() != null
                            && ((Ticket) ticketData.ticket).openingUser.id == ticketsState.getUserId().intValue()) {
                        addButton(ToolbarAction.EDIT);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ticketsState = ((TicketsActivity) getActivity()).headless;
        // Form data is created on a fresh start, or when the headless state holds none; otherwise
        // the existing data is reused, so a restored fragment keeps the same form.
        if (savedInstanceState == null || ticketsState.ticketData == null) {
            final TicketFormMode mode;
            if (!getArguments().getBoolean("isEdit", false)) {
                // Bundle.getInt yields 0 when no ticket type was passed. Without the edit flag, a
                // sync key selects READ of an existing ticket, and no key selects NEW.
                ticketTypeId = getArguments().getInt("ticketTypeId");
                mode = ticketSyncKey != null
                    ? TicketFormMode.READ : TicketFormMode.NEW;
            } else {
                // Edit mode needs a sync key; without one, the method returns before the form
                // data, the BACK button and the adapter are set up.
                if (ticketSyncKey == null) {
                    ErrorLogger.logError("inputTicketSyncKey mancante");
                    return;
                }
                mode = TicketFormMode.EDIT;
            }
            final TicketFormData newTicketData = new TicketFormData();
            newTicketData.mode = mode;
            ticketsState.ticketData = newTicketData;
        }
        ticketData = ticketsState.ticketData;
        // Adds the leading Space, then the BACK icon with its Space, which are the three children
        // that refreshView keeps.
        buttonContainer.addView(new Space(buttonContainer.getContext()), new LinearLayout.LayoutParams(
                0, 0, 1.0f));
        addButton(ToolbarAction.BACK).setVisibility(View.INVISIBLE);
        adapter = new TicketAdapter(this, ticketData);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK carries the captured document in the serializable extra
        // named document.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final CapturedDocument document = (CapturedDocument) data.getSerializableExtra("document");
            final TicketLookups lookups = (TicketLookups) ticketsState.ticketData.lookups;
            Integer documentsTitlePosition = lookups.documentsTitlePosition;
            final ArrayList documents = (ArrayList) lookups.documents;
            final ArrayList itemsList = (ArrayList) lookups.items;
            // The documents title row is added only once; the value stored is the item count right
            // after it is appended.
            if (documentsTitlePosition == null) {
                itemsList.add(new TicketItem(TicketItemKind.DOCUMENTS_TITLE));
                lookups.documentsTitlePosition = itemsList.size();
            }
            final int documentCount = documents.size();
            final UserAttendanceData ticketDocument = new UserAttendanceData();

            // A document item as DocumentQueries fills it: userName the sync key, userId the state,
            // photo the preview, pin the file title, badgeCode the MIME type, departmentName the
            // path, attendanceId the position.
            ticketDocument.userId = 0;
            ticketDocument.userName = document.syncKey;
            ticketDocument.userId = 5;
            final byte[] previewBytes = document.thumbnail;
            if (previewBytes != null)
                ticketDocument.photo = BitmapFactory.decodeByteArray(previewBytes, 0, previewBytes.length);
            ticketDocument.pin = document.fileName;
            ticketDocument.departmentName = document.path;
            ticketDocument.badgeCode = document.mimeType;
            // The position is the document's index in the documents list, taken before the add:
            // with two documents already, the new one gets 2.
            ticketDocument.attendanceId = documentCount;
            documents.add(ticketDocument);
            ((HashMap) lookups.documentsByKey).put(ticketDocument.userName, ticketDocument);
            final TicketItem item = new TicketItem(TicketItemKind.DOCUMENT_EDIT);
            itemsList.add(item);
            item.document = ticketDocument;
            // The appended rows (including a newly added title) are announced to the adapter, and
            // the list scrolls to the document row.
            final int insertedCount = documentsTitlePosition == null ? 2 : 1;
            // Example: with 10 items and no title yet, two rows are appended, so positions 10 and
            // 11 are announced, and the list scrolls to 11.
            adapter.notifyItemRangeInserted(itemsList.size() - insertedCount, insertedCount);
            recyclerView.scrollToPosition(itemsList.size() - 1);
        }
        ticketsState.scheduleExpiry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sync key is read here because onActivityCreated, which runs later, uses it to choose
        // the mode.
        ticketSyncKey = getArguments().getString("ticketSyncKey");
        final View viewRoot = inflater.inflate(R.layout.fragment_ticket, container, false);

        recyclerView = viewRoot.findViewById(R.id.recyclerView);
        progressBar = viewRoot.findViewById(R.id.progressBar);
        emptyView = viewRoot.findViewById(R.id.emptyView);
        buttonContainer = viewRoot.findViewById(R.id.buttonContainer);
        final TextView popupTV = viewRoot.findViewById(R.id.popupTV);
        popupHelper = new PopupHelper(popupTV, popupTV);
        getActivity();
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llManager);

        // In edge-to-edge mode, the list and the button row each get an insets listener seeded
        // with their current padding, installed before insets are requested. The list also stops
        // clipping to its padding, so its content scrolls beneath it.
        if (ColorIds.isEdgeToEdge()) {
            recyclerView.setClipToPadding(false);
            int paddingLeft = recyclerView.getPaddingLeft();
            int paddingTop = recyclerView.getPaddingTop();
            int paddingRight = recyclerView.getPaddingRight();
            int paddingBottom = recyclerView.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, new PaddingState(
                paddingLeft, paddingTop, paddingRight,
                paddingBottom, (byte) 14));
            ColorIds.requestInsets(recyclerView);
            paddingLeft = buttonContainer.getPaddingLeft();
            paddingTop = buttonContainer.getPaddingTop();
            paddingRight = buttonContainer.getPaddingRight();
            paddingBottom = buttonContainer.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(buttonContainer, new PaddingState(
                paddingLeft, paddingTop, paddingRight,
                paddingBottom, (byte) 15));
            ColorIds.requestInsets(buttonContainer);
        }
        return viewRoot;
    }

    @Override
    public void onPause() {
        // cancel(false) does not interrupt a running task, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so no normal result reaches a paused fragment.
        if (loadTask != null)
            loadTask.cancel(false);
        if (saveTask != null)
            saveTask.cancel(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshView runs before loadTicket so that the progress state is on screen before
        // loading starts.
        refreshView();
        loadTicket();
    }

}
