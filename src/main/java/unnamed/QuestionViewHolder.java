/*
 * RecyclerView holder for a question row that looks up its image container, image, image-state
 * icon and question text views once, so later binding reuses them.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class QuestionViewHolder extends RecyclerView.ViewHolder {
    public final View imageLayout;
    public final ImageView imageView;
    public final ImageView imageStateView;
    public final TextView questionView;

    public QuestionViewHolder(View view) {
        super(view);
        // findViewById returns null when the layout lacks that id, which would leave the matching
        // field null.
        this.imageLayout = view.findViewById(R.id.imageLayout);
        this.imageView = (ImageView) view.findViewById(R.id.imageIV);
        this.imageStateView = (ImageView) view.findViewById(R.id.imageStateIV);
        this.questionView = (TextView) view.findViewById(R.id.questionTV);
    }
}
