package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * The library part of the mixed class TouchHandler (decompiled library internals under a made-up name that
 * nothing in the app calls), moved here verbatim out of the build; TouchHandler keeps the app's part.
 */
final class TouchHandlerLibrary {
	public Object target;
	public int mode;

	public boolean onTouch(View view, MotionEvent event)
	{
		Object target_ = this.target;
		switch (mode)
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
		}
		return false;
	}
}
