package it.mimedex.iriday;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import it.mimedex.iriday.mes.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.Constraints;
import unnamed.Data;
import unnamed.EmptySet;
import unnamed.ExistingWorkPolicy;
import unnamed.LibraryLoader;
import unnamed.LocalBroadcastManager;
import unnamed.NetworkRequestCompat;
import unnamed.NetworkType;
import unnamed.NetworkUtils;
import unnamed.OneTimeWorkRequestBuilder;
import unnamed.SyncOutcome;
import unnamed.SyncStatusStore;
import unnamed.SyncType;
import unnamed.TimeUtils;
import unnamed.WorkDataUtils;
import unnamed.WorkManager;
import unnamed.WorkSpec;
import unnamed.WorkerScheduling;

/**
 * Template for one sync run. Subclasses do the work in executeSync; performSync stores the
 * outcome, schedules the next run and announces the end.
 */
public abstract class SyncBase {
	static {
		LibraryLoader.register("SyncBase");
	}

	public final String nullField=MyApplication.appContext.getString(R.string.null_field);

    public abstract SyncOutcome executeSync();

    public abstract SyncStatusStore getSyncStatus();

	public final void performSync() {
		{
			// Stores LOCAL_ERROR with the current time before trying. If the run stops before
			// saveOutcome, this remains the recorded result. commit writes synchronously.
			SyncStatusStore info=getSyncStatus();
			synchronized (info) {
				SharedPreferences preferences=info.getPreferenceStore().getSharedPreferences();
				SharedPreferences.Editor preferencesEditor=preferences.edit();
				preferencesEditor.putLong("failTimestamp", TimeUtils.now());
				preferencesEditor.putInt("esito", SyncOutcome.LOCAL_ERROR.ordinal());
				preferencesEditor.commit();
			}
		}

		// On API 23+ a reported disconnection gets one 100 ms grace period and is checked again.
		// An interrupt is logged and the check still happens.
		if (!NetworkUtils.isConnected()&&Build.VERSION.SDK_INT>=23) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				ErrorLogger.log(e, true);
			}
		}

		SyncOutcome errorCode;
		if (NetworkUtils.isConnected()) {
			errorCode=executeSync();
		} else errorCode=SyncOutcome.CONNESSIONE_ASSENTE;

		// code is the retry count saved with the outcome. Success resets it to 0 and waits one
		// hour.
		int code;
		boolean reschedule;
		long delayMs=3600000;
		switch (errorCode) {
			case SUCCESSO:
				code=0;
				reschedule=true;
				break;
			// No network keeps the retry count and uses delay 0, which schedules on a connectivity
			// constraint instead of a timer.
			case CONNESSIONE_ASSENTE:
				code=getSyncStatus().getRetryCount();
				reschedule=true;
				delayMs=0;
				break;
			// These outcomes are never rescheduled.
			case LOCAL_ERROR:
			case DISPOSITIVO_NON_REGISTRATO:
				code=getSyncStatus().getRetryCount();
				reschedule=false;
				delayMs=0;
				break;
			default:
				// exponential backoff, capped at one hour
				code=getSyncStatus().getRetryCount();
				reschedule=true;
				// For example, count 0 gives 30 s and count 3 gives 240 s. Count 7 gives 3,840,000
				// ms, which is capped to one hour, so the count stops growing at 7.
				delayMs=30000*(1L<<code);
				if (delayMs>=3600000) delayMs=3600000;
				else code=code+1;
				break;
		}

		getSyncStatus().saveOutcome(errorCode, code, delayMs);

		// The outcome is saved even when worker scheduling is disabled.
		if (WorkerScheduling.isEnabled()) {
			SyncType syncType=getSyncType();
			if (reschedule) {
				OneTimeWorkRequestBuilder builder=new OneTimeWorkRequestBuilder(SyncDelayedRequestWorker.class);
				{
					LinkedHashMap<String, Object> inputArgs=new LinkedHashMap<>();
					inputArgs.put("SyncType", syncType.name());
					Data inputData=new Data(inputArgs);
					WorkDataUtils.toByteArray(inputData);
					((WorkSpec) builder.workSpec).input=inputData;
				}
				if (delayMs==0) {
					// run as soon as a network connection is available
					Object networkRequestCompanion=NetworkRequestCompat.Companion;
					NetworkType defaultNetworkType=NetworkType.NOT_REQUIRED;
					// This set stays empty, so the constraints never carry content URI triggers.
					LinkedHashSet contentUriTriggers=new LinkedHashSet<>();
					NetworkType networkType=NetworkType.CONNECTED;
					NetworkRequestCompat networkRequest=new NetworkRequestCompat(null);
					Set triggers=EmptySet.INSTANCE;
					if (Build.VERSION.SDK_INT>=24) {
						int size=contentUriTriggers.size();
						if (size!=0) {
							if (size!=1) {
								int capacity=CollectionUtils.mapCapacity(contentUriTriggers.size());
								triggers=new LinkedHashSet<>(capacity);
								Iterator iterator=contentUriTriggers.iterator();
								while (iterator.hasNext()) {
									triggers.add(iterator.next());
								}
							} else {
								triggers=Collections.singleton(contentUriTriggers instanceof List ? ((List) contentUriTriggers).get(0)
										: contentUriTriggers.iterator().next());
							}
						}
					}
					Constraints constraints=new Constraints(networkRequest, networkType, false, false, false, false, -1L, -1L, triggers);
					((WorkSpec) builder.workSpec).constraints=constraints;
				} else {
					builder.setInitialDelayMillis(delayMs);
				}
				WorkManager manager=WorkManager.getInstance(MyApplication.appContext);
				String uniqueWorkName=syncType.getDelayedReqWorkerName();
				// Keeps a single pending delayed request per sync type. A new one supersedes the
				// earlier one.
				ExistingWorkPolicy onExistingWorkPolicy=ExistingWorkPolicy.REPLACE;
				manager.enqueueUniqueWork(uniqueWorkName, onExistingWorkPolicy, builder.build());
			}
		}

		// The in-progress flag is cleared before listeners are notified.
		getSyncType().getSincronizzazioneInCorso().setValue(false);

		notifySyncEnd(errorCode);
	}

	public void notifySyncEnd(SyncOutcome esito) {
		Intent intent=new Intent("it.mimedex.iriday.action.syncEnd");
		intent.putExtra("SUCCESS", esito==SyncOutcome.SUCCESSO);
		LocalBroadcastManager.getInstance(MyApplication.appContext).sendBroadcast(intent);
		if (esito==SyncOutcome.SUCCESSO) {
			// reset the transfer cursors before scheduling new transfers
			TransferCursors cursors=FileTransferWorker.cursors;
			cursors.uploadCursor=0;
			cursors.downloadCursor=0;
			FileTransferWorker.scheduleWork(FileTransferWorker.TransferType.UPLOAD);
			FileTransferWorker.scheduleWork(FileTransferWorker.TransferType.DOWNLOAD);
		}

		String logTag=ErrorLogger.logTag;
		// Error posting is appended after any pending ErrorsPost work instead of replacing it.
		WorkManager.getInstance(MyApplication.appContext).enqueueUniqueWork("ErrorsPost", ExistingWorkPolicy.APPEND_OR_REPLACE, new OneTimeWorkRequestBuilder(ErrorsPostWorker.class).build());
	}

	public SyncType getSyncType() {
		return SyncType.MAIN;
	}
}
