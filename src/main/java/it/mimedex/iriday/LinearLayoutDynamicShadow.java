package it.mimedex.iriday;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.mimedex.iriday.mes.R;

import androidx.core.view.ViewCompat;

/**
 * Versione custom di LinearLayout che cambia l'elevazione, quindi l'ombra che il layout realizza sugli elementi sottostanti,
 * se è pressed oppure no
 *
 */
public class LinearLayoutDynamicShadow extends LinearLayout {

  public LinearLayoutDynamicShadow(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();

    // Disabled is checked first, so a disabled layout never shows pressed elevation; dimensions
    // are reread on every state change.
    if (!this.isEnabled()) {
      ViewCompat.setElevation(this, getResources().getDimension(R.dimen.button_elevation_disabled));
    }
    else if (isPressed()) {
      ViewCompat.setElevation(this, getResources().getDimension(R.dimen.button_elevation_pressed));
    }
    else ViewCompat.setElevation(this, getResources().getDimension(R.dimen.button_elevation_normal));
  }

}
