/*
 * Contract for views whose button tint can be read and set as a ColorStateList and a PorterDuff
 * blend mode.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface SupportButtonTintable {
    ColorStateList getSupportButtonTintList();
    void setSupportButtonTintList(ColorStateList tint);
    PorterDuff.Mode getSupportButtonTintMode();
    void setSupportButtonTintMode(PorterDuff.Mode tintMode);
}
