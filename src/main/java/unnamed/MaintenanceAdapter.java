/*
 * Feeds a RecyclerView from one of two row models, chosen by type at construction. getItemCount
 * and getItemViewType read the current model's row list, and each view type is the ordinal of that
 * row's kind. onCreateViewHolder turns the ordinal back into the enum, inflates the matching
 * layout and wires the holder, with this adapter as callback and the holder as click listener.
 * onBindViewHolder then fills the holder for the row at a position. Expansion flags kept in the
 * models pick the arrow icons, and formatHours renders durations with the hoursUnit and
 * minutesUnit words.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import it.mimedex.iriday.ErrorLogger;

import android.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.CursorRecord;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves two lists, chosen by type: 0 is the maintenance history and any other value is the
 * maintenances list. The Object fields change meaning with the mode. In history mode, data is a
 * MaintenanceHistory and expandedState is the current operator id as an Integer. In list mode, data is
 * the ItemType, expandedState is a MaintenanceData and clickListener is the partial-label
 * String. A field holding the other mode's type makes every cast throw ClassCastException.
 */
public final class MaintenanceAdapter extends RecyclerView.Adapter
{
    /**
     * Final, so the mode and the meaning of the Object fields stay the same across the count,
     * view-type, create and bind calls for one list.
     */
    public final byte type;

    public Object data;
    public Object adapterData;
    public Fragment fragment;
    public Object reportSource;
    public Object expandedState;
    public Object clickListener;

    /**
     * These unit words follow the numbers in formatHours and in the worked-time row. If one is
     * unset, StringBuilder.append writes the text null in its place.
     */
    public String hoursUnit;
    public String minutesUnit;

    /**
     * Only the mode is set here; the model objects, unit words and click listener must be assigned
     * before the list asks for rows.
     */
    public MaintenanceAdapter(byte type)
    {
        this.type = type;
    }

    /**
     * Renders decimal hours as whole hours plus truncated minutes, each followed by its unit word.
     * 2.5 gives 2, hoursUnit, 30, minutesUnit. 3.0 gives only the hours part because its minutes
     * are 0, and 0.25 gives 15 minutes alone.
     */
    public final String formatHours(double hours)
    {
        // Zero and negative durations become the same dash placeholder the callers use for missing
        // values.
        if (hours <= 0)
            return " -";

        StringBuilder builder = new StringBuilder();
        boolean hoursFormatted;
        if (hours >= 1)
        {
            builder.append((long) hours);
            builder.append(" ");
            builder.append(hoursUnit);
            hoursFormatted = true;
        }
        else
            hoursFormatted = false;

        // The fraction is scaled and truncated, not rounded: 1.999 hours leaves 59 minutes, and
        // anything under one minute gives 0.
        int minutes = (int) ((hours - (int) hours) * 60);
        // With no hours part the minutes are always written, so 0.01 hours gives 0 and minutesUnit
        // rather than an empty string.
        if (minutes > 0 || !hoursFormatted)
        {
            if (hoursFormatted)
                builder.append(" ");
            builder.append(minutes);
            builder.append(" ");
            builder.append(minutesUnit);
        }

        return builder.toString();
    }

    /**
     * A maintenance type's code on the main label and its description on the secondary one; the
     * secondary label is hidden when there is no description or it repeats the code.
     */
    public static void setLabels(String mainLabel, String secondaryLabel, TextView mainView, TextView secondaryView)
    {
        mainView.setText(mainLabel);
        // A null or empty description, or one equal to the code, hides the secondary view. Its
        // text is reset either way, so a recycled view never keeps another row's description.
        boolean secondaryShown = !TextUtils.isEmpty(secondaryLabel) && !secondaryLabel.equals(mainLabel);
        secondaryView.setText(secondaryShown ? secondaryLabel : null);
        secondaryView.setVisibility(secondaryShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the data-updated sentence for a timestamp, or the not-updated message when the
     * timestamp is null.
     */
    public static void setDataUpdatedText(TextView textView, Long dataUpdatedTo)
    {
        if (dataUpdatedTo != null)
        {
            // The date-time from DateTimeFormatUtil is lowercased before String.format puts it
            // into the resource template.
            textView.setText(String.format(
                    MyApplication.appContext.getString(R.string.maintenances_list_fragment_data_updated_to),
                    DateTimeFormatUtil.formatDateTime(1, 3, dataUpdatedTo).toLowerCase()
            ));
        }
        else
            textView.setText(R.string.maintenances_list_fragment_data_not_updated);
    }

    /**
     * Counts the current mode's rows; the model must be set before the RecyclerView asks, since a
     * null model fails when .result is read.
     */
    @Override
    public final int getItemCount()
    {
        switch (type)
        {
            case 0: return ((MaintenanceHistory) data).result.items.size();
            default: return ((MaintenanceData) expandedState).result.rows.size();
        }
    }

    /**
     * The row kind's ordinal doubles as the view type. onCreateViewHolder indexes the same enum's
     * values() with it, so each mode uses its own enum's numbering.
     */
    @Override
    public final int getItemViewType(int position)
    {
        switch (type)
        {
            case 0: return ((MaintenanceHistory) data).result.items.get(position).type.ordinal();
            default: return ((MaintenanceData) expandedState).result.rows.get(position).type.ordinal();
        }
    }

    /**
     * Builds one holder per view type and does here all the setup that depends on the row kind
     * alone, such as fixed labels and icons. RecyclerView reuses a holder only for rows of the
     * same view type, so that setup survives recycling. values() order must match the ordinals
     * returned by getItemViewType.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (type)
        {
            case 0:
                {
                    MaintenanceHistoryRowType rowType = MaintenanceHistoryRowType.values()[viewType];
                    switch (rowType) {
                        case TITLE:
                            {
                                View baseView = ViewInflater.inflate(
                                        parent, R.layout.fragment_maintenances_history_title_row, parent, false);
                                HistoryTitleHolder holder = new HistoryTitleHolder(baseView);
                                // Title rows need only their label view; the text comes from the
                                // history label at bind time.
                                holder.labelView = (TextView)baseView.findViewById(R.id.labelTV);
                                return holder;
                            }
                        case REPORT:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_history_report_row, parent, false);
                                ReportHolder holder = new ReportHolder(baseView);
                                // The whole report row is clickable and handled by the holder,
                                // which gets this adapter as its callback.
                                holder.callback = this;
                                holder.mainLabelView = baseView.findViewById(R.id.maintenanceTypeMainLabelTV);
                                holder.secondaryLabelView = baseView.findViewById(R.id.maintenanceTypeSecondaryLabelTV);
                                holder.arrowView = baseView.findViewById(R.id.arrowIV);
                                holder.extraordinaryView = baseView.findViewById(R.id.extraordinaryIV);
                                holder.noteView = baseView.findViewById(R.id.noteIV);
                                baseView.setOnClickListener(holder);
                                return holder;
                            }
                        case SESSION:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_history_session_row, parent, false);
                                // Session rows register the holder for both the row and the edit
                                // icon, so one listener serves both targets.
                                SessionHolder holder = new SessionHolder(baseView);
                                holder.callback = this;
                                holder.timestampView = baseView.findViewById(R.id.timestampTV);
                                holder.operatorRow = baseView.findViewById(R.id.operatorTR);
                                holder.operatorView = baseView.findViewById(R.id.operatorTV);
                                baseView.findViewById(R.id.workedTimeTR); // ancora non usato
                                holder.workedTimeView = baseView.findViewById(R.id.workedTimeTV);
                                holder.workedQuantityRow = baseView.findViewById(R.id.workedQuantityTR);
                                holder.workedQuantityView = baseView.findViewById(R.id.workedQuantityTV);
                                // countView is filled at bind time with the number of reports in
                                // the session.
                                holder.countView = baseView.findViewById(R.id.numberOfTV);
                                holder.arrowView = baseView.findViewById(R.id.arrowIV);
                                baseView.setOnClickListener(holder);
                                holder.editView = baseView.findViewById(R.id.editIV);
                                holder.editView.setOnClickListener(holder);
                                holder.noteView = baseView.findViewById(R.id.noteIV);
                                return holder;
                            }
                        case REPORT_MAINTENANCE_HOURS:
                        case REPORT_NOTES:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_history_report_detail_row, parent, false);
                                ReportDetailHolder holder = new ReportDetailHolder(baseView);
                                TextView tv = baseView.findViewById(R.id.labelTV);
                                holder.valueView = baseView.findViewById(R.id.valueTV);
                                // Both detail kinds share one layout. The label is fixed here, so
                                // binding only has to set valueView.
                                if (rowType == MaintenanceHistoryRowType.REPORT_MAINTENANCE_HOURS)
                                    tv.setText(R.string.maintenances_history_fragment_time_spent);
                                else if (rowType == MaintenanceHistoryRowType.REPORT_NOTES)
                                    tv.setText(R.string.nota);
                                return holder;
                            }
                        case NO_RECORDS:
                            // Static rows with nothing to bind use DividerViewHolder.
                            return new DividerViewHolder(ViewInflater.inflate(parent, R.layout.fragment_maintenances_history_no_records_row, parent, false));
                        case INTERVAL:
                            return new DividerViewHolder(ViewInflater.inflate(parent, R.layout.fragment_maintenances_history_interval_row, parent, false));
                        case NEW_RECORD:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_history_new_row, parent, false);
                                // This listener is attached to the newRecordView child only, not
                                // to the whole row.
                                View.OnClickListener listener = (View.OnClickListener) clickListener;
                                DividerViewHolder holder = new DividerViewHolder(baseView);
                                baseView.findViewById(R.id.newRecordView).setOnClickListener(listener);
                                return holder;
                            }
                        default: return null;
                    }
                }
            default:
                {
                    MaintenanceRowType rowType = MaintenanceRowType.values()[viewType];
                    switch (rowType)
                    {
                        case ITEM:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_list_item_row, parent, false);
                                // Item rows, like session rows, use the holder for both row and
                                // edit-icon clicks.
                                MaintenanceItemHolder holder = new MaintenanceItemHolder(baseView);
                                holder.callback = this;
                                holder.labelView = baseView.findViewById(R.id.labelTV);
                                holder.subLabelView = baseView.findViewById(R.id.subLabel1TV);
                                holder.stateView = baseView.findViewById(R.id.stateIV);
                                holder.dataUpdatedView = baseView.findViewById(R.id.dataUpdatedToTV);
                                holder.arrowView = baseView.findViewById(R.id.arrowIV);
                                baseView.setOnClickListener(holder);
                                holder.editView = baseView.findViewById(R.id.editIV);
                                holder.editView.setOnClickListener(holder);
                                return holder;
                            }
                        case MAINTENANCE_TYPE:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_list_maintenance_type_row, parent, false);
                                MaintenanceTypeHolder holder = new MaintenanceTypeHolder(baseView);
                                holder.callback = this;
                                holder.stateView = baseView.findViewById(R.id.stateIV);
                                holder.mainLabelView = baseView.findViewById(R.id.mainLabelTV);
                                holder.secondaryLabelView = baseView.findViewById(R.id.secondaryLabelTV);
                                holder.arrowView = baseView.findViewById(R.id.arrowIV);
                                baseView.setOnClickListener(holder);
                                return holder;
                            }
                        case MAINTENANCE_PERIOD:
                        case MAINTENANCE_LAST_EXECUTION:
                        case MAINTENANCE_WORKED_TIME:
                        case MAINTENANCE_WORKED_QUANTITY:
                            {
                                // The four detail kinds share one layout. The icon and label are
                                // chosen here, so binding only has to fill the values.
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_list_maintenance_detail_row, parent, false);
                                MaintenanceDetailHolder holder = new MaintenanceDetailHolder(baseView);
                                ImageView iv = baseView.findViewById(R.id.labelIconIV);
                                TextView tv = baseView.findViewById(R.id.labelTV);
                                holder.stateView = baseView.findViewById(R.id.stateIV);
                                holder.mainValueView = baseView.findViewById(R.id.valueMainTV);
                                holder.secondaryValueView = baseView.findViewById(R.id.valueSecondaryTV);
                                if (rowType == MaintenanceRowType.MAINTENANCE_LAST_EXECUTION)
                                {
                                    iv.setImageResource(R.drawable.ic_task_check);
                                    tv.setText(R.string.maintenances_list_fragment_last_execution);
                                    // INVISIBLE keeps the state icon's space in the layout. The
                                    // secondary value is hidden once here because binding a
                                    // last-execution row never touches it.
                                    holder.stateView.setVisibility(View.INVISIBLE);
                                    holder.secondaryValueView.setVisibility(View.GONE);
                                }
                                else if (rowType == MaintenanceRowType.MAINTENANCE_PERIOD)
                                {
                                    iv.setImageResource(R.drawable.ic_event);
                                    tv.setText(R.string.maintenances_list_fragment_deadline);
                                }
                                else if (rowType == MaintenanceRowType.MAINTENANCE_WORKED_TIME)
                                {
                                    iv.setImageResource(R.drawable.ic_time);
                                    tv.setText(R.string.maintenances_list_fragment_worked_time_partial);
                                }
                                else if (rowType == MaintenanceRowType.MAINTENANCE_WORKED_QUANTITY)
                                {
                                    iv.setImageResource(R.drawable.ic_component);
                                    tv.setText(R.string.maintenances_list_fragment_worked_quantity_partial);
                                }

                                return holder;
                            }
                        case TITLE:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_list_title_row, parent, false);
                                MaintenanceTitleHolder holder = new MaintenanceTitleHolder(baseView);
                                // The title holder keeps the title, state icon and update views
                                // that binding fills from the result.
                                holder.titleView = baseView.findViewById(R.id.titleTV);
                                holder.stateView = baseView.findViewById(R.id.stateIV);
                                holder.dataUpdatedView = baseView.findViewById(R.id.dataUpdatedToTV);
                                return holder;
                            }
                        case NO_MAINTENANCES:
                        case NO_FILTERED_MAINTENANCES:
                            {
                                View baseView = ViewInflater.inflate(parent, R.layout.fragment_maintenances_list_no_maintenances_row, parent, false);
                                // The layout's root view must be a TextView. Its message is chosen
                                // here from the row kind and never changes at bind time.
                                TextView tv = (TextView) baseView;
                                tv.setText(rowType == MaintenanceRowType.NO_MAINTENANCES ? R.string.maintenances_list_fragment_no_maintenances : R.string.maintenances_list_fragment_no_filtered_maintenances);
                                return new DividerViewHolder(baseView);
                            }

                        default: return null;
                    }
                }
        }
    }

    /**
     * Fills a holder from the row at position. Flags that one branch turns off, such as visibility
     * or enabled state, are set again on the other branch, because the holder may last have shown
     * another row of the same kind.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        switch (type)
        {
            case 0:
                {
                    // In history mode, data carries the result rows, the title label, and the
                    // expandedReports and expandedSessions maps that choose the arrows.
                    MaintenanceHistory data_ = (MaintenanceHistory) data;
                    MaintenanceHistoryResult content = data_.result;
                    MaintenanceHistoryRow item = content.items.get(position);
                    switch (item.type)
                    {
                        case TITLE:
                            ((HistoryTitleHolder) viewHolder).labelView.setText(data_.label);
                            break;
                        case REPORT:
                            {
                                ReportHolder holder = (ReportHolder) viewHolder;
                                // The tag is the report's syncKey, the same key that looks up its
                                // expansion in data_.expandedReports.
                                holder.itemView.setTag(item.report.syncKey);
                                setLabels(
                                        item.report.typeCode,
                                        item.report.typeDescription,
                                        holder.mainLabelView,
                                        holder.secondaryLabelView
                                );
                                // The extraordinary and note icons are set per report, and notes
                                // count only when they are non-empty.
                                holder.extraordinaryView.setVisibility(item.report.extraordinary ? View.VISIBLE : View.GONE);
                                holder.noteView.setVisibility(!TextUtils.isEmpty(item.report.notes) ? View.VISIBLE : View.GONE);
                                // A report without child items shows a dash and is disabled, so it
                                // takes no clicks. Otherwise the arrow follows expandedReports,
                                // where Boolean.TRUE.equals treats a missing key as collapsed.
                                if (item.report.childItems.size() == 0)
                                {
                                    holder.arrowView.setImageResource(R.drawable.ic_dash);
                                    holder.itemView.setEnabled(false);
                                }
                                else
                                {
                                    holder.arrowView.setImageResource(
                                            Boolean.TRUE.equals(data_.expandedReports.get(item.report.syncKey)) ?
                                                    R.drawable.ic_arrow_list_exploded :
                                                    R.drawable.ic_arrow_list_collapsed
                                    );
                                    // Re-enabled explicitly because a recycled holder may have
                                    // been disabled for a childless report.
                                    holder.itemView.setEnabled(true);
                                }
                            }
                            break;
                        case SESSION:
                            {
                                SessionHolder holder = (SessionHolder) viewHolder;
                                holder.itemView.setTag(item.session.syncKey);
                                holder.editView.setTag(item.session.syncKey);
                                // modificabile solo entro 24 ore e dallo stesso operatore
                                Integer operatorId;
                                // The day bound 24 * 3600 * 1000 is 86,400,000, kept in long by
                                // the L factor. The operator id is read from expandedState only
                                // after the time test passes, and a null id hides the icon. A
                                // session 23 hours old whose userId matches shows the icon; one 25
                                // hours old does not.
                                holder.editView.setVisibility((TimeSync.getTime() - item.session.timestamp < 24 * 3600 * 1000L
                                        && (operatorId = (Integer) expandedState) != null
                                        && operatorId.intValue() == item.session.userId) ? View.VISIBLE : View.GONE);
                                holder.timestampView.setText(DateTimeFormatUtil.formatDateTime(1, 2, item.session.timestamp));
                                // The operator row appears only when joining first and last name
                                // gives non-empty text.
                                String operator = UiUtils.joinNonEmpty(item.session.firstName, item.session.lastName, true);
                                if (!TextUtils.isEmpty(operator))
                                {
                                    holder.operatorView.setText(operator);
                                    holder.operatorRow.setVisibility(View.VISIBLE);
                                }
                                else
                                    holder.operatorRow.setVisibility(View.GONE);
                                holder.countView.setText(Integer.toString(item.session.reports.size()));
                                // Expansion is looked up by the session syncKey, which is also
                                // stored in the row and edit-icon tags; an absent key shows the
                                // collapsed arrow.
                                holder.arrowView.setImageResource(
                                        Boolean.TRUE.equals(data_.expandedSessions.get(item.session.syncKey)) ?
                                                R.drawable.ic_arrow_list_exploded :
                                                R.drawable.ic_arrow_list_collapsed
                                );
                                holder.noteView.setVisibility(item.session.hasNotes ? View.VISIBLE : View.GONE);

                                Double workedHours = item.session.timeWorked;
                                // A missing time shows a dash, and formatHours also returns a dash
                                // for zero or negative hours.
                                holder.workedTimeView.setText(workedHours == null ? " -" : formatHours(workedHours.doubleValue()));

                                String qua;
                                CursorRecord wpd = content.unit;
                                // With no unit on the result, the quantity row is hidden for every
                                // session. With a unit, each session shows its quantity and the
                                // unit text, or a dash when it has none, and the row is made
                                // visible again for recycled holders.
                                if (wpd == null)
                                {
                                    holder.workedQuantityRow.setVisibility(View.GONE);
                                }
                                else
                                {
                                    if (item.session.processedQuantity != null)
                                    {
                                        qua = BigDecimalUtils.formatDecimal(item.session.processedQuantity, null) + " " + wpd.textValue;
                                    }
                                    else
                                        qua = " -";
                                    holder.workedQuantityView.setText(qua);

                                    holder.workedQuantityRow.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case REPORT_MAINTENANCE_HOURS:
                            {
                                ReportDetailHolder holder = (ReportDetailHolder) viewHolder;
                                // For this row type, item.report.maintenanceHours must be non-null before
                                // doubleValue is called.
                                holder.valueView.setText(formatHours(item.report.maintenanceHours.doubleValue()));
                            }
                            break;
                        case REPORT_NOTES:
                            {
                                ReportDetailHolder holder = (ReportDetailHolder) viewHolder;
                                holder.valueView.setText(item.report.notes);
                            }
                            break;
                        // Rows such as NO_RECORDS, INTERVAL and NEW_RECORD have nothing to bind.
                        default:
                            break;
                    }
                }
                break;
            default:
                {
                    // In list mode the Object fields are cast as the class note describes. text is
                    // a scratch string reused by the cases that build values.
                    String hoursUnit_ = hoursUnit;
                    String quantityWorkedPartial = (String) clickListener;
                    ItemType fragmentMode = (ItemType) data;
                    MaintenanceData temp = (MaintenanceData) expandedState;
                    MaintenancesResult gr = temp.result;
                    MaintenanceRow item = gr.rows.get(position);
                    String text = null;
                    switch (item.type)
                    {
                        case MAINTENANCE_TYPE:
                            {
                                MaintenanceTypeHolder holder = (MaintenanceTypeHolder) viewHolder;
                                MaintenanceForItem mfi = item.maintenance;
                                // Status colors are applied as a color filter on the state icon
                                // via getColor. The status fields are cast, so they must hold
                                // MaintenanceStatus values.
                                holder.stateView.setColorFilter(((MaintenanceStatus) mfi.status).getColor());
                                // The tag pairs the item id and the maintenance id, the same two
                                // keys isMaintenanceExpanded uses to pick the arrow.
                                holder.itemView.setTag(new IntPair(mfi.item.id, mfi.id));
                                setLabels(mfi.maintenanceType.code, mfi.maintenanceType.description, holder.mainLabelView, holder.secondaryLabelView);
                                holder.arrowView.setImageResource(temp.isMaintenanceExpanded(mfi.item.id, mfi.id) ? R.drawable.ic_arrow_list_exploded : R.drawable.ic_arrow_list_collapsed);
                            }
                            break;
                        case MAINTENANCE_PERIOD:
                            {
                                MaintenanceDetailHolder holder = (MaintenanceDetailHolder) viewHolder;
                                PeriodFinishLine fl = item.maintenance.period;
                                holder.stateView.setColorFilter(((MaintenanceStatus) fl.status).getColor());
                                // Without a start date there is no deadline: the main value is a
                                // dash and the secondary line is hidden.
                                if (fl.hasStartDate)
                                {
                                    holder.mainValueView.setText(fl.nextDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)));
                                    // ALERT shows the days remaining. EXPIRED shows due today when
                                    // daysLeft is 0, otherwise the overdue count with the sign
                                    // flipped, so a daysLeft of -3 prints 3. Any other status
                                    // hides the secondary line.
                                    if ((MaintenanceStatus) fl.status == MaintenanceStatus.ALERT)
                                    {
                                        holder.secondaryValueView.setText(String.format(MyApplication.appContext.getString(R.string.maintenances_list_fragment_deadline_days_remaining), fl.daysLeft));
                                        holder.secondaryValueView.setVisibility(View.VISIBLE);
                                    }
                                    else if ((MaintenanceStatus) fl.status == MaintenanceStatus.EXPIRED)
                                    {
                                        if (fl.daysLeft == 0L)
                                            holder.secondaryValueView.setText(R.string.maintenances_list_fragment_deadline_due_today);
                                        else
                                            holder.secondaryValueView.setText(String.format(MyApplication.appContext.getString(R.string.maintenances_list_fragment_deadline_days_overdue), -1 * fl.daysLeft));
                                        holder.secondaryValueView.setVisibility(View.VISIBLE);
                                    }
                                    else /// ok
                                        holder.secondaryValueView.setVisibility(View.GONE);
                                }
                                else
                                {
                                    holder.mainValueView.setText(" - ");
                                    holder.secondaryValueView.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case MAINTENANCE_WORKED_TIME:
                            {
                                MaintenanceDetailHolder holder = (MaintenanceDetailHolder) viewHolder;
                                TimeFinishLine fl = item.maintenance.workedTime;
                                holder.stateView.setColorFilter(((MaintenanceStatus) fl.status).getColor());
                                // The remaining hours get the same hours and minutes split as
                                // formatHours, and an UNDEFINED status or nothing left shows a
                                // dash. 1.25 remaining gives 1, hoursUnit, 15, minutesUnit, while
                                // 0 or -2 gives the dash.
                                if ((MaintenanceStatus) fl.status != (MaintenanceStatus.UNDEFINED) && !(fl.getRemaining() <= 0))
                                {
                                    StringBuilder sb = new StringBuilder();
                                    boolean written = false;
                                    if (fl.getRemaining() >= 1)
                                    {
                                        sb.append((long)fl.getRemaining());
                                        sb.append(" ");
                                        sb.append(hoursUnit_);
                                        written = true;
                                    }
                                    double fractionalPart = fl.getRemaining() - (int)fl.getRemaining();
                                    int minutes = (int)(fractionalPart * 60);
                                    if (minutes > 0 || !written)
                                    {
                                        if (written)
                                            sb.append(" ");
                                        sb.append(minutes);
                                        sb.append(" ");
                                        sb.append(minutesUnit);
                                    }
                                    text = sb.toString();
                                }
                                else
                                    text = " -";
                                holder.mainValueView.setText(text);
                                // The secondary line is the partial label, the finish line in its
                                // own string form, and hoursUnit, with no hours and minutes split.
                                // Its visibility stays as the layout inflated it.
                                text = quantityWorkedPartial + " " + fl.finishLine + " " + hoursUnit_;
                                holder.secondaryValueView.setText(text);
                            }
                            break;
                        case MAINTENANCE_WORKED_QUANTITY:
                            {
                                MaintenanceDetailHolder holder = (MaintenanceDetailHolder) viewHolder;
                                QuantityFinishLine fl = item.maintenance.workedQuantity;
                                holder.stateView.setColorFilter(((MaintenanceStatus) fl.status).getColor());
                                // Quantities need the item's unit; with none, the main value is a
                                // dash and the secondary line is hidden. With a unit, only
                                // UNDEFINED or a remaining of exactly zero becomes a dash, so a
                                // negative remaining is still printed with the unit.
                                if (item.maintenance.item.unit != null)
                                {
                                    if ((MaintenanceStatus) fl.status != MaintenanceStatus.UNDEFINED
                                            && !BigDecimalUtils.isZero(fl.getRemaining())
                                    )
                                        text = BigDecimalUtils.formatDecimal(fl.getRemaining(), null) + " " + item.maintenance.item.unit.textValue;
                                    else
                                        text = " -";
                                    holder.mainValueView.setText(text);
                                    // The secondary line pairs the partial label with the finish
                                    // line, formatted like the remaining value and followed by the
                                    // same unit text.
                                    text = quantityWorkedPartial + " " + BigDecimalUtils.formatDecimal(fl.finishLine, null) + " " + item.maintenance.item.unit.textValue;
                                    holder.secondaryValueView.setText(text);
                                    holder.secondaryValueView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    holder.mainValueView.setText(" -");
                                    holder.secondaryValueView.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case ITEM:
                            {
                                MaintenanceItemHolder holder = (MaintenanceItemHolder) viewHolder;
                                holder.labelView.setText(item.item.code);
                                StringBuilder extendedText = new StringBuilder();
                                // Only EQUIPMENT items with an article get a sub-label: the code
                                // and description joined by a dash, leaving out a description that
                                // is empty or equal to the code. Code A1 with description Pump
                                // gives A1 - Pump, an empty code gives Pump alone, and with both
                                // missing the sub-label is hidden.
                                if (fragmentMode == ItemType.EQUIPMENT && item.item.article != null)
                                {
                                    boolean modello = TextUtils.isEmpty((String) item.item.article.code);
                                    if (!modello)
                                        extendedText.append((String) item.item.article.code);
                                    if (!TextUtils.isEmpty((String) item.item.article.description) && !((String) item.item.article.description).equals((String) item.item.article.code))
                                    {
                                        if (!modello)
                                            extendedText.append(" - ");
                                        extendedText.append((String) item.item.article.description);
                                    }
                                }

                                if (extendedText.length() != 0)
                                {
                                    holder.subLabelView.setText(extendedText.toString());
                                    holder.subLabelView.setVisibility(View.VISIBLE);
                                }
                                else
                                    holder.subLabelView.setVisibility(View.GONE);
                                holder.stateView.setColorFilter(((MaintenanceStatus) item.item.status).getColor());
                                // The row and the edit icon are both tagged with the item id,
                                // which also keys expandedItems for the arrow below.
                                holder.itemView.setTag(item.item.id);
                                holder.editView.setTag(item.item.id);
                                // Item rows show their own update time only when the result has no
                                // shared one; the title row shows the shared time in the opposite
                                // case.
                                if (!gr.sharedUpdate)
                                {
                                    setDataUpdatedText(holder.dataUpdatedView, item.item.getDataUpdatedTo());
                                    holder.dataUpdatedView.setVisibility(View.VISIBLE);
                                }
                                else
                                    holder.dataUpdatedView.setVisibility(View.GONE);
                                holder.arrowView.setImageResource(temp.expandedItems.get(item.item.id) ? R.drawable.ic_arrow_list_exploded : R.drawable.ic_arrow_list_collapsed);
                            }
                            break;
                        case TITLE:
                            {
                                MaintenanceTitleHolder holder = (MaintenanceTitleHolder) viewHolder;
                                int textId;
                                // Only MACHINE and EQUIPMENT have a title. Any other mode is
                                // reported and the bind returns early, leaving the holder's title,
                                // color and update line as they were.
                                switch (fragmentMode)
                                {
                                    case MACHINE: textId = R.string.maintenances_list_fragment_machine_maintenance; break;
                                    case EQUIPMENT: textId = R.string.maintenances_list_fragment_equipments_maintenance; break;
                                    default:
                                        ErrorLogger.reportUnsupported(fragmentMode, " non supportato", "MaintenanceItemType ");
                                        return;
                                }
                                holder.titleView.setText(textId);
                                // The title's state color is the overall status of the whole
                                // result.
                                holder.stateView.setColorFilter(((MaintenanceStatus) gr.status).getColor());
                                if (Boolean.TRUE.equals(gr.sharedUpdate))
                                {
                                    setDataUpdatedText(holder.dataUpdatedView, gr.dataUpdatedTo);
                                    holder.dataUpdatedView.setVisibility(View.VISIBLE);
                                }
                                else
                                    holder.dataUpdatedView.setVisibility(View.GONE);
                            }
                            break;
                        case MAINTENANCE_LAST_EXECUTION:
                            {
                                MaintenanceDetailHolder holder = (MaintenanceDetailHolder) viewHolder;
                                WorkedSnapshot ws = item.maintenance.lastReport;
                                // With no last report the main value is R.string.mai; otherwise
                                // its timestamp goes through DateTimeFormatUtil. The state icon
                                // and secondary line stay as they were set at creation.
                                if (ws == null)
                                    holder.mainValueView.setText(R.string.mai);
                                else
                                    holder.mainValueView.setText(DateTimeFormatUtil.formatDateTime(0, 2, ws.timestamp));
                            }
                            break;
                        // NO_MAINTENANCES and NO_FILTERED_MAINTENANCES rows got their text at
                        // creation and need no binding.
                        default:
                            break;
                    }
                }
                break;
        }
    }
}
