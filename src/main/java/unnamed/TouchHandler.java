package unnamed;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

import it.mimedex.iriday.QuizQuestionFragment;

/**
 * Touch listener whose behaviour and target type are picked by mode; the target cast fails if the
 * two don't match.
 */
public final class TouchHandler implements View.OnTouchListener
{
	// PopupListWindow, QuizQuestionFragment or GestureDetector, depending on mode
	public final Object target;
	public final int mode;

	public TouchHandler(Object target, int mode)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		int mode_ = this.mode;
		Object target_ = this.target;
		switch (mode_)
		{
			case 0:
			{
				PopupListWindow popupList = (PopupListWindow)target_;
				PopupResizeRunnable resizeRunnable = popupList.resizeRunnable;
				Handler handler = popupList.handler;
				PopupWindow popup = popupList.popup;
				// Raw action codes: 0 is down, 1 is up, 3 is cancel.
				int actionMasked	= event.getAction();
				int x				= (int)event.getX();
				int y				= (int)event.getY();
				// A down inside the showing popup schedules the resize after 250 ms; an up cancels
				// it. Returns false so the event keeps going.
				if (actionMasked == 0 && popup != null && popup.isShowing() && x >= 0 && x < popup.getWidth() && y >= 0 && y < popup.getHeight())
				{
					handler.postDelayed(resizeRunnable, 250L);
				}
				else if (actionMasked == 1)
				{
					handler.removeCallbacks(resizeRunnable);
				}
				return false;
			}
			case 1:
			{
				QuizQuestionFragment quizQuestionFragment = (QuizQuestionFragment)target_;
				// The view's tag must be an Integer answer index, or the unboxing cast fails.
				int index = (Integer)view.getTag();
				// Down toggles the answer, and cancel toggles it back, so an aborted touch leaves
				// it as it was.
				if (event.getAction() == 0)
				{
					quizQuestionFragment.toggleAnswer(index);
				}
				else if (event.getAction() == 1)
				{
					view.performClick();
				}
				else if (event.getAction() == 3)
				{
					quizQuestionFragment.toggleAnswer(index);
				}
				// Always consumes the event, so the click is only fired through performClick on
				// up.
				return true;
			}
			default:
			{
				// Gestures reach the detector only while the view is checked; the view must
				// implement Checkable.
				Checkable checkable = (Checkable)view;
				if (checkable.isChecked())
				{
					GestureDetector gestureDetector = (GestureDetector)target_;
					return gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		}
	}
}
