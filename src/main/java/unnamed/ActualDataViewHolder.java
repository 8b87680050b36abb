package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** An activity in progress row of the DATI tab. */
public final class ActualDataViewHolder extends RecyclerView.ViewHolder {
    public View articleStageGroupLayout;
    public TextView articleStageGroupCodeTV;
    public TextView actualDescriptionTV;

    public ActualDataViewHolder(View view) {
        super(view);
    }
}
