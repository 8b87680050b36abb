/*
 * Looks up one component row's image, state icon and text fields from the layout, and turns taps
 * on the image into adapter actions. A short tap only asks the adapter's click listener to show a
 * hint about long pressing. A long press, once pendingPosition is set, asks the listener to open
 * the camera for that position, passing pendingQuantity as the limit. Both callback holders must
 * carry a ComponentsAdapter, as owner and target.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.ComponentsAdapter;
import it.mimedex.iriday.mes.R;

public abstract class ItemViewHolder3 extends ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public final ImageView image;
    public final ImageView stateImage;
    public final TextView mainField, secondaryField;
    public final TextView mainBaseArticle, secondaryBaseArticle;
    public final TextView totalQuantity, unitCode;
    /**
     * Both start null; a long press does nothing until pendingPosition is set.
     */
    public Integer pendingQuantity;
    public Integer pendingPosition;

    public final CallbackHolder holderCallback;

    public final ItemCallback itemCallbacks;

    public ItemViewHolder3(View view, CallbackHolder CallbackHolder, ItemCallback ItemCallback) {
        super(view);
        this.image = view.findViewById(R.id.imageIV);
        this.stateImage = view.findViewById(R.id.imageStateIV);
        this.mainField = view.findViewById(R.id.mainFieldTV);
        this.secondaryField = view.findViewById(R.id.secondaryFieldTV);
        this.mainBaseArticle = view.findViewById(R.id.mainBaseArticleTV);
        this.secondaryBaseArticle = view.findViewById(R.id.secondaryBaseArticleTV);
        this.totalQuantity = view.findViewById(R.id.totalQuantityTV);
        this.unitCode = view.findViewById(R.id.unitCodeTV);

        this.holderCallback = CallbackHolder;

        this.itemCallbacks = ItemCallback;

        // Only the image listens for taps; the other views in the row get no listeners here.
        this.image.setOnClickListener(this);
        this.image.setOnLongClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        ((ComponentsAdapter) holderCallback.owner).clickListener.showLongClickHint();
    }

    @Override
    public final boolean onLongClick(View v) {
        if (pendingPosition != null) {
            int pos = pendingPosition.intValue();
            // pendingQuantity may still be null here and is passed on unchanged.
            final Integer max = pendingQuantity;

            // The cast throws if the target is not a ComponentsAdapter.
            ComponentsAdapter adapter = (ComponentsAdapter) itemCallbacks.target;
            adapter.clickListener.launchCamera(adapter.activity, pos, max);
        }
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }
}
