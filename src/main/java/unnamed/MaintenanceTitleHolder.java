package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Title row of the maintenance list: machines or equipment, overall state, shared update time. */
public final class MaintenanceTitleHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView stateView;
    public TextView dataUpdatedView;

    public MaintenanceTitleHolder(View view) {
        super(view);
    }
}
