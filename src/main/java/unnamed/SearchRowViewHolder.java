/*
 * RecyclerView row holder exposing a label and a text input. Both fields start null until the
 * creating code assigns them.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class SearchRowViewHolder extends RecyclerView.ViewHolder {
	public TextView labelView;
	public EditText inputView;

	public SearchRowViewHolder(View itemView) {
		super(itemView);
	}
}
