package it.mimedex.iriday;

import android.view.View;

import it.mimedex.iriday.mes.R;

import unnamed.ActualActivity;
import unnamed.ArticleField;
import unnamed.ReportRowHolder;

/**
 * Clicks of the deferred-report rows (ReportsAdapter): a row opens its report for editing; the
 * edit icons and check boxes of the report being edited open that field's editor.
 */
public final class ReportRowListener {
    public final LavoriActivity activity;

    public ReportRowListener(LavoriActivity activity) {
        this.activity = activity;
    }

    public void onClick(ReportRowHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        ActualActivity report = (ActualActivity) activity.headless.activities.get(position);
        int id = view.getId();
        if (id == R.id.mainLL) {
            // Another report can be opened only when none is being edited.
            if (activity.headless.getSelectedItem() == null) {
                activity.selectWork(report.syncKey);
            }
            return;
        }
        if (!report.open) {
            return;
        }
        if (id == R.id.supervisedIV) {
            activity.showDialogFor(ArticleField.SUPERVISION);
        } else if (id == R.id.editMachineIV) {
            activity.showDialogFor(ArticleField.MACHINE);
        } else if (id == R.id.editDurationIV) {
            activity.showDialogFor(ArticleField.DURATION);
        } else if (id == R.id.editCustomIdIV) {
            activity.showDialogFor(ArticleField.CUSTOM_ID);
        } else if (id == R.id.editQuantityIV) {
            activity.showDialogFor(ArticleField.QUANTITY);
        } else if (id == R.id.completionIV) {
            activity.showDialogFor(ArticleField.COMPLETION_REQUEST);
        } else if (id == R.id.editNoteIV) {
            activity.showDialogFor(ArticleField.NOTES);
        }
    }

    /** A long press does nothing more than a press: it is not consumed. */
    public boolean onLongClick(ReportRowHolder holder, View view) {
        return false;
    }
}
