/*
 * Drives a clear-text end icon for an EditText: the icon is shown with a scale-and-fade animation
 * only while the field or the root view has focus and holds text, and clicking it empties the
 * field. createAnimators must run before animateIcon, because animateIcon dereferences both
 * animatorSet and hideAnimator. Focus changes reach animateIcon through one shared listener, which
 * getOnFocusChangeListener and getOnEditTextFocusChangeListener both return. onEditTextAttached
 * stores the EditText that shouldShowEndIcon reads.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import it.mimedex.iriday.mes.R;

public final class ClearTextEndIconDelegate extends EndIconDelegate {

  public ValueAnimator hideAnimator;
  public final int showDuration;
  public final int scaleDuration;
  public AnimatorSet animatorSet;
  public final TimeInterpolator linearInterpolator;
  public final TimeInterpolator emphasizedInterpolator;

  public EditText editText;

  public final OnClickListener clearTextOnIconClickListener =
      new OnClickListener() {
        @Override
        public void onClick(View v) {
          // A null text empties the field, so shouldShowEndIcon returns false the next time it is
          // checked.
          editText.setText(null);
        }
      };
  public final OnFocusChangeListener clearTextOnFocusChangeListener =
      new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          // Visibility is recomputed on every focus change, so leaving the field hides the icon
          // and returning to it with text shows it again.
          animateIcon(shouldShowEndIcon());
        }
      };

  public ClearTextEndIconDelegate(EndIconHost host) {
    super(host);
    // Both durations read the same theme attribute and differ only in their fallback: 100 ms for
    // the fades and 150 ms for the scaling.
    showDuration = ClassHolder.resolveInteger(host.getContext(), R.attr.motionDurationShort3, 100);
    scaleDuration = ClassHolder.resolveInteger(host.getContext(), R.attr.motionDurationShort3, 150);
    linearInterpolator = ColorResolver.resolveTimeInterpolator(host.getContext(), R.attr.motionEasingLinearInterpolator, MotionTokens.LINEAR_INTERPOLATOR);
    emphasizedInterpolator = ColorResolver.resolveTimeInterpolator(host.getContext(), R.attr.motionEasingEmphasizedInterpolator, MotionTokens.EMPHASIZED_INTERPOLATOR);
  }

  @Override
  public final void initialize() {
    // The first show or hide runs here only while endIconState has no endIconView; once a view
    // exists, onEndIconChanged drives the animation instead.
    if (endIconState.endIconView == null) {
      animateIcon(shouldShowEndIcon());
    }
  }

  @Override
  public final int getContentDescriptionResId() {
    return R.string.clear_text_end_icon_content_description;
  }

  @Override
  public final int getIconDrawableResId() {
    return R.drawable.mtrl_ic_cancel;
  }

  @Override
  public final OnFocusChangeListener getOnFocusChangeListener() {
    return clearTextOnFocusChangeListener;
  }

  @Override
  public final OnClickListener getOnIconClickListener() {
    return clearTextOnIconClickListener;
  }

  @Override
  public final OnFocusChangeListener getOnEditTextFocusChangeListener() {
    return clearTextOnFocusChangeListener;
  }

  @Override
  public final void onEditTextAttached(EditText editText) {
    this.editText = editText;
    // Visibility is set directly, without animating, from the state of the field that was just
    // attached.
    host.setEndIconVisible(shouldShowEndIcon());
  }

  @Override
  public final void onEndIconChanged(boolean hasEndIcon) {
    // Ignored while there is no end icon view, which is the reverse of the condition in
    // initialize.
    if (endIconState.endIconView != null) {
      animateIcon(hasEndIcon);
    }
  }

  @Override
  public final void createAnimators() {
    // In the show animation the icon scales from 80% to full size while its alpha goes from 0 to
    // 1, and both run together in animatorSet.
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1);
    scaleAnimator.setInterpolator(emphasizedInterpolator);
    scaleAnimator.setDuration(scaleDuration);
    scaleAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float scaleValue = (float) animation.getAnimatedValue();
            rootView.setScaleX(scaleValue);
            rootView.setScaleY(scaleValue);
          }
        });

    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
    alphaAnimator.setInterpolator(linearInterpolator);
    alphaAnimator.setDuration(showDuration);
    alphaAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            rootView.setAlpha(alpha);
          }
        });

    animatorSet = new AnimatorSet();
    animatorSet.playTogether(scaleAnimator, alphaAnimator);
    animatorSet.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            // The icon becomes visible as soon as the show animation starts.
            host.setEndIconVisible(true);
          }
        });

    hideAnimator = ValueAnimator.ofFloat(1, 0);
    hideAnimator.setInterpolator(linearInterpolator);
    hideAnimator.setDuration(showDuration);
    hideAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            rootView.setAlpha(alpha);
          }
        });
    hideAnimator.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            host.setEndIconVisible(false);
          }
        });
  }

  @Override
  public final void postEndIconUpdate() {
    if (editText != null) {
      // Each posted run toggles the field's focus listener: if this delegate's listener is
      // installed it is removed, otherwise it is installed, so two updates restore the starting
      // state; posting defers the swap until the EditText's queue runs it.
      editText.post(
          new Runnable() {
            @Override
            public void run() {
              OnFocusChangeListener onFocusChangeListener =
                  editText.getOnFocusChangeListener() == clearTextOnFocusChangeListener
                      ? null
                      : clearTextOnFocusChangeListener;
              editText.setOnFocusChangeListener(onFocusChangeListener);
            }
          });
    }
  }

  public final void animateIcon(boolean isEndIconVisible) {
    // isEndIconSet is true when the icon's active state already matches the request, and the
    // animation is then started and at once ended, jumping to its final values. For example, a
    // show request while isActive() is false plays the full 0.8 to 1 scale and 0 to 1 fade; while
    // it is true, the icon snaps to scale 1 and alpha 1.
    boolean isEndIconSet = endIconState.isActive() == isEndIconVisible;
    // A show request is ignored while the show set is still running, so repeated focus events
    // don't restart it.
    if (isEndIconVisible && !(animatorSet.isRunning())) {
      hideAnimator.cancel();
      animatorSet.start();
      if (isEndIconSet) {
        animatorSet.end();
      }
    } else if (!isEndIconVisible) {
      animatorSet.cancel();
      hideAnimator.start();
      if (isEndIconSet) {
        hideAnimator.end();
      }
    }
  }

  public final boolean shouldShowEndIcon() {
    // For example, a focused field holding "a" gives true, while a focused empty field, or no
    // attached EditText, gives false.
    return editText != null
        && (editText.hasFocus() || rootView.hasFocus())
        && editText.getText().length() > 0;
  }
}
