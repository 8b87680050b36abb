/*
 * Validates a quantity field on every edit. It notifies the dialog, flags parse errors on the
 * input and, for an enabled produced-quantity event, shows the running total in a label. Parsing,
 * the event and the limits all come from the presenter.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.StoriaEditDialogFragment;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;

public final class QuantityTextWatcher implements TextWatcher
{
	/**
	 * Built once when the class loads, so the application context must already be set by then.
	 */
	public static final String QUANTITY_LABEL_FORMAT = MyApplication.appContext.getString(R.string.contapezzi).toLowerCase() + ": %s";

	public final EditText input;
	public final TextView label;
	public final Presenter presenter;
	public final StoriaEditDialogFragment callback;

	public QuantityTextWatcher(EditText input, TextView label, Presenter presenter, StoriaEditDialogFragment callback)
	{
		this.input = input;
		this.label = label;
		this.presenter = presenter;
		this.callback = callback;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		callback.onChange();
		// Clears the previous error before validating again.
		input.setError(null);
		String text = editable.toString();
		QuantityValue value = presenter.parse(text);
		boolean editabilita = presenter.enabled;
		EditableDataType dataType = presenter.type;
		if (!value.isUsable())
			input.setError(ErrorFormatter.getValidationError(value.status));
		// Other data types, or a disabled presenter, leave the label as it was.
		if (dataType == EditableDataType.ARTICLE_STAGE_PRODUCED_QUANTITY && editabilita)
		{
			BigDecimal conteggioTotale;
			if (value.isUsable() && dataType == EditableDataType.ARTICLE_STAGE_PRODUCED_QUANTITY && editabilita)
			{
				ProducedQuantityEvent pqEvent = (ProducedQuantityEvent) presenter.event;
				QuantityLimit limiteConteggio = presenter.limit;
				// With a limit total, the running total swaps the event's old quantity for its new
				// one: total 100, previous 10 and current 15 give 105. Unusable input shows "-".
				conteggioTotale = limiteConteggio.hasTotal() ?
						limiteConteggio.total.subtract(pqEvent.previousQuantity).add(pqEvent.currentQuantity) :
						pqEvent.currentQuantity;
			}
			else
			{
				conteggioTotale = null;
			}
			String messaggio = String.format(QUANTITY_LABEL_FORMAT, conteggioTotale == null ? "-" : BigDecimalUtils.formatDecimal(conteggioTotale, null));
			label.setText(messaggio);
		}
	}
}
