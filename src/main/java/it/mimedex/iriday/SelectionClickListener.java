/*
 * Handles clicks on the document radio rows of a CameraPictureDialogFragment. Each clicked view's
 * CountFlag tag gives a document index and a model flag, which the listener stores as the
 * fragment's choice. It then resets the previously chosen document's rows, sets the checked and
 * enabled state of the newly chosen document's rows, and revalidates the fragment's output type.
 */
package it.mimedex.iriday;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

import unnamed.CountFlag;
import unnamed.RadioRowHolder;

public final class SelectionClickListener implements View.OnClickListener {
    public final CameraPictureDialogFragment state;

    public SelectionClickListener(CameraPictureDialogFragment state) {
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        SparseArray<HashMap<Boolean, RadioRowHolder>> options = state.radioViewsByDocument;
        ((CameraActivity) state.listener).headlessFragment.scheduleTimeout();
        CountFlag tag = (CountFlag) v.getTag();
        Integer oldSelection = state.chosenDocumentIndex;
        state.chosenDocumentIndex = tag.count;
        state.chosenIsModel = tag.visible;
        // The old document's rows are unchecked and re-enabled only when a different document is
        // chosen; clicking the same document skips this step.
        if (oldSelection != null && !state.chosenDocumentIndex.equals(oldSelection)) {
            for (RadioRowHolder option : options.get(oldSelection).values()) {
                option.radioButton.setChecked(false);
                option.radioButton.setEnabled(true);
                option.titleView.setEnabled(true);
                option.subtitleView.setEnabled(true);
            }
        }
        if (state.chosenDocumentIndex != null) {
            HashMap<Boolean, RadioRowHolder> selected = options.get(state.chosenDocumentIndex);
            for (Boolean b : selected.keySet()) {
                RadioRowHolder option = selected.get(b);
                // Each document has rows keyed true and false. With chosenIsModel true, both rows
                // are checked and only the true row stays enabled. With it false, only the false
                // row is checked and both rows stay enabled.
                option.radioButton.setChecked(state.chosenIsModel || !b);
                boolean enabled = b || !state.chosenIsModel;
                option.radioButton.setEnabled(enabled);
                option.titleView.setEnabled(enabled);
                option.subtitleView.setEnabled(enabled);
            }
        }
        state.validateOutputType(state.outputType);
    }
}
