package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Progress row of the pieces dialog: counter, produced and target quantities. */
public final class ProgressRowViewHolder extends RecyclerView.ViewHolder {
    public View counterLabelView;
    public TextView counterView;
    public TextView progressView;
    public TextView targetView;

    public ProgressRowViewHolder(View view) {
        super(view);
    }
}
