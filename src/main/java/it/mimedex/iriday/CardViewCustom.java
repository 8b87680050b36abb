/*
 * CardView whose background color follows three inputs on every drawable-state change: pressed
 * first, then the synced flag, then buttonEnabled. The four colors are resolved once from
 * resources in the constructor.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import it.mimedex.iriday.mes.R;


/**
 * Versione personalizzata di CardView.
 * Cambia il colore di sfondo in base agli stati premuto, abilitato e sincronizzato
 */
public class CardViewCustom extends CardView {
  public boolean buttonEnabled = true;
  public boolean synced = true;

  public final int pressedBackgroundColor;
  public final int normalBackgroundColor;
  public final int disabledBackgroundColor;
  public final int notSynchronizedBackgroundColor;

  public CardViewCustom(Context context, AttributeSet attrs) {
    super(context, attrs);

    pressedBackgroundColor = ContextCompat.getColor(getContext(), R.color.lavori_cardview_background_pressed);
    normalBackgroundColor = ContextCompat.getColor(getContext(), R.color.lavori_cardview_background);
    disabledBackgroundColor = ContextCompat.getColor(getContext(), R.color.lavori_cardview_background_button_disabled);
    notSynchronizedBackgroundColor = ContextCompat.getColor(getContext(), R.color.lavori_cardview_background_not_synchronized);
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();

    // Example: a pressed card that is neither synced nor enabled shows the pressed color; once
    // released it shows the not-synchronized color.
    if (isPressed()) setCardBackgroundColor(pressedBackgroundColor);
    else if (!synced) setCardBackgroundColor(notSynchronizedBackgroundColor);
    else setCardBackgroundColor(buttonEnabled ? normalBackgroundColor : disabledBackgroundColor);
  }


  /**
   * Only stores the flag; the color changes at the next drawable-state change, such as a press or
   * refreshDrawableState.
   */
  public void setSynchronized(boolean synced) {
    this.synced = synced;
  }

  public void setButtonEnabled(boolean buttonEnabled) {
    this.buttonEnabled = buttonEnabled;
  }

}
