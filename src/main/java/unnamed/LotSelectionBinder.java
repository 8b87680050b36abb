package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/** Selected view of the lot field: the lot or serial number code. */
public final class LotSelectionBinder implements SelectionViewBinder {
    public final TextView textView;

    public LotSelectionBinder(View selectedView) {
        this.textView = selectedView.findViewById(R.id.selectedTV);
    }

    @Override
    public void bind(Object item) {
        textView.setText(((DataRecord) item).title);
    }
}
