package unnamed;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import it.mimedex.iriday.AutocompleteFilter;
import it.mimedex.iriday.CameraFragment;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.HeadlessTimerFragment;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.LocalSettingsActivity;
import it.mimedex.iriday.MainActivity;
import it.mimedex.iriday.MesBaseActivity;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.SelectDateTimeUnsupervisedDialog;
import it.mimedex.iriday.SyncService;
import it.mimedex.iriday.barcodegenerator.BarcodeGeneratorActivity;
import it.mimedex.iriday.signature.SignatureActivity;
import it.mimedex.iriday.signature.SignatureView;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

/**
 * Runs one of several small tasks chosen by kind, casting target to the type that task expects; a
 * target of the wrong type fails with ClassCastException when run.
 */
public final class ActionRunner implements Runnable {
	public final Object target;
	public final int kind;
	public ActionRunner(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	/**
	 * Takes the pending value and resets it to NOT_SET under the data lock, then sets it outside
	 * the lock so observers never run while the lock is held.
	 */
	private final void flushPending() {
		Object object;
		synchronized (((LiveData) target).mDataLock) {
			object = ((LiveData) target).mPendingData;
			((LiveData) target).mPendingData = LiveData.NOT_SET;
		}
		((LiveData) target).setValue(object);
	}
	/**
	 * Collects the ids of tables flagged as invalidated, then runs the cleanup statement only when
	 * at least one id was found; returns null if that statement is missing.
	 */
	public TableIdSet readInvalidatedTableIds() {
		InvalidationTracker invalidationTracker = (InvalidationTracker) target;
		TableIdSet set = new TableIdSet();
		Cursor cursor = invalidationTracker.database.query(new MaintenanceTypeInfo("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 18, null));
		// The cursor is closed on both paths: closeFinally on failure before rethrowing, and
		// close() after a normal read.
		try {
			while (cursor.moveToNext()) {
				set.add(cursor.getInt(0));
			}
		} catch (Throwable e) {
			try {
				throw e;
			} finally {
				CloseUtils.closeFinally(cursor, e);
			}
		}
		cursor.close();
		SetBuilders.build(set);
		if (!set.ids.isEmpty()) {
			if (invalidationTracker.cleanupStatement != null) {
				TaskRunner taskRunner = invalidationTracker.cleanupStatement;
				if (taskRunner != null) {
					taskRunner.execute();
					return set;
				}
				CompletionCallback.report("Required value was null.");
				return null;
			}
			Diagnostics.warn("Required value was null.");
			return null;
		}
		return set;
	}
	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				MainActivity mainActivity = (MainActivity) target;
				SyncService.instance.flush();
				mainActivity.updateSyncIcons();
				mainActivity.scheduleMidnightRefresh();
				mainActivity.setSyncing(true);
				break;
			}
			case 1: {
				MathUtils autoScrollListener = (MathUtils) target;
				ListPopup listPopupWindow = autoScrollListener.targetView;
				ItemAnimationState itemAnimationState = autoScrollListener.animationState;
				if (autoScrollListener.running) {
					if (autoScrollListener.firstRun) {
						autoScrollListener.firstRun = false;
						long currentTime = AnimationUtils.currentAnimationTimeMillis();
						itemAnimationState.startTime = currentTime;
						itemAnimationState.endTime = -1L;
						itemAnimationState.lastTime = currentTime;
						itemAnimationState.finalAlpha = 0.5f;
					}

					// Stops once a release time is set and the fade-out after it has fully
					// elapsed; computeScroll returning false also stops the loop.
					if (itemAnimationState.endTime > 0L
						&& AnimationUtils.currentAnimationTimeMillis() > itemAnimationState.endTime
							+ itemAnimationState.fadeOutDuration) {
						autoScrollListener.running = false;
					} else if (!autoScrollListener.computeScroll()) {
						autoScrollListener.running = false;
					} else {
						// A synthetic cancel event (action 3) is sent once so the list drops any
						// touch it was tracking before scrolling starts.
						if (autoScrollListener.pendingCancel) {
							autoScrollListener.pendingCancel = false;
							long time = SystemClock.uptimeMillis();
							MotionEvent e = MotionEvent.obtain(time, time, 3, 0.0F, 0.0F, 0);
							listPopupWindow.onTouchEvent(e);
							e.recycle();
						}

						if (itemAnimationState.lastTime != 0L) {
							long t = AnimationUtils.currentAnimationTimeMillis();
							float value = itemAnimationState.alphaAt(t);
							// Speed follows 4v - 4v², peaking at v = 0.5 with a factor of 1 and
							// falling to 0 at v = 0 and v = 1.
							float normalVelocity = value * 4.0F + -4.0F * value * value;
							long delta = t - itemAnimationState.lastTime;
							itemAnimationState.lastTime = t;
							// Example: delta 16 ms, factor 1 and offset 0.5 scroll the list by 8
							// pixels.
							int offset = (int) (delta * normalVelocity * itemAnimationState.offset);
							autoScrollListener.listView.scrollListBy(offset);
							WeakHashMap registry = ViewCompatRegistry.registry;
							// Reposts itself so scrolling continues every animation frame until
							// one of the stop conditions above is met.
							listPopupWindow.postOnAnimation(this);
						} else {
							CompletionCallback.reportWarning("Cannot compute scroll delta before calling start()");
						}
						break;
					}
				}
				break;
			}
			case 2: {
				BottomSheetRunnable bottomSheetRunnable = (BottomSheetRunnable) target;
				bottomSheetRunnable.scheduled = false;
				BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) bottomSheetRunnable.sheet;
				DragHelper viewDragHelper = bottomSheetBehavior.viewDragHelper;
				// While the drag helper is still settling, settling continues toward the target;
				// otherwise a sheet left in state 2 is moved straight to the target state.
				if (viewDragHelper != null && viewDragHelper.isContinueSettling()) {
					bottomSheetRunnable.settle(bottomSheetRunnable.targetState);
				} else if (bottomSheetBehavior.state == 2) {
					bottomSheetBehavior.setStateInternal(bottomSheetRunnable.targetState);
				}
				break;
			}
			case 3: {
				CameraFragment cameraFragment = (CameraFragment) target;
				cameraFragment.countdownText.setText(Integer.toString(cameraFragment.countdown));
				cameraFragment.countdownText.invalidate();
				// At zero the text is cleared and focusing starts; otherwise the count drops by
				// one and this runs again 600 ms later.
				if (cameraFragment.countdown == 0) {
					cameraFragment.countdownText.setText("");
					cameraFragment.countdownText.invalidate();
					FocusCallback focusCallback = new FocusCallback(cameraFragment);
					cameraFragment.camera.autoFocus(focusCallback);
				} else {
					--cameraFragment.countdown;
					long when = SystemClock.uptimeMillis() + 600L;
					cameraFragment.handler.postAtTime(cameraFragment.countdownRunnable, when);
				}
				break;
			}
			case 4: {
				try {
					ComponentActivity.l((ComponentActivity) target);
				} catch (IllegalStateException e) {
					// Only these two known messages are swallowed; any other exception of the same
					// type is rethrown.
					if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState"))
						throw e;
				} catch (NullPointerException e) {
					if (!TextUtils.equals(e.getMessage(),
						"Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference"))
						throw e;
				}
				break;
			}
			case 5: {
				ViewTransition viewTransition = (ViewTransition) target;
				viewTransition.container.endViewTransition(viewTransition.view);
				viewTransition.completion.finish();
				break;
			}
			case 6: {
				DismissibleFragment dismissibleFragment = (DismissibleFragment) target;
				dismissibleFragment.onDismissListener.onDismiss(dismissibleFragment.dialog);
				break;
			}
			case 7: {
				BaseHeadlessFragment baseHeadless = (BaseHeadlessFragment) target;
				baseHeadless.animate(true);
				baseHeadless.invalidateSelf();
				break;
			}
			case 8: {
				ListPopup listPopup = (ListPopup) target;
				listPopup.resolveHoverRunnable = null;
				listPopup.drawableStateChanged();
				break;
			}
			case 9: {
				((PopupHost) target).refresh();
				break;
			}
			case 10: {
				FadeController fadeController = (FadeController) target;
				ValueAnimator valueAnimator = fadeController.animator;

				// State 1 first cancels the running animator, then shares the state 2 path: fade
				// from the current value to 0 over 500 ms and mark state 3. Other states do
				// nothing.
				switch (fadeController.state) {
					case 1:
						valueAnimator.cancel();
						// falls through
					case 2:
						fadeController.state = 3;
						valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0F);
						valueAnimator.setDuration(500L);
						valueAnimator.start();
				}
				break;
			}
			case 11: {
				((Toggler) target).setActive(true);
				break;
			}
			case 12: {
				InvalidationTracker invalidationTracker = (InvalidationTracker) target;
				// The read lock is held for the whole refresh so the database cannot be closed
				// while invalidated tables are being read.
				Lock closeLock = invalidationTracker.database.readWriteLock.readLock();
				closeLock.getClass();
				closeLock.lock();

				Set invalidatedTableIds;
				try {
					// Returns unless initialization succeeds and a refresh was pending;
					// compareAndSet clears the flag so concurrent runs do only one refresh.
					if (!invalidationTracker.ensureInitialization()
						|| !invalidationTracker.pendingRefresh.compareAndSet(true, false)) {
						return;
					}

					// Skipped when a transaction is already open on the writable database.
					if (invalidationTracker.database.getOpenHelper().getWritableDatabase().inTransaction()) {
						return;
					}

					SqlDatabase db = invalidationTracker.database.getOpenHelper().getWritableDatabase();
					db.beginTransactionNonExclusive();

					try {
						invalidatedTableIds = readInvalidatedTableIds();
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} catch (IllegalStateException e) {
					Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
					invalidatedTableIds = Tables.EMPTY_SET;
				} catch (SQLiteException e) {
					Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
					invalidatedTableIds = Tables.EMPTY_SET;
				} finally {
					closeLock.unlock();
				}

				if (invalidatedTableIds.isEmpty()) {
					break;
				}

				// Observers are notified while holding the map lock so the map is not changed
				// during iteration.
				synchronized (invalidationTracker.observerMap) {
					Iterator iterator = invalidationTracker.observerMap.iterator();
					while (iterator.hasNext()) {
						((InvalidationObserver) ((Map.Entry) iterator.next()).getValue()).onTablesInvalidated(invalidatedTableIds);
					}
					break;
				}
			}
			case 13: {
				View loadingView = ((LavoriActivity) target).loadingView;
				if (loadingView != null) {
					loadingView.setVisibility(8);
				}
				break;
			}
			case 14:
				flushPending();
				break;
			case 15: {
				LocalSettingsActivity localSettings = (LocalSettingsActivity) target;
				int placeholder = LocalSettingsActivity.placeholderInt;
				localSettings.checkMachineAndFinish();
				break;
			}
			case 16: {
				BarcodeGeneratorActivity barcodeGeneratorActivity = (BarcodeGeneratorActivity) target;
				// When resumed it restarts at once; otherwise a pending flag is set so the prompt
				// runs later.
				if (barcodeGeneratorActivity.resumed) {
					UiUtils.restartToSplash(barcodeGeneratorActivity, null);
				} else {
					barcodeGeneratorActivity.pendingState.pending = true;
					barcodeGeneratorActivity.pendingState.value = null;
				}
				break;
			}
			case 17: {
				Fragment timerFragment = (HeadlessTimerFragment) target;
				if (timerFragment.getActivity() != null) {
					((MesBaseActivity) timerFragment.getActivity()).onLogout();
				}
				break;
			}
			case 18: {
				DigitalClock digitalClock = (DigitalClock) target;
				if (!digitalClock.detached) {
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTimeInMillis(TimeSync.getTime());
					digitalClock.timeView.setText(digitalClock.timeFormat.format(mCalendar.getTime()));
					digitalClock.timeView.invalidate();
					TextView dateView = digitalClock.dateView;
					if (dateView != null) {
						dateView.setText(digitalClock.dateFormat.format(mCalendar.getTime()));
						digitalClock.dateView.invalidate();
					}

					// Updates each second with the long time style, else each minute.
					int updateMs = digitalClock.longTimeStyle ? 1000 : 60000;
					// Waits until just after the next boundary. Example: at 12,345 ms with a 1000
					// ms step the delay is 1000 - 345 + 5 = 660 ms.
					long offset = updateMs - TimeSync.getTime() % (long) updateMs + 5L;
					digitalClock.handler.postDelayed(digitalClock.updateTask, offset);
				}
				break;
			}
			case 19: {
				PinSession pinSession = (PinSession) target;
				pinSession.reset();
				if (pinSession.getActivity() != null) {
					((PinActivity) pinSession.getActivity()).showPinEntry();
				}
				break;
			}
			case 20: {
				((PinKeypadDialogFragment) ((ViewFocusListener) target).target).badgeEditText.requestFocus();
				break;
			}
			case 21: {
				((PinNotValidDialogFragment) target).dismiss();
				break;
			}
			case 22: {
				ViewGroup listView = ((SettingsPreferenceFragment) target).listView;
				listView.focusableViewAvailable(listView);
				break;
			}
			case 23: {
				((RefreshHost) target).refresh();
				break;
			}
			case 24: {
				View selectionView = ((SelectDateTimeUnsupervisedDialog) target).selectionView;
				if (selectionView != null) {
					selectionView.clearFocus();
				}
				break;
			}
			case 25: {
				((SignatureActivity) target).finish();
				break;
			}
			case 26: {
				SignatureView signatureView = (SignatureView) target;

				String signatureStateFilePath = signatureView.signatureStateFilePath;
				if (signatureStateFilePath != null) {
					try (FileOutputStream fos = new FileOutputStream(signatureStateFilePath)) {
						Bitmap bb = signatureView.bitmap;

						// Write a compressed version of the bitmap to the specified output stream.
						boolean ok = bb.compress(Bitmap.CompressFormat.PNG, 80, fos);
						if (!ok) {
							int placeholder = SignatureView.placeholderInt;
							ErrorLogger.logError("ERRORE", "Compressione fallita", "it. mimedex. iriday. signature", "storeBitmapToSignatureStateFile");
						}
					} catch (Exception e) {
						ErrorLogger.saveException(e, true);
					}
				} else {
					int placeholder = SignatureView.placeholderInt;
					ErrorLogger.logError("ERRORE", "signatureStateFilePath null", "it. mimedex. iriday. signature", "updateBundleWithSignatureStateFilePath");
				}
				break;
			}
			case 27: {
				((StaggeredGridLayoutManager) target).checkForGaps();
				break;
			}
			case 28: {
				SelectionListener selectionListener = ((AutocompleteFilter) target).adapter;
				selectionListener.data.result = new ListResult(ScanState.LOADING);
				selectionListener.notifyDataSetChanged();
				break;
			}
			default:
				View endIconView = ((TextInputLayout) target).endLayout.endIconView;
				endIconView.performClick();
				endIconView.jumpDrawablesToCurrentState();
		}
	}
}
