/*
 * Handles clicks on the print children screen, with one listener shared by the article rows and
 * the three buttons. Everything is reached through the adapter: its selection state and the
 * PrintActivity that hosts it. A row click changes the shared selectedIds set and redraws two
 * adapter positions. A button click hands off to the activity, and print first builds a JSON
 * payload from the selection and the chosen printer.
 */
package it.mimedex.iriday;

import android.view.View;

import com.google.gson.Gson;

import it.mimedex.iriday.mes.R;
import unnamed.PrintChildRowHolder;
import unnamed.PrintChildrenState;
import unnamed.PrintType;

/**
 * Clicks of the print children screen: an article row ticks or unticks it; print sends the ticked
 * children's labels to the chosen printer; cancel closes; skip ends the print step without them.
 */
public final class PrintChildrenClickListener implements View.OnClickListener {
    public final PrintChildrenAdapter adapter;

    public PrintChildrenClickListener(PrintChildrenAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PrintActivity activity = adapter.printActivity;
        PrintChildrenState data = adapter.data;
        if (v.getTag() instanceof PrintChildRowHolder) {
            PrintChildRowHolder holder = (PrintChildRowHolder) v.getTag();
            // remove returns false only when the id was absent, so a single call toggles the tick:
            // a ticked id is removed, an unticked one is added.
            if (!data.selectedIds.remove(holder.articleId)) {
                data.selectedIds.add(holder.articleId);
            }
            adapter.notifyItemChanged(holder.getAdapterPosition());
            // The buttons row at buttonsPosition is rebound as well after every selection change.
            adapter.notifyItemChanged(data.data.buttonsPosition);
            return;
        }
        int id = v.getId();
        if (id == R.id.printButton) {
            PrintModels$PrintOutput output = new PrintModels$PrintOutput();
            // The selection is copied, so later row clicks do not change the payload being sent.
            output.ids = new java.util.HashSet<>(data.selectedIds);
            output.userId = activity.headless.userId;
            output.articleId = activity.headless.articleId;
            output.articleStageId = activity.headless.articleStageId;
            // printerPosition must index an existing entry of printers, otherwise get throws.
            output.printerId = data.data.printers.get(data.printerPosition).id;
            activity.startPrintRequest(PrintType.LEFTOVER_MATERIALS, new Gson().toJson(output), output.printerId);
        } else if (id == R.id.cancelButton) {
            activity.finish();
        } else if (id == R.id.skipButton) {
            // Skip completes the same print type with a null result instead of sending anything.
            activity.onPrintComplete(PrintType.LEFTOVER_MATERIALS, null);
        }
    }
}
