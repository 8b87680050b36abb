/*
 * Runs a repeating per-user refresh timer in a retained, view-less fragment. scheduleRefresh
 * clears every pending callback on the fragment's Handler, then posts one ActionRunner to fire
 * after getIntervalSeconds() seconds. onResume re-arms the timer unless stop() has cleared the
 * active flag. onDestroy stops it.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import unnamed.ActionRunner;
import unnamed.DebugLog;
import unnamed.TaskState;

public abstract class HeadlessTimerFragment extends Fragment {
	static {
		DebugLog.makeLogTag("MesHeadlessBase");
	}

	public Handler handler;
	public final TaskState running = new TaskState(6);
	public boolean active = true;

	/**
	 * A stored -1, or no userId entry, is treated as no user and becomes null. getArguments() must
	 * be non-null.
	 */
	public Integer getUserId() {
		int userId = getArguments().getInt("userId", -1);
		return userId != -1 ? userId : null;
	}

	public abstract int getIntervalSeconds();

	public final void scheduleRefresh() {
		Integer userId = getUserId();
		int intervalSeconds = getIntervalSeconds();

		// Clearing first means repeated calls never stack timers: at most one post is pending.
		handler.removeCallbacksAndMessages(null);

		// A missing user or a zero interval leaves the timer off, with pending callbacks already
		// removed.
		if (userId == null || intervalSeconds == 0)
			return;

		active = true;

		Runnable action = new ActionRunner(this, 17);
		// For example, an interval of 5 posts the action 5000 ms after the current uptime.
		handler.postAtTime(action, SystemClock.uptimeMillis() + intervalSeconds * 1000);
	}

	public final void resumeScheduling() {
		// After stop() sets active false, a resume does not restart the loop.
		if (!isPaused()) scheduleRefresh();
	}

	public boolean isPaused() {
		return !active;
	}

	public final void cancelScheduled() {
		handler.removeCallbacksAndMessages(null);
	}

	public void stop() {
		active = false; // Non fare ulteriori refresh: ferma loop
		cancelScheduled();
		running.active = false;
		running.data = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment and its Handler survive activity recreation.
		setRetainInstance(true);

		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();

		resumeScheduling();
	}
}
