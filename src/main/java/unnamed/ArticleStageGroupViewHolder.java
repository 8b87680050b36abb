/*
 * Holds the three views of an article stage group row, looked up once by id when the holder is
 * built so a RecyclerView adapter can fill them on each bind without searching again.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ArticleStageGroupViewHolder extends RecyclerView.ViewHolder {

    public final View stageGroupLayout;
    public final TextView stageGroupCode;
    public final TextView actualDescription;

    public ArticleStageGroupViewHolder(View view) {
        super(view);
        stageGroupLayout = view.findViewById(R.id.articleStageGroupLayout);
        stageGroupCode = (TextView) view.findViewById(R.id.articleStageGroupCodeTV);
        actualDescription = (TextView) view.findViewById(R.id.actualDescriptionTV);
    }
}
