/*
 * Lets a touch listener dismiss a dialog when the user touches outside its content. Each event is
 * tested against the content view's bounds, shifted by the left and top of the rectangle given at
 * construction. Inside touches are not consumed; outside ones are copied, rewritten and passed to
 * Dialog.onTouchEvent.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener
{
    public final Dialog dialog;

    public final int left, top, touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect drawingRect)
    {
        this.dialog = dialog;
        left = drawingRect.left;
        top = drawingRect.top;
        // Window touch slop scaled for the display, used below to place the synthetic event far
        // enough outside.
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        View contentView = v.findViewById(android.R.id.content);

        float x = left + contentView.getLeft(),
                y = top + contentView.getTop(),
                right = x + contentView.getWidth(),
                bottom = y + contentView.getHeight();

        RectF rect = new RectF(x, y, right, bottom);

        if (rect.contains(event.getX(), event.getY()))//SE IL DIALOGO VIENE TOCCATO, NON FARE NULLA
        {
            return false;
        }
        else                                            //SE VIENE TOCCATO ALTROVE CHIUDI IL DIALOGO
        {
            MotionEvent copy = MotionEvent.obtain(event);

            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                copy.setAction(MotionEvent.ACTION_OUTSIDE);
            }

            // Before Android P every outside copy becomes ACTION_DOWN at (-slop-1, -slop-1), past
            // the window edge by more than the slop. This overrides the ACTION_OUTSIDE set above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            {
                copy.setAction(MotionEvent.ACTION_DOWN);

                final float f = -touchSlop - 1;

                copy.setLocation(f, f);
            }

            v.performClick();

            return dialog.onTouchEvent(copy);
        }
    }
}
