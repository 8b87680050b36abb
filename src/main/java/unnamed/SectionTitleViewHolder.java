package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** A section title row of the DATI tab. */
public final class SectionTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public SectionTitleViewHolder(View view) {
        super(view);
    }
}
