package it.mimedex.iriday;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import androidx.core.view.ViewCompat;

/**
 * Versione custom di ImageView che cambia l'elevazione, quindi l'ombra che causa sulle Views sottostanti,
 * se è premuta, normale o disabilitata
 *
 */
public class ImageViewDynamicShadow extends AppCompatImageView {
  static {
    DebugLog.makeLogTag("ShadowImageView");
  }
  public boolean disabledElevationLook = false; //se true usa sempre l'elevazione da disabilitato

  public ImageViewDynamicShadow(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();

    // When disabled or when disabledElevationLook is set, the disabled elevation is used even
    // while pressed.
    if (this.isEnabled() && !disabledElevationLook) {
      if (isPressed()) ViewCompat.setElevation(this, getResources().getDimension(R.dimen.button_elevation_pressed));
      else ViewCompat.setElevation(this, getResources().getDimension(R.dimen.button_elevation_normal));
    }
    else ViewCompat.setElevation(this, getResources().getDimension(R.dimen.button_elevation_disabled));
  }

  public void setDisabledElevationLook(boolean value) {
    disabledElevationLook = value;

    // Called directly so the new look applies at once instead of waiting for a state change.
    drawableStateChanged();
  }

}
