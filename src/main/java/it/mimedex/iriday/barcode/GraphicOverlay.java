/*
 * Keeps a set of graphics guarded by one lock. add, removeGraphic and setCameraInfo change state
 * under that lock and then call postInvalidate, which can be called from any thread. onDraw holds
 * the same lock while it recomputes the scale factors and draws every graphic.
 */
package it.mimedex.iriday.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import unnamed.Graphic;

/**
 * A view which draws a set of graphics on top of the camera preview. The scale factors map
 * preview coordinates to view coordinates and are updated on every draw.
 */
public class GraphicOverlay<T extends Graphic> extends View
{
    public final Object lock = new Object();

    public int previewWidth;

    public int previewHeight;

    public float widthScaleFactor;

    public float heightScaleFactor;

    public int cameraFacing;

    /**
     * As a set, it ignores duplicate adds and has no defined iteration order.
     */
    public final HashSet<T> graphics;


    public final void add(T graphic)
    {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public final void removeGraphic(Graphic graphic)
    {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public final void setCameraInfo(int previewWidth, int previewHeight, int cameraFacing)
    {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.cameraFacing = cameraFacing;
        }
        postInvalidate();
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero preview dimension keeps the previous factors, initially 1.0. For example, a
            // 1080-pixel-wide canvas over a 640-pixel-wide preview gives 1.6875.
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) canvas.getWidth() / previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / previewHeight;
            }
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }


    public List<T> getGraphics()
    {
        Vector<T> vector;
        synchronized (lock) {
            // The copy lets callers iterate without holding the lock, and later changes do not
            // affect it.
            vector = new Vector<>(graphics);
        }
        return vector;
    }

    /**
     * Read without the lock, so it returns the value from the last onDraw.
     */
    public float getHeightScaleFactor()
    {
        return heightScaleFactor;
    }

    public float getWidthScaleFactor()
    {
        return widthScaleFactor;
    }


    public GraphicOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.widthScaleFactor = 1.0f;
        this.heightScaleFactor = 1.0f;
        this.cameraFacing = 0;
        this.graphics = new HashSet<>();
    }

}
