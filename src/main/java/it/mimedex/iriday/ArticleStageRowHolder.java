/*
 * Holds the views of one article-stage row in a RecyclerView, looked up by id once when the holder
 * is built so that binding code can reach them through fields. The already-picked and remaining
 * quantities are each split into integer and decimal text views inside their own table rows. For
 * return operations the constructor hides the quantity text, the quantities table and the
 * completed-picking icon.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;


public final class ArticleStageRowHolder extends RecyclerView.ViewHolder {

	public final ImageView imageView;
	public final ImageView imageStateView;
	public final ImageView completedPickingIcon;
	public final TextView mainFieldView;
	public final TextView secondaryFieldView;
	public final TextView quantityView;
	public final TextView unitCodeView;
	public final TableLayout quantitiesTable;
	public final TableRow alreadyPickedRow;
	public final TextView alreadyPickedIntegerView;
	public final TextView alreadyPickedDecimalView;
	public final TableRow remainingRow;
	public final TextView remainingLabelView;
	public final TextView remainingColonView;
	public final TextView remainingSeparatorView;
	public final TextView remainingIntegerView;
	public final TextView remainingDecimalView;

	/**
	 * The operation type is read only here, so the visibility set below is fixed for the life of
	 * the holder, and nothing in this class makes those views visible again.
	 */
	public ArticleStageRowHolder( View view, PickingAdapter.OperationType operationType ) {
		super( view );

		// Each lookup returns null when the inflated layout has no view with that id, so every
		// layout given to this holder must contain all of these ids.
		imageView = view.findViewById( R.id.imageIV );
		imageStateView =  view.findViewById( R.id.imageStateIV );
		completedPickingIcon = view.findViewById( R.id.completedPickingIV );
		mainFieldView = view.findViewById( R.id.mainFieldTV );
		secondaryFieldView = view.findViewById( R.id.secondaryFieldTV );
		quantityView = view.findViewById( R.id.quantityTV );
		unitCodeView = view.findViewById( R.id.unitCodeTV );
		quantitiesTable = view.findViewById( R.id.quantitiesTL );
		alreadyPickedRow = view.findViewById( R.id.alreadyPickedQuantityTR );
		alreadyPickedIntegerView = view.findViewById( R.id.alreadyPickedQuantityIntegerTV );
		alreadyPickedDecimalView = view.findViewById( R.id.alreadyPickedQuantityDecimalTV );
		// The remaining row also has separate label, colon and decimal-separator views, while the
		// already-picked row has only integer and decimal parts.
		remainingRow = view.findViewById( R.id.remainingQuantityTR );
		remainingLabelView = view.findViewById( R.id.remainingQuantityLabelTV );
		remainingColonView = view.findViewById( R.id.remainingQuantityColonTV );
		remainingSeparatorView = view.findViewById( R.id.remainingQuantityDecimalSeparatorTV );
		remainingIntegerView = view.findViewById( R.id.remainingQuantityIntegerTV );
		remainingDecimalView = view.findViewById( R.id.remainingQuantityDecimalTV );

		// Any operation type other than RETURN leaves every view as the layout defines it.
		if( operationType == PickingAdapter.OperationType.RETURN ) {
			quantityView.setVisibility( View.GONE );
			quantitiesTable.setVisibility( View.GONE );
			completedPickingIcon.setVisibility( View.GONE );
		}
	}
}
