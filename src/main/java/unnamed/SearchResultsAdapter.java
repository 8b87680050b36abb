/*
 * Shows the items list of a BaseEntity as clickable rows of text in a RecyclerView. Rows are
 * inflated from one layout and share one click listener. When bound, each row carries its item as
 * the view tag and gets an alternating background.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class SearchResultsAdapter
    extends RecyclerView.Adapter
{
    static
    {
        LogUtils.makeLogTag("SearchRecAdapter");
    }

    public final DialogLauncher owner;
    public final BaseEntity dataSource;

    public final ClickListener clickListener = new ClickListener(this, 18);

    public SearchResultsAdapter(DialogLauncher owner, BaseEntity dataSource)
    {
        super();
        this.owner = owner;
        this.dataSource = dataSource;
    }

    @Override
    public final int getItemCount()
    {
        // A null data source means an empty list rather than an error.
        if (dataSource == null)
            return 0;

        return ((ArrayList) dataSource.items).size();
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final Object item = ((ArrayList) dataSource.items).get(position);
        
        // The shared click listener is given only the clicked view, so the tag is what ties a
        // click to its item.
        holder.itemView.setTag(item);  
        
        SearchRowHolder keyHolder = (SearchRowHolder)holder;
        keyHolder.label.setText(item.toString());
        
        // alternate the row background
        final int rowIndex = position % 2;
        // Even positions use the alternative selector: positions 0 and 2 get the alternative,
        // position 1 the plain one.
        if (rowIndex == 0)
            keyHolder.itemView.setBackgroundResource(R.drawable.search_dialog_row_alternative_selector); 
        else
            keyHolder.itemView.setBackgroundResource(R.drawable.search_dialog_row_selector);  
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final int raw_layout_id = R.layout.dialog_fragment_search_row;
        
        final Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so its layout params apply.
        final View row = LayoutInflater.from(context).inflate(raw_layout_id, parent, false);
        SearchRowHolder vh = new SearchRowHolder(row);
        
        // The same listener instance serves every row created here.
        row.setOnClickListener(clickListener);
        return vh;
    }
}
