/*
 * Records a user's attendance entry or exit off the UI thread, then updates the PIN screen.
 * doInBackground finds the user's most recent attendance row, decides whether to insert a new
 * entry or close the open one, and writes it in a batch with a fresh DbVersion. onPostExecute
 * clears the fragment's running flag. If the activity is resumed, it then either shows a denial
 * dialog, or syncs, shows a toast and moves on to the work screen, the syncing state or PIN entry.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import it.mimedex.iriday.DbSchema;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.SessionState;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class LoginLogoutTask extends AsyncTask<Void, Void, Boolean> {
    public final PinSession fragment;
    public final boolean login;

    public LoginLogoutTask(PinSession fragment, boolean login) {
        super();
        this.fragment = fragment;
        DebugLog.makeLogTag("RegistraLogInOut");
        this.login = login;
    }

    @Override
    public final Boolean doInBackground(Void[] parameters) {
        int userId = this.fragment.pinState.user.id;
        int currentUserId = SessionState.currentUserId;
        SessionAction sessionAction = this.login ? SessionAction.LOGIN : SessionAction.LOGOUT;
        SessionOutcome sessionState = SessionOutcome.NULL;

        Cursor cursor;
        Long entryTimestampObj;
        int attendanceRecordId;
        SessionOutcome newSessionState = sessionState;

        if (sessionAction != SessionAction.NULL) {
            // Holding DbSchema.ownerLockA across the query, the decision and the write keeps
            // another holder of the same lock from acting on the same row in between.
            synchronized (DbSchema.ownerLockA) {
                long currentTimestamp = TimeSync.getTime();
                cursor = null;
                entryTimestampObj = null;
                attendanceRecordId = -1;

                ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
                String[] projection = {"_id", "EntryTimestamp", "ExitTimestamp"};
                // The limit parameter together with the EntryTimestamp DESC order asks the
                // provider for only the user's latest row.
                Uri queryUri = IridayProvider.UriTarget.ATTENDANCES.getUri().buildUpon()
                        .appendQueryParameter("limit", "1").build();
                String selection = "UserId = " + userId;

                try {
                    cursor = contentResolver.query(queryUri, projection, selection, null,
                            "EntryTimestamp DESC");
                    // A row counts as open only if it has an entry and no exit. Otherwise
                    // entryTimestampObj stays null and attendanceRecordId stays -1.
                    if (cursor != null && cursor.moveToNext()) {
                        boolean entryNull = cursor.isNull(cursor.getColumnIndex("EntryTimestamp"));
                        boolean exitNull = cursor.isNull(cursor.getColumnIndex("ExitTimestamp"));

                        if (exitNull && !entryNull) {
                            long entryTimestamp = cursor.getLong(cursor.getColumnIndex("EntryTimestamp"));
                            long elapsedTime = currentTimestamp - entryTimestamp;
                            // Only an entry less than 50400000 earlier than now is used. E.g. with
                            // now at 60000000, an entry at 10000000 (50000000 before) is open,
                            // while an entry at 9000000 (51000000 before) is treated as no open
                            // row.
                            if (elapsedTime < 50400000L) {
                                entryTimestampObj = entryTimestamp;
                                attendanceRecordId = cursor.getInt(cursor.getColumnIndex("_id"));
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Ordinal 0 creates an entry only when no open row exists. Ordinal 1 closes an
                // open row and does nothing without one. Ordinal 2 closes an open row, or
                // otherwise creates an entry.
                int sessionActionOrdinal = sessionAction.ordinal();
                if (sessionActionOrdinal != 0) {
                    if (sessionActionOrdinal == 1) {
                        if (entryTimestampObj != null) {
                            newSessionState = SessionOutcome.LOGOUT;
                            // An exit earlier than the entry is logged and moved to 1000 after the
                            // entry. E.g. entry 5000 with now 4000 gives an exit of 6000, so the
                            // row never ends before it starts.
                            if (currentTimestamp < entryTimestampObj) {
                                ErrorLogger.logError("Dati incoerenti", "Entrata < Uscita - Entrata: " + DebugLog.formatDateTime(entryTimestampObj, 0, 0)
                                                + " (" + entryTimestampObj + ") - Uscita: "
                                                + DebugLog.formatDateTime(currentTimestamp, 0, 0) + " ("
                                                + currentTimestamp + ")", "it.mimedex.iriday.PinStatics", "saveAttendance");
                                currentTimestamp = entryTimestampObj + 1000L;
                            }
                        }
                    } else if (sessionActionOrdinal == 2) {
                        if (entryTimestampObj == null) {
                            newSessionState = SessionOutcome.LOGIN;
                        } else {
                            newSessionState = SessionOutcome.LOGOUT;
                        }
                    }
                } else {
                    if (entryTimestampObj == null) {
                        newSessionState = SessionOutcome.LOGIN;
                    }
                }

                // A NULL outcome means there was nothing to open or close, so nothing is written
                // and the task reports failure.
                if (newSessionState != SessionOutcome.NULL) {
                    ContentValues contentValues = new ContentValues();
                    ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();

                    // DatabaseHelper.lock guards the version counter while a new DbVersion is
                    // taken and stored with this change.
                    synchronized (DatabaseHelper.lock) {
                        long dbVersion = DatabaseHelper.incrementActualDbVersion();
                        contentValues.clear();

                        if (newSessionState == SessionOutcome.LOGIN) {
                            contentValues.put("UserId", userId);
                            contentValues.put("EntryTimestamp", currentTimestamp);
                            contentValues.put("DbVersion", dbVersion);

                            ContentProviderOperation operation = ContentProviderOperation.newInsert(
                                    IridayProvider.UriTarget.ATTENDANCES.getUri())
                                    .withValues(contentValues).build();
                            batchOperations.add(operation);
                        } else {
                            contentValues.put("ExitTimestamp", currentTimestamp);
                            contentValues.put("DbVersion", dbVersion);

                            // The update targets the open row by its _id. A LOGOUT outcome is only
                            // chosen when an open row was found, so attendanceRecordId is never -1
                            // here.
                            ContentProviderOperation operation = ContentProviderOperation.newUpdate(
                                    IridayProvider.UriTarget.ATTENDANCES.getUri())
                                    .withValues(contentValues)
                                    .withSelection("_id = " + attendanceRecordId, null).build();
                            batchOperations.add(operation);
                        }

                        try {
                            contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider",
                                    batchOperations);
                        } catch (RemoteException | OperationApplicationException e) {
                            ErrorLogger.saveException(e, true);
                            // A failed batch resets the outcome to NULL, so the task returns false
                            // even though a row was chosen.
                            newSessionState = SessionOutcome.NULL;
                        }
                    }
                }
            }
        }

        if (newSessionState != SessionOutcome.NULL) {
            return true;
        }
        return false;
    }

    @Override
    public final void onPostExecute(Boolean success) {
        PinSession fragment = this.fragment;
        // Cleared before the activity check, so it is reset even when no activity is attached.
        fragment.taskRunning = false;
        SessionOutcome sessionState;

        if (!success) {
            sessionState = SessionOutcome.NULL;
        } else if (this.login) {
            sessionState = SessionOutcome.LOGIN;
        } else {
            sessionState = SessionOutcome.LOGOUT;
        }

        if (fragment.getActivity() != null) {
            PinActivity activity = (PinActivity) fragment.getActivity();
            // Nothing is shown while the activity is not resumed, although the background write
            // has already happened.
            if (activity.resumed) {
                if (sessionState == SessionOutcome.NULL) {
                    int dialogId = InsuccessoDialogFragment.DEFAULT_DIALOG_ID;
                    String title = activity.getString(R.string.event_denied_dialog_message_title);
                    InsuccessoDialogFragment.showDialog(activity, title);
                } else {
                    boolean isLogin = (sessionState == SessionOutcome.LOGIN);
                    // Each successful entry or exit triggers an immediate sync.
                    new MainSync().syncNow();

                    Toast.makeText(activity, isLogin ? R.string.pin_prompt_fragment_toast_login
                            : R.string.pin_prompt_fragment_toast_logout, 0).show();

                    if (isLogin) {
                        // After a login, startLavoriActivity is called only outside deferred mode
                        // and with the attendance check off; in every other case the activity is
                        // put into the syncing state.
                        if (!activity.isDeferredMode()) {
                            boolean attendanceCheckEnabled = activity.attendanceCheckEnabled;
                            if (!attendanceCheckEnabled) {
                                activity.startLavoriActivity(MesMode.REAL_TIME, NavigationPath.DEFAULT,
                                        activity.pinTask.pinState.startArgument, !attendanceCheckEnabled);
                            } else {
                                activity.setSyncing(true);
                            }
                        } else {
                            activity.setSyncing(true);
                        }
                    } else {
                        // After a logout, the PIN state is cleared and PIN entry is shown again.
                        activity.pinTask.clear();
                        activity.showPinEntry();
                    }
                }
                activity.pinTask.getClass();
            }
        }
    }
}
