package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * The views and colours of a screen's battery indicator, set by setupSyncIndicator; complete when all
 * three views were given.
 */
public final class SyncIndicatorState {
    public View activeView;
    public ImageView syncIcon;
    public View counterView;
    public int activeColor;
    public int oldColor;
    public boolean complete;
}
