/*
 * Click handler for the rows of a check-records history list, where the action byte picks what a
 * click does. Both paths read the row's RecordDetails from the view tag. They reach the
 * ShipmentsCheckHistoryFragment through the adapter's item callback and call scheduleExpiry before
 * anything else.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import it.mimedex.iriday.ShipmentsCheckHistoryFragment;
import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;
import it.mimedex.iriday.mes.R;

public final class RecordClickListener implements View.OnClickListener {
	public final CheckRecordsHistoryAdapter host;
	public final byte action;
	
	public RecordClickListener(CheckRecordsHistoryAdapter host, byte action) {
		this.action = action;
		this.host = host;
	}
	
	@Override
	public final void onClick(View v) {
		switch (this.action) {
			case 0:
				RecordDetails details = (RecordDetails) v.getTag();
				ShipmentsCheckHistoryFragment host = (ShipmentsCheckHistoryFragment) this.host.itemCallback.target;
				host.activityHolder.scheduleExpiry();
				// Deletion is offered only for records that are not of the COMPLETION type, while
				// the list is unlocked and nothing is selected. The record's keys travel in the
				// Bundle, and the unexpected-article flag is the negation of articleExpected.
				if (details.type != RecordType.COMPLETION && !host.listState.data.locked && host.selection == null)
				{
					Bundle args = new Bundle();
					args.putString("recordSyncKey", details.recordSyncKey);
					args.putInt("articleId", details.articleId);
					args.putInt("displayUnitId", details.displayUnitId);
					args.putBoolean("isUnexpectedArticle", !details.articleExpected);
					ConfirmDialogFragment.showConfirm(host.getActivity(), R.string.deletion_confirmation_title, R.string.shipments_check_record_dialog_deletion_confirmation_message, 2, args);
				}
				break;
			default:
				details = (RecordDetails) v.getTag();
				host = (ShipmentsCheckHistoryFragment) this.host.itemCallback.target;
				host.activityHolder.scheduleExpiry();
				// Any action other than 0 opens the record dialog for the same record. Unlike
				// deletion, this path does not check for a current selection.
				if (details.type != RecordType.COMPLETION && !host.listState.data.locked)
				{
					ShipmentsCheckRecordDialogFragment.show(host.getActivity(), host.accountingDocumentId, details.articleId, details.displayUnitId, !details.articleExpected, details.recordSyncKey);
				}
		}
	}
}
