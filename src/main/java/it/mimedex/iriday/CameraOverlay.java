/*
 * Shades the strips of the view that lie outside a centred area with aspect ratio
 * widthRatio:heightRatio, drawing two rectangles with maskPaint on each onDraw. Both ratio fields
 * start at 1, which gives a square area.
 */
package it.mimedex.iriday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import unnamed.DebugLog;

public final class CameraOverlay extends View {
	static {
		DebugLog.makeLogTag("CameraOverlay");
	}

	public Paint maskPaint;
	public int previewHeight;
	public int displayRotation;
	public int previewWidth;
	public int widthRatio = 1;
	public int heightRatio = 1;

	public CameraOverlay(Context context) {
		super(context);
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		final Paint paint = maskPaint;
		super.onDraw(canvas);
		final float barcodeRatio = (float)widthRatio
		/ heightRatio;
		final int screenWidth = getWidth();
		final int screenHeight = getHeight();
		final float screenRatio = (float)screenWidth/screenHeight;
		// Swap the preview dimensions when the display is rotated by 90 or 270 degrees
		if (displayRotation%180 != 0) {
			final int temp = previewWidth;
			previewWidth = previewHeight;
			previewHeight = temp;
		}
		// A view wider than the target ratio gets bars on the left and right, otherwise bars above
		// and below. Example: a 1080x1920 view with ratio 1:1 has 0.5625 < 1, so h = 1920 - 1080 =
		// 840 and each bar is 420 pixels high.
		if (screenRatio > barcodeRatio) {
			final float w = (float)screenWidth - (float)screenHeight/heightRatio*widthRatio;
			final float offset = w/2;
			canvas.drawRect(0, 0, offset, screenHeight, paint);
			canvas.drawRect(screenWidth - offset, 0, screenWidth, screenHeight, paint);
		} else {
			final float h = (float)screenHeight - (float)screenWidth/widthRatio*heightRatio;
			final float offset = h/2;
			canvas.drawRect(0, 0, screenWidth, offset, paint);
			canvas.drawRect(0, screenHeight - offset, screenWidth, screenHeight, paint);
		}
	}
}
