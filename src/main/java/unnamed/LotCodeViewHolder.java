package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class LotCodeViewHolder extends BaseViewHolder
{
	public final TextView lotCode;

	/**
	 * Looks up lotCodeTV once so binding needs no further findViewById.
	 */
	public LotCodeViewHolder(View v)
	{
		super(v);
		lotCode= (TextView)v.findViewById(R.id.lotCodeTV);
	}
}
