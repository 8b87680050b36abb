/*
 * Holds the four views of an image cell, each found once by id from a parent view, and shows a
 * drawable on demand. showImage resolves the stored dimension resource ids into pixels through the
 * application context and applies them as frame-layout parameters. It then sets the image, hides
 * the loading bar and makes the image visible.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public final class ImageViewHolder {
    public final View container;
    public final ImageView image;
    public final ImageView stateIcon;
    public final int heightDimen;
    public final View loadingBar;
    public final int widthDimen;

    /**
     * widthDimen and heightDimen are dimension resource ids, not pixel sizes; they are converted
     * to pixels only when showImage runs.
     */
    public ImageViewHolder(View view, int widthDimen, int heightDimen) {
        this.container = view.findViewById(R.id.imageRL);
        this.image = (ImageView) view.findViewById(R.id.imageIV);
        this.stateIcon = (ImageView) view.findViewById(R.id.imageStateIV);
        this.loadingBar = view.findViewById(R.id.imageLoadingProgressbar);
        this.widthDimen = widthDimen;
        this.heightDimen = heightDimen;
    }

    public final void showImage(int resId) {
        Resources resources = MyApplication.appContext.getResources();
        // getDimensionPixelOffset truncates the scaled size to a whole pixel count, so the size
        // depends on the device density at call time.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(resources.getDimensionPixelOffset(widthDimen),
                resources.getDimensionPixelOffset(heightDimen));
        ImageView image = this.image;
        image.setLayoutParams(params);
        image.setImageResource(resId);
        loadingBar.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
    }
}
