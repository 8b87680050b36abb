/*
 * Records finger strokes. Each stroke is built as a Path while the finger moves and is drawn live
 * in onDraw over the backing bitmap. When the finger lifts, the stroke is painted into the bitmap,
 * the path is reset and the listener is told. A resize creates a new bitmap and copies the old
 * strokes in. clear erases the bitmap, setSignatureBitmap draws a given image scaled into it, and
 * getSignatureBitmap exports the strokes over white.
 */
package it.mimedex.iriday.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.OnSignedListener;

/**
 * Pad the signer draws on with a finger; the strokes are kept in a bitmap of the view's size.
 */
public class SignatureView extends View {
    public static final int placeholderInt = 0;

    /** Set false by the first stroke; the owner sets it back when it clears the pad. */
    public Boolean isEmpty = Boolean.TRUE;
    public Bitmap bitmap;
    public String signatureStateFilePath;
    public OnSignedListener listener;
    /**
     * Null until the first onSizeChanged with a positive size; every drawing into the bitmap is
     * skipped while it is null.
     */
    private Canvas bitmapCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width is 3 dp, so at density 2.0 it is 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the current bitmap, because createBitmap rejects a zero width or
        // height.
        if (w <= 0 || h <= 0) return;
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        // Old strokes are copied unscaled at the top-left, so shrinking cuts off whatever lies
        // outside the new size.
        if (old != null) bitmapCanvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture in the middle of a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // A tiny segment, so a tap without movement still leaves a round dot.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the last point to the midpoint between it and the new point: last
                // (10,10) and new (20,30) give an end point of (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (bitmapCanvas != null) bitmapCanvas.drawPath(path, paint);
                path.reset();
                isEmpty = Boolean.FALSE;
                if (listener != null) listener.onSigned();
                break;
            default:
                // Other actions are not consumed and skip the point update and invalidate below.
                return false;
        }
        // Saved after every handled event, so the next MOVE curves from here.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        // The stroke in progress goes over the committed bitmap, since it is written into the
        // bitmap only on ACTION_UP.
        canvas.drawPath(path, paint);
    }

    public void clear() {
        path.reset();
        if (bitmap != null) bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
        if (listener != null) listener.onClear();
    }

    /** Draws a kept signature into the pad at the pad's size (called once the pad is laid out). */
    public void setSignatureBitmap(Bitmap signature) {
        // clear runs first, so the listener receives onClear and then onSigned.
        clear();
        // Scaled to the view's current size; nothing is drawn while bitmapCanvas is null.
        if (bitmapCanvas != null) bitmapCanvas.drawBitmap(signature, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
        isEmpty = Boolean.FALSE;
        if (listener != null) listener.onSigned();
        invalidate();
    }

    /** The strokes on a white background. */
    public Bitmap getSignatureBitmap() {
        // At least 1x1, so a view that is not yet measured still yields a valid bitmap.
        Bitmap out = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        // The bitmap's transparent pixels let the white background show through.
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        return out;
    }
}
