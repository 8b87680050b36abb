/*
 * Holds the latest detected code and its box, scaled into overlay coordinates, and draws both in
 * green. updateItem stores them and asks the overlay to redraw, and draw paints them during that
 * redraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import it.mimedex.iriday.barcode.GraphicOverlay;

/**
 * A detected code drawn on the overlay: its box, in overlay view coordinates, is what a touch hits.
 */
public final class Graphic {
    /**
     * Guards barcode and boundingBox, so draw never pairs one code's text with another code's box.
     */
    public final Object lock = new Object();
    public final GraphicOverlay<Graphic> overlay;
    public final Paint boxPaint = new Paint();
    public final Paint textPaint = new Paint();
    public Barcode barcode;
    public RectF boundingBox;

    public Graphic(GraphicOverlay<Graphic> overlay) {
        this.overlay = overlay;
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4f);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(36f);
    }

    /** Maps the frame box to the overlay (mirrored for the front camera) and redraws. */
    public void updateItem(Barcode item) {
        RectF box = new RectF(item.boundingBox);
        box.left *= overlay.getWidthScaleFactor();
        box.right *= overlay.getWidthScaleFactor();
        box.top *= overlay.getHeightScaleFactor();
        box.bottom *= overlay.getHeightScaleFactor();
        // With an overlay 1000 wide and a scaled box from left 100 to right 300, the mirrored box
        // runs from left 700 to right 900.
        if (overlay.cameraFacing == 1) {
            float left = overlay.getWidth() - box.right;
            box.right = overlay.getWidth() - box.left;
            box.left = left;
        }
        synchronized (lock) {
            barcode = item;
            boundingBox = box;
        }
        overlay.postInvalidate();
    }

    public void draw(Canvas canvas) {
        synchronized (lock) {
            // Nothing is drawn before the first updateItem.
            if (boundingBox == null) return;
            canvas.drawRect(boundingBox, boxPaint);
            // The text baseline starts at the box's bottom-left corner.
            canvas.drawText(barcode.value, boundingBox.left, boundingBox.bottom, textPaint);
        }
    }
}
