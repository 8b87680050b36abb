package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/**
 * The views of one stage row of the machine detail (current or next stage): title, subtitle, the
 * production order and article blocks, the quantity row, the badges and the article image.
 */
public final class MachineDetailRowViews {
    public final TextView titleTV;
    public final TextView subtitleTV;
    public final IconHolder primaryDetails;
    public final IconHolder secondaryDetails;
    public final View quantityLayout;
    public final TextView quantityLabelTV;
    public final TextView quantityTV;
    public final View firstBadge;
    public final View secondBadge;
    public final View groupedIcon;
    public final ArticleImageHolder imageHolder;

    public MachineDetailRowViews(View row, int imageFrameWidth, int imageFrameHeight) {
        titleTV = (TextView) row.findViewById(R.id.mainFieldTV);
        subtitleTV = (TextView) row.findViewById(R.id.secondaryFieldTV);
        primaryDetails = new IconHolder(row.findViewById(R.id.productionOrderRL));
        secondaryDetails = new IconHolder(row.findViewById(R.id.articleRL));
        quantityLayout = row.findViewById(R.id.counterTR);
        quantityLabelTV = (TextView) row.findViewById(R.id.prodottiLabelTV);
        quantityTV = (TextView) row.findViewById(R.id.quantityTV);
        firstBadge = row.findViewById(R.id.externalIV);
        secondBadge = row.findViewById(R.id.reworkIV);
        groupedIcon = row.findViewById(R.id.groupedIV);
        imageHolder = new ArticleImageHolder(row, imageFrameWidth, imageFrameHeight);
    }

    /** Sets text and size (px); with hideWhenEmpty an empty text hides the view. */
    public static void bindText(TextView textView, String text, float textSize, boolean hideWhenEmpty) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (hideWhenEmpty)
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Fills a detail block from its lines; null lines hide the block. Sizes are in px. */
    public static void bindIconLine(IconHolder holder, DetailLines lines, float textSize, float iconSize) {
        if (lines == null) {
            holder.view.setVisibility(View.GONE);
            return;
        }
        holder.view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = holder.iconIV.getLayoutParams();
        params.width = params.height = Math.round(iconSize);
        holder.iconIV.setLayoutParams(params);
        bindText(holder.firstLineTV, lines.primaryLine, textSize, true);
        bindText(holder.firstExtraTV, lines.primaryExtra, textSize, true);
        bindText(holder.secondLineTV, lines.secondaryLine, textSize, true);
        bindText(holder.secondExtraTV, lines.secondaryExtra, textSize, true);
    }
}
