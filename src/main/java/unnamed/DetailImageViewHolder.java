package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.IntentLauncher;
import it.mimedex.iriday.WorkDetailsAdapter;
import it.mimedex.iriday.mes.R;

/**
 * A DATI row with an article image: a tap on the image shows the long-press hint, a long press
 * opens the camera for the row's article (when image management is enabled).
 */
public abstract class DetailImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final IntentLauncher listener;
    public final CallbackHolder callback;
    public final RelativeLayout imageRL;
    public final ImageView imageIV;
    public final ImageView iconIV;
    public final ImageView imageStateIV;
    public Integer articleId;
    /** The model article of the row's article (the camera's MODEL_ARTICLE_ID). */
    public Integer companyId;
    public Object linkInfo;

    public DetailImageViewHolder(View view, IntentLauncher listener, CallbackHolder callback) {
        super(view);
        this.listener = listener;
        this.callback = callback;
        imageRL = (RelativeLayout) view.findViewById(R.id.imageRL);
        imageIV = (ImageView) view.findViewById(R.id.imageIV);
        iconIV = (ImageView) view.findViewById(R.id.iconIV);
        imageStateIV = (ImageView) view.findViewById(R.id.imageStateIV);
        imageIV.setOnClickListener(this);
        imageIV.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((WorkDetailsAdapter) callback.owner).callback.showLongClickHint();
    }

    @Override
    public boolean onLongClick(View v) {
        if (articleId == null) {
            return false;
        }
        WorkDetailsAdapter adapter = (WorkDetailsAdapter) callback.owner;
        adapter.callback.launchCamera(adapter.activity, articleId, companyId);
        return true;
    }
}
