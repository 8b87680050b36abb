/*
 * Drives an end icon that opens and closes the drop-down list of an AutoCompleteTextView inside a
 * TextInputLayout. setEditText wires touch and dismiss listeners onto the field,
 * setUpDropdownAnimators builds the animators and fetches the accessibility manager, and the
 * click, focus and touch-exploration listeners are handed out through the getters.
 * onAccessibilityEvent and other callers reach handleDropdownTouch, which flips isDropdownOpen and
 * shows or dismisses the list. The isDropdownTouched flag and lastTouchTime let an accessibility
 * click suppress one following toggle within 300 ms.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import it.mimedex.iriday.mes.R;

public final class DropdownMenuEndIconDelegate extends EndIconDelegate {
  public final AddClickListener touchListener;
  public final EndIconFocusListener focusChangeListener;
  public final TouchExplorationStateListener touchExplorationListener;

  public final int expandedDurationMs;
  public final int collapsedDurationMs;
  public final TimeInterpolator motionInterpolator;
  public AccessibilityManager accessibilityManager;
  public AutoCompleteTextView autoCompleteTextView;
  public boolean isDropdownOpen;
  public ValueAnimator expandAnimator;
  public ValueAnimator collapseAnimator;
  public boolean isEditTextTouched;
  public boolean isDropdownTouched;
  /**
   * Starting at Long.MAX_VALUE makes the first delta in handleDropdownTouch negative, so no touch
   * is suppressed before an accessibility click has been recorded.
   */
  public long lastTouchTime = Long.MAX_VALUE;

  public DropdownMenuEndIconDelegate(EndIconView endIconView) {
    super(endIconView);
    touchListener = new AddClickListener(this, (byte)1);
    focusChangeListener = new EndIconFocusListener(this, (byte)1);
    touchExplorationListener = new TouchExplorationStateListener(this);
    // Both durations read motionDurationShort3 from the theme, with 67 and 50 passed as the last
    // argument for expand and collapse respectively.
    expandedDurationMs =
      MotionAttrs.resolveDuration(endIconView.getContext(), R.attr.motionDurationShort3, 67);
    collapsedDurationMs =
        MotionAttrs.resolveDuration(endIconView.getContext(), R.attr.motionDurationShort3, 50);
    motionInterpolator =
      InterpolatorAttrs.resolve(
              endIconView.getContext(),
              R.attr.motionEasingLinearInterpolator,
              DefaultInterpolators.LINEAR);
  }

  @Override
  public final void onBeforeEditTextTouch() {
    // An open list is dismissed before the touch only under touch exploration, for an editable
    // field that does not yet have focus; the posted runnable runs later from the view's message
    // queue.
    if (accessibilityManager.isTouchExplorationEnabled()
        && autoCompleteTextView.getInputType() != InputType.TYPE_NULL
        && !editText.hasFocus()) {
      autoCompleteTextView.dismissDropDown();
    }
    autoCompleteTextView.post(new DropdownPostRunnable(this, (byte) 9));
  }

  @Override
  public final int getDefaultHintResId() {
    return R.string.exposed_dropdown_menu_content_description;
  }

  @Override
  public final int getDefaultDrawableResId() {
    return R.drawable.mtrl_dropdown_arrow;
  }

  @Override
  public final View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
    return focusChangeListener;
  }

  @Override
  public final View.OnClickListener getOnIconClickListener() {
    return touchListener;
  }

  @Override
  public final AccessibilityManager.TouchExplorationStateChangeListener
      getTouchExplorationStateChangeListener() {
    return touchExplorationListener;
  }

  @Override
  public final boolean isIconCompatible(int iconDrawableResId) {
    return iconDrawableResId != 0;
  }

  @Override
  public final boolean isDropdownOpen() {
    return isDropdownOpen;
  }

  @Override
  public final void setEditText(EditText editText) {
    // Any other EditText is reported and ignored, leaving autoCompleteTextView unset, so
    // handleDropdownTouch and tearDown then do nothing.
    if (!(editText instanceof AutoCompleteTextView)) {
      ErrorReporter.report("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
      return;
    }
    autoCompleteTextView = (AutoCompleteTextView) editText;

    autoCompleteTextView.setOnTouchListener(new DropdownTouchListener(this));
    autoCompleteTextView.setOnDismissListener(new DropdownDismissListener(this));
    autoCompleteTextView.setThreshold(0); // Always filter results.

    TextInputLayout textInputLayout = this.textInputLayout;
    // Prevent error icon for showing by default.
    textInputLayout.setErrorIconDrawable(null);

    // accessibilityManager is assigned only in setUpDropdownAnimators, so that method must run
    // before this line; a non-editable field under touch exploration hides the icon from
    // accessibility.
    if (editText.getInputType() == InputType.TYPE_NULL
        && accessibilityManager.isTouchExplorationEnabled()) {
      endIconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
    // For a Dropdown Menu the end icon is always shown.
    textInputLayout.setEndIconVisible(true);
  }

  @Override
  public final void initNodeInfo(NodeInfo info) {
    // A non-editable field (input type TYPE_NULL) is announced with Spinner's class name, and any
    // hint text is removed from the node.
    if (!(autoCompleteTextView.getInputType() != InputType.TYPE_NULL)) {
      info.setClassName(Spinner.class.getName());
    }
    if (info.hasHintText()) {
      info.setHintText(null);
    }
  }

  @Override
  public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    if (!accessibilityManager.isEnabled() || autoCompleteTextView.getInputType()
                                             != InputType.TYPE_NULL) {
      return;
    }
    // Catches a focus event arriving while isDropdownOpen is still true but the popup is no longer
    // showing, so the toggle below brings the flag back in line with the popup.
    boolean properCloseEvent =
      (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
       || accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED)
      && isDropdownOpen
      && !autoCompleteTextView.isPopupShowing();
    boolean editTextTouched =
      accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED
      || properCloseEvent;
    if (editTextTouched) {
      handleDropdownTouch();
      // Set after the toggle, so a touch arriving within 300 ms of this event is consumed by
      // handleDropdownTouch instead of toggling a second time.
      isDropdownTouched = true;
      lastTouchTime = SystemClock.uptimeMillis();
    }
  }

  @Override
  public final void setUpDropdownAnimators() {
    // Create expand animator
    ValueAnimator expandAnimator = ValueAnimator.ofFloat(0f, 1f);
    expandAnimator.setInterpolator(motionInterpolator);
    expandAnimator.setDuration(expandedDurationMs);
    expandAnimator.addUpdateListener(new AnimationUpdateListener(this));
    this.expandAnimator = expandAnimator;

    // Create collapse animator
    ValueAnimator collapseAnimator = ValueAnimator.ofFloat(1f, 0f);
    collapseAnimator.setInterpolator(motionInterpolator);
    collapseAnimator.setDuration(collapsedDurationMs);
    collapseAnimator.addUpdateListener(new AnimationUpdateListener(this));
    this.collapseAnimator = collapseAnimator;
    // Only the collapse animator gets an end listener; both use the same kind of update listener
    // and motionInterpolator.
    collapseAnimator.addListener(new AnimationEndListener(this, (byte)2));

    accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
  }

  @Override
  public final void tearDown() {
    if (autoCompleteTextView != null) {
      autoCompleteTextView.setOnTouchListener(null);
      autoCompleteTextView.setOnDismissListener(null);
    }
  }

  public final void setDropdownOpen(boolean dropdownOpen) {
    // Nothing happens when the requested state equals the current one, so repeated calls do not
    // restart the animators.
    if (isDropdownOpen != dropdownOpen) {
      isDropdownOpen = dropdownOpen;
      expandAnimator.cancel();
      collapseAnimator.start();
    }
  }

  public final void handleDropdownTouch() {
    if (autoCompleteTextView == null) {
      return;
    }

    // a touch within 300 ms of the last accessibility click is consumed once
    long deltaLastTouch = SystemClock.uptimeMillis() - lastTouchTime;
    // Example: lastTouchTime 1000 and now 1200 give a delta of 200, so eatTouch is false and a set
    // isDropdownTouched survives to suppress this toggle; at now 1400 the delta is 400, eatTouch
    // is true and the flag is cleared.
    boolean eatTouch = deltaLastTouch < 0 || deltaLastTouch > 300;
    if (eatTouch) {
      isDropdownTouched = false;
    }
    if (!isDropdownTouched) {
      // setDropdownOpen has already flipped isDropdownOpen, so the check below reads the new
      // state: opening requests focus and shows the list, closing dismisses it.
      setDropdownOpen(!isDropdownOpen);
      if (isDropdownOpen) {
        autoCompleteTextView.requestFocus();
        autoCompleteTextView.showDropDown();
      } else {
        autoCompleteTextView.dismissDropDown();
      }
    } else {
      // The suppressed touch consumes the flag, so only one touch per accessibility click is
      // ignored.
      isDropdownTouched = false;
    }
  }
}
