/*
 * Dialog for choosing a display unit for one article of an accounting document during shipment
 * checking. It rebuilds a DocumentArticleRef from its arguments, with one DISPLAY_UNIT row per
 * unit, and shows it through a CheckRecordAdapter under a title with the article code. Its
 * listener is the host ShipmentsCheckActivity's headless fragment: onChange asks that fragment to
 * schedule its expiry. onDetach drops the listener, so later onChange calls do nothing.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.CancelClickListener;
import unnamed.ChangeTracker;
import unnamed.CheckRecordAdapter;
import unnamed.ExpiryLayout;
import unnamed.ContentListener;
import unnamed.DisplayUnitRow;
import unnamed.DisplayUnitRowType;
import unnamed.DocumentArticleRef;
import unnamed.DebugLog;
import unnamed.UnitItem;

public class ShipmentsCheckUnitSelectDialog extends DialogFragment implements ChangeTracker {

	public static final int NO_REQUEST_CODE;

	static {
		NO_REQUEST_CODE = 0;

		DebugLog.makeLogTag("ShipCheckUnitSelDF");
	}

	public DocumentArticleRef selection;

	public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment listener;

	public ShipmentsCheckUnitSelectDialog() {
	}

	public ShipmentsCheckUnitSelectDialog(int i) {
	}

	@Override
	public final void onChange() {

		if (listener != null) {
			listener.scheduleExpiry();
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

		// Notifying before super means cancelling the dialog also reschedules the expiry while a
		// listener is attached.
		onChange();
		super.onCancel(dialog);
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {

		// Set here rather than on attach, so onChange does nothing until the dialog has been
		// built; the cast requires a ShipmentsCheckActivity host.
		listener = ((ShipmentsCheckActivity)getActivity()).headlessFragment;

		final int accountingDocumentId = getArguments().getInt("accountingDocumentId");

		final int articleId = getArguments().getInt("articleId");

		final int[] displayUnitIds = getArguments().getIntArray("displayUnitIds");

		final String[] displayUnitCodes = getArguments().getStringArray("displayUnitCodes");

		DocumentArticleRef recordSelection = new DocumentArticleRef();

		recordSelection.documentId = accountingDocumentId;

		recordSelection.articleId = articleId;

		// The two arrays are parallel: index i pairs an id with its code, so displayUnitCodes
		// needs at least as many entries as displayUnitIds. An empty id array gives a selection
		// with no rows.
		for (int i = 0; i < displayUnitIds.length; i++) {

			DisplayUnitRow r = new DisplayUnitRow();

			{
				final UnitItem object = new UnitItem();
				object.unitId = displayUnitIds[i];
				object.label = displayUnitCodes[i];
				r.unit = object;
			}

			r.type = DisplayUnitRowType.DISPLAY_UNIT;

			recordSelection.rows.add(r);
		}

		// The adapter below receives this same object as its data.
		selection = recordSelection;

		final Activity activity = getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final LayoutInflater inflater = getActivity().getLayoutInflater();

		final View dialogTitleView = inflater.inflate(R.layout.dialog_fragment_shipments_check_record_title, null);

		((TextView)dialogTitleView.findViewById(R.id.titoloTV)).setText(getArguments().getString("articleCode"));

		((TextView)dialogTitleView.findViewById(R.id.sottotitoloTV)).setText(R.string.shipments_check_display_unit_select_dialog_subtitle);

		final View dialogContentView = inflater.inflate(R.layout.dialog_fragment_shipments_check_display_unit_select, null);

		{
			// The three flags come from the arguments; the text view is hidden when the built
			// message is empty.
			final String incompatibleRowsMessage = IncompatibleRowsDialogFragment.buildIncompatibleRowsMessage(getArguments().getBoolean("hasProductionArticleRows"), getArguments().getBoolean("hasUnitMismatchRows"), getArguments().getBoolean("hasUnconvertibleUnitRows"));
			final TextView incompatibleRowsView = (TextView)dialogContentView.findViewById(R.id.incompatibleRowsTV);
			incompatibleRowsView.setText(incompatibleRowsMessage);
			incompatibleRowsView.setVisibility((incompatibleRowsMessage.isEmpty() ? View.GONE : View.VISIBLE));
		}

		{
			final RecyclerView recyclerView = (RecyclerView)dialogContentView.findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			final ContentListener l = new ContentListener(this, (byte) 7);
			final CheckRecordAdapter adapter = new CheckRecordAdapter((byte) 2);
			adapter.clickListener = new ActionClickListener(adapter, (byte) 26);
			adapter.data = selection;
			adapter.listener = l;

			recyclerView.setAdapter(adapter);
		}

		// The wrapper is given this dialog, a ChangeTracker, as its listener.
		final ExpiryLayout contentViewContainer = new ExpiryLayout(getActivity());
		contentViewContainer.setImpostaScadenzaListener(this);
		contentViewContainer.addView(dialogContentView);

		builder.setCustomTitle(dialogTitleView);
		builder.setView(contentViewContainer);

		builder.setNegativeButton(R.string.annulla, new CancelClickListener(this));

		Dialog d = builder.create();
		// Shown before returning; outside touches are then disabled, so a tap beside the dialog
		// does not cancel it.
		d.show();
		d.setCanceledOnTouchOutside(false);
		UiUtils.configureDialogWindow(d.getWindow(), false);

		return d;
	}

	@Override
	public final void onDetach() {

		listener = null;

		super.onDetach();
	}
}
