/*
 * Base for end-icon behaviours of a text input layout. The constructor copies the layout, context
 * and icon view from the owner, so the owner must already hold them. Most hooks default to doing
 * nothing or to returning 0, null, true or false, and subclasses override only the ones they need.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class EndIconDelegate {

    public final TextInputLayout textInputLayout;
    public final rz owner;
    public final Context context;
    public final CheckableImageButton endIconView;

    public EndIconDelegate(rz owner) {
        this.textInputLayout = owner.b;
        this.owner = owner;
        this.context = owner.getContext();
        this.endIconView = owner.h;
    }

    public void initialize() {
    }

    public void tearDown() {
    }

    public int getSuffixContentDescriptionRes() {
        return 0;
    }

    public int getSuffixIconDrawableRes() {
        return 0;
    }

    public View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return null;
    }

    public View.OnClickListener getOnIconClickListener() {
        return null;
    }

    public View.OnFocusChangeListener getOnIconFocusChangeListener() {
        return null;
    }

    public GenericWorker getAnimator() {
        return null;
    }

    /**
     * Accepts every mode by default.
     */
    public boolean isEnabledForMode(int i) {
        return true;
    }

    public boolean shouldInstallTouchListener() {
        // True only for instances of ux, so other subclasses get no touch listener unless they
        // override this.
        return this instanceof ux;
    }

    public boolean isSuspended() {
        return false;
    }

    public void setEditText(EditText editText) {
    }

    public void initAccessibilityInfo(AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
    }

    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }

    public void setChecked(boolean z) {
    }

    public final void uncheckEndIcon(){
        // Passes false to owner.f; being final, this cannot be changed by subclasses.
        this.owner.f(false);
    }

    public void onResume() {}

    public void onPause(){}
}
