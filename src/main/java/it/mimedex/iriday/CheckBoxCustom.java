package it.mimedex.iriday;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * ImageView che si comporta come una CheckBox, mostrando un'immagine diversa per lo stato selezionato e non selezionato
 */
public class CheckBoxCustom extends AppCompatImageView {
  public boolean checked;
  /**
   * A null id clears the image for that state.
   */
  public Integer checkedImageId;
  public Integer uncheckedImageId;

  public CheckBoxCustom(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Unlike the setters in similar views, this redraws immediately.
   */
  public void setChecked(boolean value) {
    checked = value;

    updateImage();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
  }

  public final void updateImage() {
    this.isEnabled();
    if (checked) {
      if (checkedImageId != null) this.setImageResource(checkedImageId);
      else this.setImageDrawable(null);
    }
    else {
      if (uncheckedImageId != null) this.setImageResource(uncheckedImageId);
      else this.setImageDrawable(null);
    }
  }


  //inverte lo stato al click, come CheckBox
  @Override
  public boolean performClick() {
    // Toggled before super.performClick, so click listeners already see the new state.
    checked = !checked;
    updateImage();

    return super.performClick();
  }

  //il listener viene ignorato
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {}

}
