/*
 * ImageView with a fixed elevation from button_elevation_static, set once in the constructor, so
 * its shadow does not follow pressed or enabled state.
 */
package it.mimedex.iriday;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import androidx.core.view.ViewCompat;

/**
 * Versione custom di ImageView con ombra fissa
 *
 */
public class ImageViewStaticShadow extends AppCompatImageView {
  static {
    DebugLog.makeLogTag("ShadowImageView");
  }

  public ImageViewStaticShadow(Context context, AttributeSet attrs) {
    super(context, attrs);

    ViewCompat.setElevation(this, getResources().getDimension(R.dimen.button_elevation_static));
  }
}
