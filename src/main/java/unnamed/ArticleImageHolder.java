package unnamed;

import android.view.View;
import android.widget.ImageView;

import it.mimedex.iriday.mes.R;

/**
 * The article image frame of a machine detail row: the frame, the image, the loading indicator and
 * the import status icon. frameWidth/frameHeight are the dimension resources the image fits in.
 */
public final class ArticleImageHolder {
    public final View layout;
    public final ImageView imageView;
    public final View loadingView;
    public final ImageView statusIV;
    public final int frameWidth;
    public final int frameHeight;

    public ArticleImageHolder(View row, int frameWidth, int frameHeight) {
        layout = row.findViewById(R.id.imageRL);
        imageView = (ImageView) row.findViewById(R.id.imageIV);
        loadingView = row.findViewById(R.id.imageLoadingProgressbar);
        statusIV = (ImageView) row.findViewById(R.id.imageStateIV);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /** Shows a fixed drawable instead of the article image. */
    public void setPlaceholder(int drawableId) {
        loadingView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(drawableId);
    }
}
