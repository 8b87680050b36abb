package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** An equipment row of an activity in progress in the DATI tab. */
public final class ActualEquipmentViewHolder extends RecyclerView.ViewHolder {
    public TextView articleCodeTV;

    public ActualEquipmentViewHolder(View view) {
        super(view);
    }
}
