package it.mimedex.iriday;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a user's photo on the PIN prompt: the picture in the thumbnail view and, in the state
 * view, whether a photo exists (the state view is shown only when there is none).
 */
public abstract class PhotoBinder {

    public static void bind(ImageView thumbView, ImageView stateView, Bitmap photo, int photoType) {
        if (thumbView != null) {
            thumbView.setImageBitmap(photo);
        }
        if (stateView != null) {
            stateView.setVisibility(photo == null ? View.VISIBLE : View.GONE);
        }
    }
}
