/*
 * Holds the views of the planned versus worked time row: both times, a progress bar with its
 * drawable, and the percentage reached.
 */
package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** Planned and worked time row of the DATI tab. */
public final class ArticleStageTimeProgressViewHolder extends RecyclerView.ViewHolder {
    public TextView estimatedTV;
    public TextView workedTV;
    public ProgressBar progressBar;
    public android.graphics.drawable.Drawable progressDrawable;
    public TextView percentageTV;

    public ArticleStageTimeProgressViewHolder(View view) {
        super(view);
    }
}
