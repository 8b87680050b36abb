/*
 * Drop-down popup for the spinner l6. It stores the prompt text, the adapter and an offset value,
 * sizes and places the list relative to the spinner before showing, and keeps the list selection
 * in step with the spinner. n calls updateDropdownPosition first, so the width and offset g are
 * set. When the popup was not already open, n also registers a layout listener that is handed to
 * the dismiss listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import it.mimedex.iriday.mes.R;

public final class SpinnerPopupWindow
        extends gh0
        implements k6
{
    public SpinnerPopupWindow(l6 spinner, Context context, AttributeSet attrs)
    {
        super(context, attrs, R.attr.spinnerStyle, 0);
        this.spinner = spinner;

        backgroundPadding = new Rect();

        p = spinner;
        z = true;

        A.setFocusable(true);
        q = new g6(this, 0);
    }

    public final l6 spinner;
    public f6 spinnerAdapter;
    public CharSequence promptText;
    public final Rect backgroundPadding;
    public int selectedPosition;

    @Override
    public final void g(CharSequence hintText)
    {
        promptText = hintText;
    }

    @Override
    public final void l(int pos)
    {
        selectedPosition = pos;
    }

    /**
     * Shows the popup.
     */
    @Override
    public final void n(int textDirection, int textAlignment) {
        // Captured before any change, so the layout listener is registered only when the popup was
        // not already open, which avoids duplicates on repeated calls.
        final boolean wasShowing = A.isShowing();
        updateDropdownPosition();

        A.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        d();
        px dropDownList = d;
        dropDownList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        b6.d(dropDownList, textDirection);
        b6.c(dropDownList, textAlignment);
        final l6 spinner = this.spinner;
        final int listPosition = spinner.getSelectedItemPosition();
        px listPopup = d;
        // Selection is pushed to the list only while the popup is showing and the list exists. The
        // item is also checked unless the choice mode is none.
        if (A.isShowing() && listPopup != null) {
            listPopup.setListSelectionHidden(false);
            listPopup.setSelection(listPosition);
            if (listPopup.getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
                listPopup.setItemChecked(listPosition, true);
            }
        }

        if (!wasShowing) {
            final ViewTreeObserver vto = spinner.getViewTreeObserver();
            if (vto != null) {
                final z5 layoutListener = new z5(this, 1);
                vto.addOnGlobalLayoutListener(layoutListener);
                // The dismiss listener receives the same layout listener instance that was just
                // added.
                A.setOnDismissListener(new h6(this, layoutListener));
            }
        }
    }
    @Override
    public final CharSequence p()
    {
        return promptText;
    }

    @Override
    public final void q(ListAdapter adapter)
    {
        super.q(adapter);
        // Kept for measuring the content width in wrap mode; an adapter that is not an f6 makes
        // the cast throw.
        spinnerAdapter = (f6) adapter;
    }

    public final void updateDropdownPosition()
    {
        PopupWindow window = A;
        Drawable background = window.getBackground();
        int horizontalOffset;
        final l6 spinner = this.spinner;
        
        // The spinner's own Rect is reused and overwritten with the background padding.
        final Rect mTempRect = spinner.i;
        if (background != null) {
            background.getPadding(mTempRect);
            // The starting offset cancels the background padding: in RTL it is the right padding,
            // otherwise minus the left padding.
            horizontalOffset = dr1.a(spinner) ? mTempRect.right : -mTempRect.left;
        } else {
            horizontalOffset = 0;
            mTempRect.right = 0;
            mTempRect.left = 0;
        }
        int spinnerPaddingLeft = spinner.getPaddingLeft();
        int spinnerPaddingRight = spinner.getPaddingRight();
        int spinnerWidth = spinner.getWidth();
        
        final int spinnerDropdownWidth = spinner.h;
        
        int contentWidth;
        // A value of -2 sizes the list to its content, -1 to the spinner's inner width, and any
        // other value is used as the width directly.
        if (spinnerDropdownWidth == -2) {
            // wrap content, limited to the screen width
            int spinnerContentWidth = spinner.a(spinnerAdapter, window.getBackground());
            // Content wider than the screen minus the background padding is cut. A 1080 screen
            // with 16 on each side gives 1048, so content of 1200 becomes 1048. The result is then
            // raised to at least the spinner width minus its padding.
            final int spinnerWidthLimit = spinner.getContext().getResources().getDisplayMetrics().widthPixels
                    - mTempRect.left - mTempRect.right;
            if (spinnerContentWidth > spinnerWidthLimit) {
                spinnerContentWidth = spinnerWidthLimit;
            }
            contentWidth = Math.max(spinnerContentWidth, spinnerWidth - spinnerPaddingLeft
                    - spinnerPaddingRight);

        } else if (spinnerDropdownWidth == -1) {
            contentWidth = spinnerWidth - spinnerPaddingLeft - spinnerPaddingRight;
        } else {
            contentWidth = spinnerDropdownWidth;
        }
        r(contentWidth);

        final boolean layoutRtl = dr1.a(spinner);
        if (layoutRtl) {
            // RTL adds the spinner width less the right padding, f and the value stored by l.
            horizontalOffset += spinnerWidth - spinnerPaddingRight - f
                    - selectedPosition;
        } else {
            // LTR adds the left padding and the value stored by l: background padding 8,
            // paddingLeft 20 and 0 give -8 + 20 = 12.
            horizontalOffset += spinnerPaddingLeft + selectedPosition;
        }
        g = horizontalOffset;
    }
}
