/*
 * RecyclerView adapter for the type selection dialog, showing two row kinds from one entries list:
 * TYPOLOGY rows with plain text and TYPE rows with a label and a bullet. Each position's view type
 * is the ordinal of its entry's source, and onCreateViewHolder maps it back through
 * ItemKind.values(), so both enums must share that order. Only TYPE rows get the shared click
 * listener, and binding stores each TYPE item in its row's tag.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.TicketTypeSelectionDialogFragment;
import it.mimedex.iriday.mes.R;

public final class TypeSelectAdapter extends RecyclerView.Adapter {
    public final ControllerHolder adapterData;
    public final TicketTypeSelectionDialogFragment owner;
    /**
     * One listener instance shared by every TYPE row holder.
     */
    public final ClickListener itemListener = new ClickListener(this, 24);

    static {
        DebugLog.makeLogTag("TypeAdapter");
    }

    public TypeSelectAdapter(ControllerHolder adapterData, TicketTypeSelectionDialogFragment owner) {
        this.adapterData = adapterData;
        this.owner = owner;
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return ((ItemList) this.adapterData.itemList).entries.size();
    }

    @Override // RecyclerView.Adapter
    public final int getItemViewType(int i) {
        return ((DataSourceHolder) ((ItemList) this.adapterData.itemList).entries.get(i)).source.ordinal();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        DataSourceHolder entry = (DataSourceHolder) ((ItemList) this.adapterData.itemList).entries.get(i);
        switch (entry.source) {
            case TYPOLOGY:
                DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder) holder;
                TextView textView = descriptionViewHolder.descriptionView;
                String str = entry.cachedKey;
                // A missing key or label is shown as " ---" instead of blank text.
                if (str == null) {
                    str = " ---";
                }
                textView.setText(str);
                return;
            case TYPE:
                BulletDescriptionViewHolder bulletDescriptionViewHolder = (BulletDescriptionViewHolder) holder;
                TextView textView2 = bulletDescriptionViewHolder.descriptionView;
                ImageView imageView = bulletDescriptionViewHolder.bulletView;
                String str2 = entry.cachedItem.label;
                if (str2 == null) {
                    str2 = " ---";
                }
                textView2.setText(str2);
                // The tag is reset on every bind, so a recycled row always carries its current
                // item.
                bulletDescriptionViewHolder.itemView.setTag(entry.cachedItem);
                // A colored item gets a filled circle tinted that color; otherwise an empty circle
                // tinted gray, which also replaces any tint a recycled view kept.
                if (entry.cachedItem.color != null) {
                    imageView.setImageResource(R.drawable.circle_shape);
                    imageView.setColorFilter(entry.cachedItem.color.intValue(), PorterDuff.Mode.SRC_ATOP);
                    return;
                }
                imageView.setImageResource(R.drawable.circle_empty_shape);
                int defaultInt = UiUtils.DEFAULT_INT;
                imageView.setColorFilter(ContextCompat.getColor(MyApplication.appContext,
                 R.color.grigio), PorterDuff.Mode.SRC_ATOP);
                return;
            default:
                return;
        }
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only TYPOLOGY and TYPE produce a holder, so every entry's source must be one of these
        // two.
        switch (ItemKind.values()[i]) {
            case TYPOLOGY:
                return new DescriptionViewHolder(ViewInflater.inflate(viewGroup,
                 R.layout.dialog_fragment_tycket_type_select_typology_row,
                  viewGroup, false));
            case TYPE:
                return new BulletDescriptionViewHolder(ViewInflater.inflate
                (viewGroup, R.layout.dialog_fragment_tycket_type_select_type_row,
                 viewGroup, false), this.itemListener);
            default:
                return null;
        }
    }
}
