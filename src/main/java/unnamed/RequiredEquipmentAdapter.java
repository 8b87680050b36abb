/*
 * Displays the rows of listModel.data.items in a RecyclerView, where each row's type ordinal is
 * its view type and selects both the layout and holder in onCreateViewHolder and the binding in
 * onBindViewHolder. Equipment and PPE group rows share one layout and holder and differ only in
 * label and background colour. Article rows fill code, optional description, quantity and the
 * shared quantity mask, while header rows get a layout but no bound data. listModel must be
 * assigned before the adapter is used, since every count and row lookup reads through it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

/**
 * Adattatore delle righe dell'equipaggiamento richiesto: intestazione,
 * righe di tipo e righe degli articoli.
 */
public final class RequiredEquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	static
	{
		DebugLog.makeLogTag("EquipmentAdapter");
	}

	/**
	 * Riferimento agli articoli necessari.
	 */
	public RequiredEquipmentState listModel;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// viewType is the ordinal returned by getItemViewType, so indexing values() recovers the
		// row type; an out-of-range value would throw ArrayIndexOutOfBoundsException.
		EquipmentRowType type = EquipmentRowType.values()[viewType];
		switch (type)
		{
		case HEADER:
		{
			View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_required_equipment_header_row, parent, false);
			return new DividerViewHolder(v);
		}
		case TYPE_EQUIPMENT:
		case TYPE_PPE:
		{
			View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_required_equipment_type_row, parent, false);
			TypeRowHolder h = new TypeRowHolder(v);
			// The inflated root is cast directly, so the type row layout's root must be a
			// TextView.
			h.textView = (TextView) v;
			return h;
		}
		case EQUIPMENT:
		{
			View v = ViewInflater.inflate(parent, R.layout.dialog_fragment_show_required_equipment_equipment_row, parent,
					false);
			EquipmentRowHolder h = new EquipmentRowHolder(v);
			h.articleCodeTV = (TextView) v.findViewById(R.id.articleCodeTV);
			h.articleDescriptionTV = (TextView) v.findViewById(R.id.articleDescriptionTV);
			h.quantityTV = (TextView) v.findViewById(R.id.quantityTV);
			h.dummyQuantityTV = (TextView) v.findViewById(R.id.dummyQuantityTV);
			return h;
		}
		}

		// Reached only for a row type with no case above.
		return null;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The holder casts below rely on the holder having been created for this position's own
		// type, which getItemViewType supplies.
		final EquipmentData s = listModel.data;
		EquipmentRow r = s.items.get(position);
		
		switch (r.type)
		{
		case TYPE_EQUIPMENT:
		{
			TypeRowHolder h = (TypeRowHolder) holder;
			TextView tv = h.textView;
			tv.setText(R.string.show_selected_equipment_dialog_type_equipment);
			int colorId = ColorIds.value;
			tv.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.show_selected_equipment_header_dialog_row_type_equipment));
		}
		break;
		case TYPE_PPE:
		{
			TypeRowHolder h = (TypeRowHolder) holder;
			TextView tv = h.textView;
			tv.setText(R.string.show_selected_equipment_dialog_type_ppe);
			int colorId = ColorIds.value;
			tv.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.show_selected_equipment_header_dialog_row_type_ppe));
		}
		break;
		case EQUIPMENT:
		{
			EquipmentRowHolder h = (EquipmentRowHolder) holder;
			EquipmentItem item = r.item;
			TextView articleCodeTV = h.articleCodeTV;
			TextView articleDescriptionTV = h.articleDescriptionTV;
			TextView quantityTV = h.quantityTV;
			TextView dummyQuantityTV = h.dummyQuantityTV;

			articleCodeTV.setText(item.code);

			// La descrizione si mostra solo se presente e diversa dal codice
			if (android.text.TextUtils.isEmpty(item.description) || item.description.equals(item.code)) articleDescriptionTV.setVisibility(View.GONE);
			else
			{
				articleDescriptionTV.setText(item.description);
				articleDescriptionTV.setVisibility(View.VISIBLE);
			}

			quantityTV.setText(Integer.toString(item.quantity));
			// Every article row shows the same quantityMask from the shared data, not a value
			// taken from the item.
			dummyQuantityTV.setText(s.quantityMask);
		}
		break;
		// HEADER rows land here: their layout is shown as inflated, with nothing bound.
		default:break;
		}
	}

	/**
	 * Il tipo di vista è l'ordinale del tipo della riga.
	 */
	@Override
	public final int getItemViewType(int position)
	{
		// Must stay in step with onCreateViewHolder, which turns this ordinal back into the row
		// type.
		return listModel.data.items.get(position).type.ordinal();
	}

	@Override
	public final int getItemCount()
	{
		// Throws if the list model is null.
		return listModel.data.items.size();
	}

	/** Holder of a group row (equipment / PPE): the row is the TextView itself. */
	public static final class TypeRowHolder extends RecyclerView.ViewHolder
	{
		public TextView textView;

		public TypeRowHolder(View itemView)
		{
			super(itemView);
		}
	}

	/** Holder of an equipment article row. */
	public static final class EquipmentRowHolder extends RecyclerView.ViewHolder
	{
		public TextView articleCodeTV, articleDescriptionTV, quantityTV, dummyQuantityTV;

		public EquipmentRowHolder(View itemView)
		{
			super(itemView);
		}
	}
}
