/*
 * Touch listener with two behaviours picked by mode: mode 1 toggles quiz answers, and any other
 * mode lets a gesture detector see touches only while the view is checked.
 */
package unnamed;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

import it.mimedex.iriday.QuizQuestionFragment;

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
			case 1:
			{
				QuizQuestionFragment quizQuestionFragment = (QuizQuestionFragment)target_;
				// The view's tag must hold an Integer answer index; unboxing a missing tag throws.
				int index = (Integer)view.getTag();
				// Action 0 is ACTION_DOWN and 3 is ACTION_CANCEL, so a cancelled press toggles the
				// answer back; ACTION_UP (1) becomes a click.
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
				return true;
			}
			default:
			{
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
