/*
 * Hosts the ticket screens: a list fragment and a ticket detail fragment swap in R.id.container,
 * and a headless fragment found by tag holds session and launch parameters from the intent extras
 * across recreation. Data-change and file-update callbacks refresh whichever fragment is showing,
 * and back presses on a ticket go to that fragment. A confirmed result for dialog request 1 either
 * closes the activity or pops back to the list, depending on startWithNewTicket.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import it.mimedex.iriday.mes.R;

import unnamed.AttachmentImageTask;
import unnamed.ColorIds;
import unnamed.ImageFiles;
import unnamed.DebugLog;
import unnamed.TicketFormData;
import unnamed.TicketLookups;
import unnamed.TicketsListModel;
import unnamed.UserAttendanceData;

public class TicketsActivity extends BaseMesActivity {

    /**
     * Set in onCreate before anything else uses it; several methods read its fields without null
     * checks.
     */
    public TicketsHeadlessFragment headless;

    static { DebugLog.makeLogTag("TicketsActivity"); }

    /**
     * Holds the ticket screen parameters taken from its arguments, which onCreate requires to be
     * non-null.
     */
    public static class TicketsHeadlessFragment extends SessionFragment {

        /**
         * Guards showUser: ticketListParams.user is only used once this is true.
         */
        public boolean ticketsReady = false;
        public Session ticketListParams;
        public boolean startWithNewTicket;     // se true, a fine gestione ticket l'activity viene chiusa invece di tornare all'elenco
        public String precompiledTicketTitle;
        public String precompiledTicketDescription;
        /**
         * The three ids are null when their argument key is missing, so null means absent rather
         * than 0.
         */
        public Integer articleStageId;
        public Integer productionArticleId;
        public Integer productionOrderId;

        public TicketFormData ticketData;

        public TicketsListModel ticketSyncTask;

        public boolean pendingFlag;

        static { DebugLog.makeLogTag("TicketsHeadless"); }
        /**
         * Reads from the Session built in onCreate, so it must not be called before that.
         */
        @Override
        public final int getLoginExpiration() { return ticketListParams.settings.loginExpirationSeconds; }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int userId = getArguments().getInt("userId");
            // A missing loginExpiration argument defaults to 60.
            int loginExpiration = getArguments().getInt("loginExpiration", 60);
            startWithNewTicket = getArguments().getBoolean("startWithNewTicket", false);
            precompiledTicketTitle = getArguments().getString("precompiledTicketTitle");
            precompiledTicketDescription = getArguments().getString("precompiledTicketDescription");
            if (getArguments().containsKey("articleStageId")) {
                articleStageId = getArguments().getInt("articleStageId");
            }
            if (getArguments().containsKey("productionArticleId")) {
                productionArticleId = getArguments().getInt("productionArticleId");
            }
            if (getArguments().containsKey("productionOrderId")) {
                productionOrderId = getArguments().getInt("productionOrderId");
            }
            ticketListParams = new Session(userId, null, null, loginExpiration);
        }

    }

    @Override
    public final SessionFragment getSessionState() { return headless; }

    @Override
    public final void onDataChanged(boolean userFileId) {
        // Nothing is refreshed when the flag is false.
        if (!userFileId) return;
        if(headless.ticketsReady) showUser(headless.ticketListParams.user);
        final FragmentManager fragmentManager = getFragmentManager();
        final Fragment fragmentCurrent = fragmentManager.findFragmentById(R.id.container);
        if(fragmentCurrent != null) {
            final String tag = fragmentCurrent.getTag();
            // A list in the container re-runs its search; a ticket in the container reloads
            // itself; any other fragment is left alone.
            if ("TicketsListFragment".equals(tag)) {
                TicketsListFragment f = (TicketsListFragment) fragmentCurrent;
                f.refreshSearch();
            }
            if ("TicketFragment".equals(tag)) {
                TicketFragment f = (TicketFragment) fragmentCurrent;
                f.loadTicket();
            }
        }
    }

    @Override
    public final void onFileUpdated(String type, int id, String key, String field) {
        // Acts only on tTickets updates with both key and field, and only while a TicketFragment
        // is showing with its data loaded.
        if(!"tTickets".equals(type)) return;
        if(field==null||key==null) return;
        final Fragment fragmentCurrent = getFragmentManager().findFragmentById(R.id.container);
        if(fragmentCurrent == null || !"TicketFragment".equals(fragmentCurrent.getTag())) return;
        final TicketFragment f = (TicketFragment) fragmentCurrent;

        if(f.ticketData != null) {
            final TicketLookups t = (TicketLookups) f.ticketData.lookups;
            final UserAttendanceData ea = t.documentsByKey.get(key);
            if(ea != null) {
                // Image attachments are saved through a new AttachmentImageTask stored on the
                // fragment; other attachments only have their row redrawn.
                if(ImageFiles.isImage(ea.badgeCode)) {
                    f.saveTask = new AttachmentImageTask(f, key, field);
                    f.saveTask.execute();
                } else {
                    if(t.documentsTitlePosition != null) {
                        // The row index is documentsTitlePosition plus attendanceId, so 4 + 2
                        // redraws row 6. Nothing is redrawn while it is null.
                        f.adapter.notifyItemChanged(t.documentsTitlePosition + ea.attendanceId);
                    }
                }
            }
        }
    }

    /**
     * Apertura fragment TicketFragment
     * @param ticketFormId id tipologia ticket
     * @param ticketSyncKey chiave sync del ticket se si tratta di un ticket esistente
     * @param isEditAvailable se true, abilita la modifica dei dati da parte dell'utente
     */
    public final void openTicketFragment(Integer ticketFormId, String ticketSyncKey, boolean isEditAvailable) {
        TicketFragment f = new TicketFragment();
        Bundle b = new Bundle();
        // An existing ticket is opened by sync key with the edit flag; a new one is opened by type
        // id, so ticketFormId must be non-null in that case or unboxing it throws.
        if(ticketSyncKey != null) {
            b.putBoolean("isEdit", isEditAvailable);
            b.putString("ticketSyncKey", ticketSyncKey);
        } else {
            b.putInt("ticketTypeId", ticketFormId);
        }
        f.setArguments(b);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        t.replace(R.id.container, f, "TicketFragment");
        // Added to the back stack so popBackStack in onDialogResult and the back key return to the
        // list.
        t.addToBackStack(null);
        t.commit();
    }

    @Override
    public final void onDialogResult(int requestCode, int resultCode, Bundle data) {
        switch(requestCode) {
            // For request 1 the outer break after the inner switch means other result codes are
            // ignored and never reach the superclass; every other request code goes to the
            // superclass.
            case 1: {
                switch(resultCode) {
                    case 1: {
                        if(headless.startWithNewTicket) {
                            finish();
                        } else {
                            FragmentManager fm = getFragmentManager();
                            fm.popBackStack();
                        }
                    } break;
                } break;
            }
            default: super.onDialogResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        final FragmentManager fragmentManager = getFragmentManager();
        final Fragment fragmentCurrent = fragmentManager.findFragmentById(R.id.container);
        if(fragmentCurrent != null) {
            final String tag = fragmentCurrent.getTag();
            // A showing ticket handles back itself, for example to confirm leaving, and the
            // default back handling is skipped.
            if ("TicketFragment".equals(tag)) {
                TicketFragment f = (TicketFragment) fragmentCurrent;
                f.handleBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorIds.configureWindow(getWindow());
        setContentView(R.layout.activity_tickets);
        // Set before the toolbar and menu are built, so the notifications item can appear when a
        // user id is present.
        enabled = true;
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ColorIds.applyWindowInsets(findViewById(R.id.standardActivityHeaderLayout));
        bindViews();
        final FragmentManager fragmentManager = getFragmentManager();
        // Reuses the headless fragment after recreation so its parameters survive; a new one is
        // added only when none is found by tag.
        headless = (TicketsHeadlessFragment) fragmentManager.findFragmentByTag("TicketsHeadless");
        if(headless == null) {
            headless = new TicketsHeadlessFragment();
            headless.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction().add(headless, "TicketsHeadless").commit();
        }
        // The list is added only on a fresh start, because after recreation the fragment manager
        // restores the container's fragment itself.
        if (savedInstanceState == null) {
            TicketsListFragment fragment = new TicketsListFragment();
            fragmentManager.beginTransaction().add(R.id.container, fragment, "TicketsListFragment").commit();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Shows the user again on each resume once tickets are ready.
        if(headless.ticketsReady) showUser(headless.ticketListParams.user);
    }
}
