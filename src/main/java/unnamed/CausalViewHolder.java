/*
 * Holds the text and radio button of one list row and sends a click anywhere on the row to the
 * listener given at construction.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class CausalViewHolder extends RecyclerView.ViewHolder {
	public final TextView causalText;
	public final RadioButton causalRadio;
	public final View rowView;

	public CausalViewHolder(View view, ActionClickListener listener) {
		super(view);
		causalText = view.findViewById(R.id.causalTV);
		causalRadio = view.findViewById(R.id.causalRB);
		// rowView keeps the root view so callers can reach the whole row.
		rowView = view;
		view.setOnClickListener(listener);
	}
}
