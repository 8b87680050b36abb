package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Detail row of a maintenance (last execution, period, worked time or quantity). */
public final class MaintenanceDetailHolder extends RecyclerView.ViewHolder {
    public ImageView stateView;
    public TextView mainValueView;
    public TextView secondaryValueView;

    public MaintenanceDetailHolder(View view) {
        super(view);
    }
}
