/*
 * RecyclerView holder that looks up the six views of a row once, when it is created, so binding
 * can reuse them. The second note row is made visible only if
 * QualityControlAdapter2.showRecordNote is true at that moment.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class PassedItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView passedImage;

    public final TextView timestampText;

    public final TextView operatorText;

    public final TextView quantityText;

    public final TextView noteText;

    public final TextView note2Text;

    public PassedItemViewHolder(View itemView) {
        super(itemView);
        passedImage = itemView.findViewById(R.id.passedIV);
        timestampText = itemView.findViewById(R.id.timestampTV);
        operatorText = itemView.findViewById(R.id.operatoreTV);
        quantityText = itemView.findViewById(R.id.quantityTV);
        noteText = itemView.findViewById(R.id.notaTV);
        note2Text = itemView.findViewById(R.id.nota2TV);

        // The static flag is read only at construction, so holders built earlier keep their state.
        // This code only shows the row and never hides it; otherwise its visibility comes from the
        // layout.
        if(QualityControlAdapter2.showRecordNote) {
            View parent = itemView.findViewById(R.id.nota2TR);
            parent.setVisibility(View.VISIBLE);
        }

    }
}
