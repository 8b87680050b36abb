/*
 * Tracks one observer's lifecycle state and forwards events to it, holding the state at the lower
 * of the old and target states while the callback runs.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserverAdapter;

public final class LifecycleEventDispatcher
{
	public final StateChangeObserver observer;
	public LifecycleState state;

	public LifecycleEventDispatcher(StateChangeObserver observer, LifecycleState state)
	{
		// default observers are wrapped in an adapter that forwards the events to them
		boolean isDefaultObserver = observer instanceof DefaultObserver;
		if (isDefaultObserver)
		{
			observer = new DefaultLifecycleObserverAdapter((DefaultObserver)observer, observer);
		}
		else if (isDefaultObserver)
		{
			observer = new DefaultLifecycleObserverAdapter((DefaultObserver)observer, null);
		}
		this.observer = observer;
		this.state = state;
	}

	public void dispatchEvent(LifecycleHost owner, LifecycleEvent event)
	{
		// Example: if the current state is ordered above the event's target, it drops to the
		// target before the call; a higher target is adopted only after the observer returns.
		LifecycleState targetState = event.getTargetState();
		LifecycleState min = this.state;
		if (targetState != null && targetState.compareTo(min) < 0)
		{
			min = targetState;
		}
			
		this.state = min;
		this.observer.onStateChanged(owner, event);
		this.state = targetState;
	}
}
