package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/** The views of one detail block of a machine detail row: its icon and its two lines with extras. */
public final class IconHolder {
    public final View view;
    public final ImageView iconIV;
    public final TextView firstLineTV;
    public final TextView firstExtraTV;
    public final TextView secondLineTV;
    public final TextView secondExtraTV;

    public IconHolder(View view) {
        this.view = view;
        iconIV = (ImageView) view.findViewById(R.id.detailIconIV);
        firstLineTV = (TextView) view.findViewById(R.id.detailFirstLineTV);
        firstExtraTV = (TextView) view.findViewById(R.id.detailFirstExtraTV);
        secondLineTV = (TextView) view.findViewById(R.id.detailSecondLineTV);
        secondExtraTV = (TextView) view.findViewById(R.id.detailSecondExtraTV);
    }
}
