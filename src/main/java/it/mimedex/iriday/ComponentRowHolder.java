/*
 * Holds one component row of a RecyclerView list and wires its input behaviour when the row is
 * created. The constructor looks up the row's views once, then attaches a QuantityTextWatcher to
 * the requested-quantity field and an AmountClickListener to the fill icon. Both get the same
 * operation type and request builder, so typed and filled quantities go to the same request. The
 * amount, quantity and row-index fields are not set here and start as null or zero.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;

import unnamed.ChangeTracker;
import unnamed.WorkRequestBuilder;

public final class ComponentRowHolder extends RecyclerView.ViewHolder {

	public final View inputLayout;
	public final ImageView fillButton;
	public final TextView storeLabel;
	public final EditText requestedQuantityField;
	public final TextView stockQuantityView;
	public final QuantityTextWatcher quantityWatcher;

	public BigDecimal stockAmount;
	public BigDecimal requestedAmount;

	public int requestedQuantity;
	public int pickedQuantity;

	public Integer rowIndex;

	public ComponentRowHolder(View view, PickingScreen.OperationType operationType, WorkRequestBuilder componentRequestBuilder, ChangeTracker refreshListener) {
		super(view);

		this.inputLayout = view.findViewById(R.id.inputLL);
		this.fillButton = (ImageView) view.findViewById(R.id.fillRequestedQuantityIV);
		this.storeLabel = (TextView) view.findViewById(R.id.storeTV);
		this.requestedQuantityField = (EditText) view.findViewById(R.id.requestedQuantityET);
		this.stockQuantityView = (TextView) view.findViewById(R.id.stockQuantityTV);
		// The watcher is kept in a field, so the same instance that was registered on the field
		// can still be reached through the holder later.
		this.quantityWatcher = new QuantityTextWatcher(this.requestedQuantityField, operationType, componentRequestBuilder, refreshListener);
		this.requestedQuantityField.addTextChangedListener(this.quantityWatcher);
		// For RETURN operations the second quantity column shows picked rather than stock
		// quantity, so only its label text is changed; the other operation types keep the layout's
		// label.
		if(operationType == PickingScreen.OperationType.RETURN) {
			TextView label = (TextView) view.findViewById(R.id.stockQuantityLabelTV);
			label.setText(R.string.picking_list_dialog_component_row_picked_quantity);
		}
		this.fillButton.setOnClickListener(new AmountClickListener(this, operationType, componentRequestBuilder));
	}
}
