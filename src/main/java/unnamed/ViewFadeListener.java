/*
 * Animation callback with two modes chosen by the constructor. Mode 0 shows a view holder's view
 * when its animation starts and, unless cancelled, sets it to the stored visibility at the end.
 * Mode 1 reports the start and the finish of a whole AnimationGroup to the group's callback.
 */
package unnamed;

import android.view.View;

public final class ViewFadeListener extends AnimationCallback {
	public final int mode;
	public final Object target;
	public int state;
	public boolean cancelled;

	public ViewFadeListener(ViewHolderItem viewHolderItem, int state) {
		this.cancelled = false;

		mode = 0;
		target = viewHolderItem;
		this.state = state;
	}

	public ViewFadeListener(AnimationGroup animationGroup) {
		mode = 1;
		target = animationGroup;
		this.state = 0;
	}

	@Override
	public void onCancelled() {
		switch (mode) {
		case 0:
			cancelled = true;
			break;
		case 1:
			break;
		}
	}

	@Override
	public final void onStarted() {
		switch (mode) {
		case 0:
			((ViewHolderItem) target).view.setVisibility(View.VISIBLE);
			break;
		case 1:
			// In this mode cancelled marks that the group's start was already reported, so the
			// callback fires once per run.
			if (!cancelled) {
				cancelled = true;
				AnimationGroup animationGroup = (AnimationGroup) target;
				AnimationGroupCallback callback = (AnimationGroupCallback) (animationGroup.callback);
				if (callback != null) {
					callback.onStarted();
				}
			}
			
			break;
		}
	}

	@Override
	public final void onFinished() {
		switch (mode) {
		case 0:
			if (!cancelled) {
				((ViewHolderItem) target).view.setVisibility(this.state);
			}
			break;
		case 1:
			AnimationGroup animationGroup = (AnimationGroup) target;
			state++;
			// state counts finished animators: with three animators, the third onFinished makes it
			// 3, fires the callback, and resets the counter, the start flag and the group's
			// started field for the next run.
			if (state == animationGroup.animators.size()) {
				AnimationGroupCallback callback = (AnimationGroupCallback) (animationGroup.callback);
				if (callback != null) {
					callback.onFinished();
				}
				
				state = 0;
				cancelled = false;
				animationGroup.started = false;
			}
			break;
		}		
	}
	
}
