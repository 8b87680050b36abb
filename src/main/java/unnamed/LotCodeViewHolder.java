/*
 * Row holder that looks up the lot-code text view once, when the holder is created.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class LotCodeViewHolder extends RecyclerView.ViewHolder
{
	public final TextView lotCode;

	public LotCodeViewHolder(View v)
	{
		super(v);
		lotCode= (TextView)v.findViewById(R.id.lotCodeTV);
	}
}
