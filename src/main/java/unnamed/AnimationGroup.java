/*
 * Keeps a list of animator items and starts or cancels them together, pushing the shared duration,
 * interpolator and listener onto each item first. The running flag makes a repeated start, or a
 * cancel before any start, do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public final class AnimationGroup
{
	public final ArrayList animators;
	public Object listener;
	public Object updateListener;
	public Object interpolator;
	// a negative value means no duration was set
	public long duration;
	public boolean running;

	/**
	 * Group id 1 starts with no duration and a fade listener bound to this group. Any other id
	 * gets a different listener object.
	 */
	public AnimationGroup(int groupId)
	{
		Object listener;
		switch (groupId)
		{
			case 1:
				duration = -1;
				listener = new ViewFadeListener(this);
				break;
			default:
				listener = new HttpResponse(false);
				break;
		}
		this.listener = listener;
		animators = new ArrayList<>();
	}

	public void start()
	{
		if (running) return;
		ArrayList items = this.animators;
		for (Object item : items)
		{
			AnimatorItem animatorItem = (AnimatorItem) item;
			long duration = this.duration;
			// A negative duration leaves each item's own duration as it is.
			if (duration >= 0)
			{
				animatorItem.setDuration(duration);
			}
			Interpolator interpolator = (Interpolator) this.interpolator;
			if (interpolator != null)
			{
				// Items hold their views weakly, so a view that has been collected is skipped.
				View view = animatorItem.viewRef.get();
				if (view != null)
				{
					view.animate().setInterpolator(interpolator);
				}
			}
			AnimationGroupCallback updateListener = (AnimationGroupCallback) this.updateListener;
			if (updateListener != null)
			{
				animatorItem.setListener((ViewFadeListener) listener);
			}
			View view = animatorItem.viewRef.get();
			if (view != null)
			{
				view.animate().start();
			}
		}
		running = true;
	}

	public void cancel()
	{
		if (!running) return;
		for (Object animator : animators)
			((AnimatorItem)animator).cancel();
		running = false;
	}

}
