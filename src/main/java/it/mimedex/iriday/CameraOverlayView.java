/*
 * Shades the parts of a camera preview that fall outside a target width:height crop. The
 * constructor fixes the ratio from the output type and builds a filled paint, and onDraw compares
 * the view's own size with that ratio to draw two translucent bars, at the sides or at the top and
 * bottom.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;

public final class CameraOverlayView extends View {
    static {
	DebugLog.makeLogTag("CameraOverlay");
    }

    /**
     * Target crop ratio as numerator:denominator; every output type in the constructor sets it to
     * 1:1, so the window left clear is square.
     */
    public final int ratioNumerator;
    public final int ratioDenominator;
    public final int rotation;
    public int frameWidth, frameHeight;
    public final Paint paint;

    public CameraOverlayView(final Context context, final CameraActivity.CameraOutputType outputType, final int frameWidth, final int frameHeight, final int rotation) {
	super(context);
	this.frameWidth = frameWidth;
	this.frameHeight = frameHeight;
	this.rotation = rotation;

	switch (outputType) {
	    case USER_PHOTO -> {
		this.ratioNumerator = 1;
		this.ratioDenominator = 1;
	    }
	    case ARTICLE_IMAGE -> {
		this.ratioNumerator = 1;
		this.ratioDenominator = 1;
	    }
	    default -> {
		this.ratioNumerator = 1;
		this.ratioDenominator = 1;
	    }
	}

	this.paint = new Paint();
	this.paint.setStyle(Paint.Style.FILL);
	// Fill style with a translucent resource color, so the preview stays visible under the bars.
	this.paint.setColor(ContextCompat.getColor(this.getContext(), R.color.semitrasparente));
    }

    @Override
    public final void onDraw(final Canvas canvas) {
	super.onDraw(canvas);
	final var outputRatio = ((float) this.ratioNumerator) / this.ratioDenominator;

	// Dimensioni dell'overlay
	final var virtualWidth = this.getWidth();
	final var virtualHeight = this.getHeight();
	final var virtualRatio = ((float) virtualWidth) / virtualHeight;

	// Con rotazione di 90/270 gradi si scambiano le dimensioni del frame
	var frameWidth = this.frameWidth;
	var frameHeight = this.frameHeight;
	if (this.rotation % 180 != 0) {
	    final var swap = frameWidth;
	    frameWidth = frameHeight;
	    frameHeight = swap;
	}

	// The view is wider than the target, so the excess goes at the sides; a tie takes the else
	// branch, where the bars have zero height.
	if (virtualRatio > outputRatio) {
	    // Riquadro più largo, togliere parti laterali
	    final var broken = virtualWidth - ((float) virtualHeight) / this.ratioDenominator * this.ratioNumerator;
	    final var border = broken / 2;

	    canvas.drawRect(0, 0, border, virtualHeight, this.paint);
	    canvas.drawRect(virtualWidth - border, 0, virtualWidth, virtualHeight, this.paint);
	} else {
	    // Riquadro da piu quadrato, togliere parti alto e basso
	    final var broken = virtualHeight - ((float) virtualWidth) / this.ratioNumerator * this.ratioDenominator;
	    final var border = broken / 2;
	    canvas.drawRect(0, 0, virtualWidth, border, this.paint);
	    canvas.drawRect(0, virtualHeight - border, virtualWidth, virtualHeight, this.paint);
	}
    }
}
