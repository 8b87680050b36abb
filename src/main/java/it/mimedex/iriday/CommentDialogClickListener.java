/*
 * Reads the custom id typed into a CustomIdDialog and passes it to whichever screen opened the
 * dialog. For caller ordinal 0 it resets the LavoriActivity filter to a custom-id filter and
 * applies it. For ordinal 1 it stores the id on the current operation context and resumes the
 * OperationSequenceRunner. Empty text becomes null before either branch runs.
 */
package it.mimedex.iriday;

import android.content.DialogInterface;
import android.text.TextUtils;

import unnamed.FilterType;
import unnamed.LavoriFilter;

public final class CommentDialogClickListener implements DialogInterface.OnClickListener {
    public final CustomIdDialog dialog;

    public CommentDialogClickListener(CustomIdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CustomIdDialog dialog = this.dialog;
        String customId = dialog.customIdField.getText().toString();
        // An empty field becomes null, so both branches treat "no id" the same way.
        customId = "".equals(customId) ? null : customId;
        // the cases are the ordinals of the dialog's caller
        switch (dialog.caller.ordinal()) {
            case 0: {
                LavoriActivity lavoriActivity = (LavoriActivity) dialog.getActivity();
                // The filter state is cleared before the filter is fetched, so any other criteria
                // are dropped and only the custom id remains.
                lavoriActivity.filterState.clear();
                LavoriFilter filter = lavoriActivity.filterState.getFilter();
                if (customId != null) {
                    customId = customId.trim();
                }
                // Trimming comes first, so whitespace-only input ends up null: "  " trims to "",
                // which isEmpty turns into null.
                filter.customId = TextUtils.isEmpty(customId) ? null : customId;
                lavoriActivity.filterBar.select(null);

                lavoriActivity.applyFilter(FilterType.CUSTOM_ID);
                break;
            }
            case 1: {
                OperationSequenceRunner operationSequenceRunner = dialog.lavoriContext.operationSequenceRunner;
                LavoriActivity lavoriActivity = (LavoriActivity) dialog.getActivity();
                // This branch does not trim, so surrounding spaces reach the operation context
                // unchanged; only fully empty text becomes null.
                operationSequenceRunner.currentOperationContext.customId = customId;
                operationSequenceRunner.proceed(lavoriActivity);
                break;
            }
            default: {
                // Any caller ordinal other than 0 or 1 fails loudly instead of dropping the input.
                throw new UnsupportedOperationException("Caller non gestito: " + dialog.caller);
            }
        }
    }
}
