/*
 * Shows a read-only legend dialog that explains the status icons and markers used when checking
 * shipments, first for documents and then for articles. onCreateDialog builds the whole legend in
 * one pass. Each row comes from addLegendRow, and setStatusIcon adds the icon, tint and background
 * that the status enum carries; a few rows reveal a badge or lock marker instead. Cancelling or
 * pressing OK reports to the activity's headless fragment through onChange, which calls
 * scheduleExpiry, and the scrolling container is handed this dialog as its ChangeTracker.
 */
package it.mimedex.iriday;

import androidx.core.widget.ImageViewCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ArticleCheckStatus;
import unnamed.ChangeTracker;
import unnamed.DocumentCheckStatus;
import unnamed.DebugLog;
import unnamed.ExpiryLayout;

public class ShipmentsCheckLegendDialog extends DialogFragment implements ChangeTracker {
	
	static {
		DebugLog.makeLogTag("ShipCheckLegendDF");
	}
	
	/**
	 * Set in onCreateDialog and cleared in onDetach; onChange copies it to a local and does
	 * nothing while it is null.
	 */
	public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment listener;
	/**
	 * Both this and legendLayout are null until onCreateDialog sets them, and addLegendRow needs
	 * both, so rows can only be added after that point.
	 */
	public LayoutInflater inflater;
	public LinearLayout legendLayout;

	/**
	 * Android re-creates dialog fragments through a public no-argument constructor, so all state
	 * is set up in onCreateDialog rather than passed in.
	 */
	public ShipmentsCheckLegendDialog() {}

	@Override
	public void onChange() {
		ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment handler = listener;
		if (handler != null) {
			handler.scheduleExpiry();
		}
	}
    
	/**
	 * Inflates against legendLayout so the row gets that parent's layout params, but without
	 * attaching it, then appends it at the end. The row is returned so that callers can reveal its
	 * icon, badge or lock views.
	 */
	public View addLegendRow(final int nameResId, final int descriptionResId) {
		final View view = inflater.inflate(R.layout.dialog_fragment_shipments_check_status_legend_row, legendLayout, false);
		final TextView nameLabel = (TextView) view.findViewById(R.id.nameTV);
		nameLabel.setText(nameResId);
		final TextView descriptionLabel = (TextView) view.findViewById(R.id.descriptionTV);
		descriptionLabel.setText(descriptionResId);
		legendLayout.addView(view);
		return view;
	}

	public void setStatusIcon(final int icon, final int color, final int background,
			final int nameResId, final int descriptionResId) {
		final View row = addLegendRow(nameResId, descriptionResId);
		final ImageView statusImageView = (ImageView) row.findViewById(R.id.statusIV);
		statusImageView.setImageResource(icon);
		// The color argument is a resource id, resolved to a color through the application context
		// and applied as a single-color tint list.
		ImageViewCompat.setImageTintList(statusImageView, ColorStateList.valueOf(ContextCompat.getColor(MyApplication.appContext, color)));
		statusImageView.setBackgroundResource(background);
		statusImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Article and document statuses carry the same three resource ids, so both kinds of row render
	 * the same way through setStatusIcon.
	 */
	public void addArticleStatusRow(final ArticleCheckStatus status, final int nameResId, final int descriptionResId) {
		setStatusIcon(status.iconResId, status.colorResId, status.backgroundResId, nameResId, descriptionResId);
	}

	public void addDocumentStatusRow(final DocumentCheckStatus status, final int nameResId, final int descriptionResId) {
		setStatusIcon(status.iconResId, status.colorResId, status.backgroundResId, nameResId, descriptionResId);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissing the dialog by cancelling also counts as activity, and it is reported before
		// the framework handles the cancel.
		onChange();
		super.onCancel(dialog);
	}
	    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cast requires the host to be ShipmentsCheckActivity; with any other activity it
		// throws ClassCastException.
		listener = ((ShipmentsCheckActivity) getActivity()).headlessFragment;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    inflater = getActivity().getLayoutInflater();

		// Inflated without a parent because it becomes the dialog's custom title; the subtitle
		// view is hidden.
		final View titleView = inflater.inflate(R.layout.dialog_fragment_shipments_check_record_title, null);
		final TextView titleTV = (TextView) titleView.findViewById(R.id.titoloTV);
		titleTV.setText(R.string.shipments_check_status_legend_dialog_title);
		final View subTitleTV = titleView.findViewById(R.id.sottotitoloTV);
		subTitleTV.setVisibility(View.GONE);
	    
	    View content = inflater.inflate(R.layout.dialog_fragment_shipments_check_status_legend, null);
	    legendLayout = (LinearLayout) content.findViewById(R.id.legendLayout);

		// Section headers go straight into legendLayout, so the legend follows the call order
		// below: document header, seven document statuses, a badge row and a lock row, then
		// article header, eight article statuses and a final badge row.
		TextView sectionTitleTV = (TextView) inflater.inflate(R.layout.dialog_fragment_shipments_check_status_legend_section_title, legendLayout, false);
		sectionTitleTV.setText(R.string.shipments_check_status_legend_dialog_document_section);
		legendLayout.addView(sectionTitleTV);
		addDocumentStatusRow(DocumentCheckStatus.NOT_CHECKED, R.string.shipments_check_status_legend_dialog_not_checked, R.string.shipments_check_status_legend_dialog_document_not_checked);
		addDocumentStatusRow(DocumentCheckStatus.CHECK_IN_PROGRESS, R.string.shipments_check_status_legend_dialog_check_in_progress, R.string.shipments_check_status_legend_dialog_document_check_in_progress);
		addDocumentStatusRow(DocumentCheckStatus.CHECK_IN_PROGRESS_WITH_REJECTED, R.string.shipments_check_status_legend_dialog_check_in_progress_with_rejected, R.string.shipments_check_status_legend_dialog_document_check_in_progress_with_rejected);
		addDocumentStatusRow(DocumentCheckStatus.CHECKED, R.string.shipments_check_status_legend_dialog_checked, R.string.shipments_check_status_legend_dialog_document_checked);
		addDocumentStatusRow(DocumentCheckStatus.CHECKED_WITH_REJECTED, R.string.shipments_check_status_legend_dialog_checked_with_rejected, R.string.shipments_check_status_legend_dialog_document_checked_with_rejected);
		addDocumentStatusRow(DocumentCheckStatus.CHECK_INCOMPLETE, R.string.shipments_check_status_legend_dialog_check_incomplete, R.string.shipments_check_status_legend_dialog_document_check_incomplete);
		addDocumentStatusRow(DocumentCheckStatus.INVALID_ROWS, R.string.shipments_check_status_legend_dialog_invalid_rows, R.string.shipments_check_status_legend_dialog_document_invalid_rows);

		// This row sets no status icon; the visible badge view is what it illustrates.
		View row = addLegendRow(R.string.shipments_check_status_legend_dialog_not_in_document_quantities, R.string.shipments_check_status_legend_dialog_document_not_in_document_quantities);
		View badgeView = row.findViewById(R.id.statusBadgeV);
		badgeView.setVisibility(View.VISIBLE);

		// Likewise, this row shows the lock view in place of an icon.
		row = addLegendRow(R.string.shipments_check_status_legend_dialog_completed, R.string.shipments_check_status_legend_dialog_document_completed);
		View lockImageView = row.findViewById(R.id.lockIV);
		lockImageView.setVisibility(View.VISIBLE);

		sectionTitleTV = (TextView) inflater.inflate(R.layout.dialog_fragment_shipments_check_status_legend_section_title, legendLayout, false);
		sectionTitleTV.setText(R.string.shipments_check_status_legend_dialog_article_section);
		legendLayout.addView(sectionTitleTV);
		addArticleStatusRow(ArticleCheckStatus.NOT_CHECKED, R.string.shipments_check_status_legend_dialog_not_checked, R.string.shipments_check_status_legend_dialog_article_not_checked);
		addArticleStatusRow(ArticleCheckStatus.CHECK_IN_PROGRESS, R.string.shipments_check_status_legend_dialog_check_in_progress, R.string.shipments_check_status_legend_dialog_article_check_in_progress);
		addArticleStatusRow(ArticleCheckStatus.CHECK_IN_PROGRESS_WITH_REJECTED, R.string.shipments_check_status_legend_dialog_check_in_progress_with_rejected, R.string.shipments_check_status_legend_dialog_article_check_in_progress_with_rejected);
		addArticleStatusRow(ArticleCheckStatus.CHECKED, R.string.shipments_check_status_legend_dialog_checked, R.string.shipments_check_status_legend_dialog_article_checked);
		addArticleStatusRow(ArticleCheckStatus.CHECKED_WITH_REJECTED, R.string.shipments_check_status_legend_dialog_checked_with_rejected, R.string.shipments_check_status_legend_dialog_article_checked_with_rejected);		
		addArticleStatusRow(ArticleCheckStatus.CHECK_INCOMPLETE, R.string.shipments_check_status_legend_dialog_check_incomplete, R.string.shipments_check_status_legend_dialog_article_check_incomplete);		
		addArticleStatusRow(ArticleCheckStatus.INVALID_ROWS, R.string.shipments_check_status_legend_dialog_invalid_rows, R.string.shipments_check_status_legend_dialog_article_invalid_rows);		
		addArticleStatusRow(ArticleCheckStatus.NOT_IN_DOCUMENT, R.string.shipments_check_status_legend_dialog_not_in_document, R.string.shipments_check_status_legend_dialog_article_not_in_document);
		row = addLegendRow(R.string.shipments_check_status_legend_dialog_not_in_document_quantities,
			R.string.shipments_check_status_legend_dialog_article_not_in_document_quantities);
		badgeView = row.findViewById(R.id.statusBadgeV);
		badgeView.setVisibility(View.VISIBLE);
		
		// The content goes in a scrolling ExpiryLayout with this dialog as its listener, so a long
		// legend can scroll.
		final ExpiryLayout.Scrolling scrollView = new ExpiryLayout.Scrolling(getActivity());
		scrollView.setImpostaScadenzaListener(this);
		scrollView.addView(content);
	    
	    builder.setCustomTitle(titleView);
	    builder.setView(scrollView);
	    // Pressing OK reports activity too; the AlertDialog button then dismisses the dialog.
	    builder.setPositiveButton(R.string.ok, (d, which) -> onChange());

	    return builder.create();
	}

	@Override
	public void onDetach() {
		// With the reference dropped, a later onChange call does nothing.
		listener = null;
		super.onDetach();
	}

	/**
	 * Behaves the same as the no-argument constructor; the int is not used.
	 */
	public ShipmentsCheckLegendDialog(int ignored) {}

}
