package unnamed;

import android.widget.TextView;

/** The four texts of an article or production order block of a card: title and subtitle, each with its "(number)" beside it (LavoriUtils.bindOrderNames). */
public abstract class OrderTextViews {
    public TextView titleTV;
    public TextView titleNumberTV;
    public TextView subtitleTV;
    public TextView subtitleNumberTV;
}
