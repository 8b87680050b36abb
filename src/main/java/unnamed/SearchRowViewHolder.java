package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * labelView and inputView start null; whoever inflates the row must assign both.
 */
public final class SearchRowViewHolder extends RecyclerViewHolder {
	public TextView labelView;
	public EditText inputView;

	public SearchRowViewHolder(View itemView) {
		super(itemView);
	}
}
