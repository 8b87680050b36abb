/*
 * Shows a dismissible message in a view, then fades it out. show() sets the background and HTML
 * text, makes the view opaque and visible, and schedules a fade after POPUP_SHOW_TIME; hide()
 * either fades over 500 ms or hides at once. Pending handler callbacks are cleared on each show
 * and each immediate hide, so only the latest timer can fire.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

@SuppressWarnings("unused")
public final class PopupMessage {

    private static final String TAG = DebugLog.makeLogTag("PopupMessage");
    private static final long POPUP_SHOW_TIME = 5 * 1000L;

    public ObjectAnimator fadeAnimator;
    public final Drawable defaultBackground;
    public final Handler handler;
    public View view;
    public TextView textView;

    public PopupMessage(TextView view, TextView textView) {
        this.view = view;
        this.textView = textView;
        defaultBackground = view.getBackground();
        // A no-arg Handler binds to the constructing thread's Looper, so construct this on a
        // thread that has one, normally the main thread.
        handler = new Handler();

        view.addOnAttachStateChangeListener(new ViewAttachListener(this, 3));

        view.setOnClickListener(this::onPopupClick);
    }
    private void onPopupClick(View view) {
    	hide(false);
    }

    public final void hide(boolean immediate) {
        if (view == null) {
            return;
        }
        if (immediate) {
            // Drops the pending delayed fade so it cannot start an animation after the view is
            // gone.
            handler.removeCallbacksAndMessages(null);
            view.setVisibility(View.GONE);
            ObjectAnimator fadeAnimator = this.fadeAnimator;
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
        } else {
        	fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f});
            fadeAnimator.setDuration(500);
            fadeAnimator.addListener(new SaveAnimationListener(this, 1));
            fadeAnimator.start();
        }
    }

    public final void show(String message, Integer backgroundResourceId) {
        TextView temp;
        if (view == null || (temp = textView) == null) {
            return;
        }
        if (backgroundResourceId != null) {
            view.setBackgroundResource(backgroundResourceId);
        } else {
            view.setBackground(defaultBackground);
        }
        temp.setText(UiUtils.fromHtml(message));
        if (view != null) {
            ObjectAnimator fadeAnimator = this.fadeAnimator;
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
        }
        // Restores full opacity because a cancelled fade can leave alpha partway to 0.
        view.setAlpha(1.0f);
        view.setVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> hide(false), POPUP_SHOW_TIME);
    }

}
