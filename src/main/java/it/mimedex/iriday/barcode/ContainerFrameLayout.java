/*
 * Feeds each size change of the container to its BarcodeCameraActivity. The new width and height
 * are stored as the surface size, then the camera is stopped and a fresh scan task is started. The
 * activity sets the back-reference in onCreate, and the view clears it when detached.
 */
package it.mimedex.iriday.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.DebugLog;

public class ContainerFrameLayout extends FrameLayout
{
    public BarcodeCameraActivity activity;

    public ContainerFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Restart the camera for the new surface size
        BarcodeCameraActivity activity = this.activity;
        // The size must be stored before startScanTask runs, because that method reads these
        // fields and skips a zero size.
        activity.surfaceWidth = width;
        activity.surfaceHeight = height;
        activity.stopCamera();
        activity.startScanTask();
    }

    @Override
    public final void onDetachedFromWindow()
    {
        activity = null;
        super.onDetachedFromWindow();
    }


    static {
        DebugLog.makeLogTag("ContFrame");
    }
}
