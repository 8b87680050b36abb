/*
 * Shows one day of time-entry reports in a list, with toolbar buttons that switch between browsing
 * (add, complete, day arrows) and editing (save, cancel, delete) depending on whether the shared
 * state has a selected item. All data lives in the host activity's headless LavoriState, which the
 * fragment takes in onActivityCreated and shares with its adapter. Clicks either record a pending
 * action and start navigation, save the selected entry under the state's data lock, or move the
 * calendar a day and reload. refresh rebuilds every button state and calls updateDateControls
 * first, because that method sets canGoForward, which refresh then reads.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import unnamed.ActualActivity;
import unnamed.ActualActivity.ArticleStageItem;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import androidx.recyclerview.widget.DividerItemDecoration;
import unnamed.DialogAction;
import unnamed.StringUtils;

public class ReportsFragment extends Fragment implements View.OnClickListener {
    static { DebugLog.makeLogTag("RepFragment"); }

    //controls
    public ImageView addButton, saveButton, cancelButton, completeButton;
    public TextView deleteButton;
    public TextView dateText, totalHoursText;
    public ImageView yesterdayButton, tomorrowButton;
    public TextView emptyView;
    public RecyclerView recyclerView;

    //specific fields
    public LavoriActivity activity;
    /**
     * Same object as activity.headless; set in onActivityCreated and cleared in onDetach.
     */
    public LavoriActivity.LavoriState reportState;
    /**
     * Written by updateDateControls from the editable-days setting; refresh reads it to decide
     * whether the add button is enabled.
     */
    public boolean canGoForward = true;
    public ReportsAdapter adapter;

    // Required empty public constructor
    public ReportsFragment() {
    }

    /**
     * Only binds views and listeners; the adapter is attached later in onActivityCreated, once the
     * shared state is reachable.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        //field const set
        emptyView = view.findViewById(R.id.emptyView);
        addButton = view.findViewById(R.id.aggiungiIV);
        // The save button's listener is not fixed here: refresh sets it to this or to null
        // depending on whether saving is allowed.
        addButton.setOnClickListener(this);
        saveButton = view.findViewById(R.id.saveIV);
        saveButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancelIV);
        cancelButton.setOnClickListener(this);
        completeButton = view.findViewById(R.id.completeIV);
        completeButton.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.deleteTV);
        deleteButton.setOnClickListener(this);
        dateText = view.findViewById(R.id.reportsDateTV);
        yesterdayButton = view.findViewById(R.id.yesterdayIV);
        yesterdayButton.setOnClickListener(this);
        tomorrowButton = view.findViewById(R.id.tomorrowIV);
        tomorrowButton.setOnClickListener(this);
        totalHoursText = view.findViewById(R.id.totalHoursTV);
        recyclerView = view.findViewById(R.id.recyclerView);

        //recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // onResume and the click handlers dereference both fields, so they depend on
        // onActivityCreated having set them.
        activity = null;
        reportState = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads the current calendar range and then notifies the activity, the same two steps
        // that end resetAndReload.
        reportState.loadCalendarRange();
        activity.onDataChanged(false);
    }

    //**** adapter callbacks ****
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a LavoriActivity; any other host throws
        // ClassCastException.
        activity = (LavoriActivity)getActivity();
        reportState = activity.headless;
        adapter = new ReportsAdapter(getActivity(), reportState, this);
        recyclerView.setAdapter(adapter);
        // Passing null means there is no selected key to scroll to.
        refresh(null);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aggiungiIV) {
            // The action is stored before startNavigation so the shared state already holds it
            // when navigation begins; the complete button follows the same pattern.
            reportState.pendingAction = DialogAction.REPORT;
            activity.startNavigation();
        } else if (id == R.id.completeIV) {
            reportState.pendingAction = DialogAction.COMPLETION;
            activity.startNavigation();
        } else if (id == R.id.saveIV) {
            ActualActivity current = activity.headless.getSelectedItem();
            // The save and the map insert happen under one lock, so other holders of dataLock
            // never see a saved entry missing from activityByKey.
            synchronized (activity.headless.dataLock) {
                // an activity without key has not been stored yet
                boolean isNew = current.syncKey == null;
                // A false result means the save failed: an already stored entry ends its time
                // entry, while a new one is discarded. On success a new entry is registered under
                // the syncKey it holds after the save, which was null before.
                if (!EventStatics.saveActualActivity(current, activity.headless.getUserId())) {
                    if (!isNew)
                        activity.finishTimeEntry();
                    else
                        activity.discardNewActivity();
                } else if (isNew) {
                    activity.headless.activityByKey.put(current.syncKey, current);
                }
            }
            // The selected key is read before the selection is cleared so adapter2 can still be
            // refreshed around that row, and a sync is started afterwards.
            current.closeEditing();
            current.open = false;
            LavoriActivity.LavoriState state = activity.headless;
            String selectedKey = state.selectedKey;
            state.selectedKey = null;
            state.currentActivity = null;
            activity.adapter2.refresh(selectedKey);
            new MainSync().syncNow();
        } else if (id == R.id.cancelIV) {
            activity.finishTimeEntry();
        } else if (id == R.id.deleteTV) {
            activity.markActivitiesPending();
        } else if (id == R.id.yesterdayIV || id == R.id.tomorrowIV) {
            int increment = (v.getId() == R.id.yesterdayIV) ? -1 : 1;
            // The shared calendar is changed in place, e.g. the tomorrow arrow adds one day;
            // resetAndReload then empties the old day's data and loads the new one.
            reportState.calendar.add(Calendar.DAY_OF_YEAR, increment);
            updateDateControls();
            resetAndReload();
        }
    }

    //refresh
    public final void refresh(String selectedKey) {
        // Looked up before any controls change; used at the end to scroll to the selected row.
        Integer selectedPosition = reportState.indexOfItem(selectedKey);

        //updates controls
        updateDateControls();

        ActualActivity currentActivity = reportState.getSelectedItem();

        if (currentActivity == null) {
            // Browse mode: adding is allowed only when no reload is running and the date is inside
            // the editable window computed by updateDateControls.
            if (!reportState.refreshing && canGoForward) {
                addButton.setImageResource(R.drawable.ic_reports_aggiungi);
                addButton.setEnabled(true);
            }
            else {
                addButton.setImageResource(R.drawable.ic_reports_aggiungi_disabled);
                addButton.setEnabled(false);
            }
            addButton.setVisibility(View.VISIBLE);
            Settings.ViewParamsDeferred vpd = reportState.session.settings.viewParamsDeferred;
            // With no deferred view parameters the complete button keeps whatever visibility it
            // had.
            if (vpd != null) {
                completeButton.setVisibility(vpd.enableArticleStageCompletion ? View.VISIBLE : View.GONE);
            }
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            ActualActivity activity = reportState.getSelectedItem();
            addButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            ArticleStageItem articleStage = activity.stage;
            // Save is disabled by removing the listener, not by setEnabled. Checks run in order: a
            // required machine or the article missing, then a required quantity that is null or
            // not above zero, e.g. quantity 0 with quantityRequired true keeps save off.
            if ((articleStage.machineRequired && activity.machine == null) || activity.stage.article == null) {
                saveButton.setImageResource(R.drawable.ic_reports_save_disabled);
                saveButton.setOnClickListener(null);
            } else if (Boolean.TRUE.equals(articleStage.quantityRequired) && (activity.quantity == null || activity.quantity.compareTo(BigDecimal.ZERO) <= 0)) {
                saveButton.setImageResource(R.drawable.ic_reports_save_disabled);
                saveButton.setOnClickListener(null);
            } else if((activity.machine != null && !activity.machine.equals(activity.savedMachine)) ||
                    (activity.savedMachine != null && !activity.savedMachine.equals(activity.machine)) ||
                    (activity.completionRequested != null && !activity.completionRequested.equals(activity.savedCompletionRequested)) ||
                    (activity.savedCompletionRequested != null && !activity.savedCompletionRequested.equals(activity.completionRequested)) ||
                    (activity.isSupervised != activity.previousSupervised) ||
                    (activity.notes != null ? !activity.notes.equals(activity.savedNotes) : activity.savedNotes != null) ||
                    (activity.quantity != null && (activity.savedQuantity == null || activity.quantity.compareTo(activity.savedQuantity) != 0)) ||
                    (activity.savedQuantity != null && (activity.quantity == null || activity.savedQuantity.compareTo(activity.quantity) != 0)) ||
                    !(activity.customId != null ? activity.customId.equals(activity.savedCustomId) : activity.savedCustomId == null) ||
                    !Objects.equals(activity.endTimestamp, activity.previousEnd)) {
                // Reached when any field differs from its saved copy. Each pair is tested in both
                // directions so null against non-null counts as a change, and quantities use
                // compareTo so 1.0 and 1.00 count as equal.
                saveButton.setImageResource(R.drawable.ic_reports_save);
                saveButton.setOnClickListener(this);
            } else {
                saveButton.setImageResource(R.drawable.ic_reports_save_disabled);
                saveButton.setOnClickListener(null);
            }
            saveButton.setVisibility(View.VISIBLE);
            // Delete is offered only for entries that isPersistent reports as stored.
            deleteButton.setVisibility(activity.isPersistent() ? View.VISIBLE : View.GONE);
        }

        // resetAndReload zeroes lastUpdate before calling refresh, so during a reload this label
        // shows the formatted value of 0.
        totalHoursText.setText(StringUtils.formatDuration(reportState.lastUpdate));
        recyclerView.setVisibility(reportState.activities.size() > 0 ? View.VISIBLE : View.GONE);
        if (reportState.activities.size() > 0)
            emptyView.setVisibility(View.GONE);
        else {
            // firstLoad tells a reload in progress apart from a day that really has no entries;
            // resetAndReload sets it so the loading text appears.
            emptyView.setText(reportState.firstLoad ? R.string.reading_in_progress : R.string.reports_fragment_empty);
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.refreshRows();
        // scrollToPosition is given the selected row position when there is one.
        if (selectedPosition != null) recyclerView.scrollToPosition(selectedPosition);
    }

    //functions
    public final void updateDateControls() {
        long dateInMillis = reportState.calendar.getTimeInMillis();

        String dateStr;
        try {
            // A relative day name is tried first; when it returns null the date falls back to a
            // weekday abbreviation followed by day/month/year in the default locale.
            dateStr = DateTimeFormatUtil.getRelativeDayName(dateInMillis);
            if (dateStr == null) {
                java.text.DateFormat dateFormat = new SimpleDateFormat("EEE dd/MM/yyyy", Locale.getDefault());
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTimeInMillis(dateInMillis);
                dateStr = dateFormat.format(dateCalendar.getTime());
            }
        } catch (Exception ex) {
            // The exception is logged and the label is set to null text instead of failing the
            // refresh.
            ErrorLogger.saveException(ex, true);
            dateStr = null;
        }
        dateText.setText(dateStr);
        //enable or disable forward button depending on if current day is reached
        //IMPORTANT: ovviamente da bloccare solo se non e' in riscrittura
        if (reportState.getSelectedItem() != null) {
            // While an entry is being edited both arrows are locked so the day cannot change under
            // the edit.
            tomorrowButton.setEnabled(false);
            yesterdayButton.setEnabled(false);
        } else {
            Calendar nowCalendar = Calendar.getInstance();
            // Forward is enabled only while the calendar is before now; back only while it is
            // later than now minus six days, so the arrows cover about a week of days.
            tomorrowButton.setEnabled(nowCalendar.compareTo(reportState.calendar) > 0);
            nowCalendar.add(Calendar.DAY_OF_YEAR, -6);
            yesterdayButton.setEnabled(nowCalendar.compareTo(reportState.calendar) < 0);
        }

        //control date forward disabling
        Integer maxDaysAhead = reportState.session.settings.deferredEditableDays;
        // A null or negative setting leaves adding unrestricted and 0 blocks it. Otherwise adding
        // is allowed only if the calendar is at or after now minus (days - 1) days, e.g. 3 gives
        // now minus 2 days, so today and the two days before.
        if (maxDaysAhead != null && maxDaysAhead >= 0)
            if (reportState.session.settings.deferredEditableDays == 0)
                canGoForward = false;
            else {
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.add(Calendar.DAY_OF_YEAR, 1 - reportState.session.settings.deferredEditableDays);
                canGoForward = (nowCalendar.compareTo(reportState.calendar) > 0) ? false : true;
            }
        else
            canGoForward = true;
    }

    /**
     * The flags are set before refresh runs so the add button is disabled and the loading text is
     * shown. Lists, selection and total are cleared under dataLock, then the range is reloaded and
     * the activity notified, as in onResume.
     */
    public final void resetAndReload() {
        reportState.firstLoad = true;
        reportState.refreshing = true;
        synchronized (reportState.dataLock) {
            reportState.activities.clear();
            reportState.activityByKey.clear();
            reportState.selectedKey = null;
            reportState.currentActivity = null;
            reportState.lastUpdate = 0L;
        }
        refresh(null);
        reportState.loadCalendarRange();
        activity.onDataChanged(false);
    }
}
