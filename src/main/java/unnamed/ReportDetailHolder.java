package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Detail row of a maintenance report (hours spent or notes): its value. */
public final class ReportDetailHolder extends RecyclerView.ViewHolder {
    public TextView valueView;

    public ReportDetailHolder(View view) {
        super(view);
    }
}
