package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Machine row of the pieces dialog (its code is set when created). */
public final class MachineRowViewHolder extends RecyclerView.ViewHolder {
    public MachineRowViewHolder(View view) {
        super(view);
    }
}
