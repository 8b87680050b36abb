/*
 * Shows search results in a dialog. Each row displays its record's toString, rows alternate
 * between two background selectors, and a click hands the record to the search provider and then
 * dismisses the dialog.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class SearchRecyclerAdapter extends RecyclerView.Adapter {
	static {
		DebugLog.makeLogTag("SearchRecAdapter");
	}
	
	public ActionClickListener clickListener;
	public DialogLauncher selectionListener;
	public SearchProviderBase searchResults;
	
	@Override
	public final int getItemCount() {
		// The count is zero while no results are set.
		if (this.searchResults == null)
		{
			return 0;
		}
		return ((ArrayList) this.searchResults.items).size();
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int itemPosition) {
		Object record = ((ArrayList) this.searchResults.items).get(itemPosition);
		// The record is stored as the item view's tag so that onRowClick can read it back.
		viewHolder.itemView.setTag(record);
		SearchItemViewHolder holder = (SearchItemViewHolder) viewHolder;
		holder.labelView.setText(record.toString());
		// Even positions, such as 0, 2 and 4, get the alternative selector, and odd positions get
		// the plain one.
		if (itemPosition % 2 == 0)
		{
			holder.itemView.setBackgroundResource(R.drawable.search_dialog_row_alternative_selector);
		}
		else
		{
			holder.itemView.setBackgroundResource(R.drawable.search_dialog_row_selector);
		}
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int invisibleFilterCount) {
		// Throws NullPointerException if no results have been set before rows are created.
		this.searchResults.getClass();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_fragment_search_row, parent, false);
		SearchItemViewHolder holder = new SearchItemViewHolder(view);
		holder.labelView = (TextView) view.findViewById(R.id.labelTV);
		// The listener is attached once per created view. Rebinding only changes the tag, so each
		// click sees the current record.
		view.setOnClickListener(this::onRowClick);
		return holder;
	}

	/** A row's click: its record (the view's tag) is the selection, and the dialog closes. */
	public final void onRowClick(View view) {
		this.searchResults.onSelected(view.getTag());
		this.selectionListener.dismiss();
	}
}
