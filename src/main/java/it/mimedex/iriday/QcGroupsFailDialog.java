/*
 * Read-only dialog listing the quality control groups passed in the "qualityControlGroups"
 * argument, under a subtitle row, with a failure title and a single OK button. onCreateDialog
 * turns each group into a labelled row for QualityControlCheckFailAdapter. Scrolling the list
 * reschedules workState's expiry until onDetach clears workState.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.DebugLog;
import unnamed.RecyclerScrollListener;
import unnamed.ValueEntry;

public class QcGroupsFailDialog extends DialogFragment {
    static {
        DebugLog.makeLogTag("QcGroupsFailDataDF");
    }

    public LavoriActivity.LavoriState workState;

    public enum RowType {SUBTITLE, GROUP}

    public QcGroupsFailDialog() {}

    public QcGroupsFailDialog(int i) {}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        workState = ((LavoriActivity) getActivity()).headless;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        @SuppressWarnings("unchecked") ArrayList<ValueEntry> qualityControlGroups = (ArrayList<ValueEntry>) getArguments().getSerializable("qualityControlGroups");

        ArrayList<LabeledSource> recyclerItems = new ArrayList<>();
        // The subtitle row comes first, so groups start at index 1: for example, two groups give
        // three rows.
        recyclerItems.add(new LabeledSource(RowType.SUBTITLE));
        for (ValueEntry e : qualityControlGroups) {
            LabeledSource item = new LabeledSource(RowType.GROUP);
            // A group with an empty name is labelled by its count; for example, name "" and count
            // 3 give the label "3".
            item.label = (TextUtils.isEmpty(e.name) ? Integer.toString(e.count) : e.name);
            recyclerItems.add(item);
        }

        View v;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        TextView title = (TextView) inflater.inflate(R.layout.dialog_fragment_fail_title, null);
        title.setText(R.string.quality_control_groups_validity_check_fail_title);
        v = inflater.inflate(R.layout.dialog_fragment_recyclerview, null);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        QualityControlCheckFailAdapter adapter =
                new QualityControlCheckFailAdapter(recyclerItems);
        recyclerView.setAdapter(adapter);
        // The null check covers scroll events arriving after onDetach has cleared workState.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(() -> {
            if (workState != null) workState.scheduleExpiry();
        }));
        recyclerView.setVisibility(View.VISIBLE);
        v.findViewById(R.id.progressbar).setVisibility(View.GONE);
        builder.setCustomTitle(title);
        builder.setView(v);
        builder.setPositiveButton(R.string.ok, null);
        Dialog dialog = builder.create();
        // The OK button dismisses through AlertDialog's default handling; a tap outside the dialog
        // does not.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public final void onDetach() {
        workState = null;
        super.onDetach();
    }
}
