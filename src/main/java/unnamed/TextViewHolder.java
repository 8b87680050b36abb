/*
 * RecyclerView holder for a single item view. The constructor leaves its textView field null, so
 * whoever creates the holder assigns it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

public final class TextViewHolder extends RecyclerView.ViewHolder {

	public TextView textView;

	public TextViewHolder(final View view) {
		super(view);
	}
}
