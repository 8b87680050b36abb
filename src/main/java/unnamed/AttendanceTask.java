/*
 * Records a user's attendance entry or exit from the PIN prompt in the background, then updates
 * the screen. doInBackground reads the user's newest attendance row through the content resolver
 * and decides whether to insert an entry or close the open one. It writes the row with a DbVersion
 * taken from DatabaseHelper. onPostExecute runs on the main thread: it clears the controller's
 * busy flag, then shows a toast, a dialog or navigation. The fragment's pinController session must
 * hold a user when the task starts.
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
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class AttendanceTask extends AsyncTask<Void, Void, Boolean> {

    public final it.mimedex.iriday.PinPromptFragment fragment;
    /**
     * True asks for an entry and false for an exit. onPostExecute also uses it to choose the toast
     * text and the follow-up action.
     */
    public final boolean isLogin;

    public AttendanceTask(it.mimedex.iriday.PinPromptFragment pinPromptFragment, boolean isLogin) {
        this.fragment = pinPromptFragment;
        DebugLog.makeLogTag("RegistraLogInOut");
        this.isLogin = isLogin;
    }

    @Override
    public final Boolean doInBackground(Void[] voidArr) {
        SessionAction attendanceAction;
        // The user id is read on the worker thread from the fragment's controller session, so the
        // session must still be set at that point.
        int userId = this.fragment.pinController.session.user.id;
        if (this.isLogin) {
            attendanceAction = SessionAction.LOGIN;
        } else {
            attendanceAction = SessionAction.LOGOUT;
        }
        AttendanceResult attendanceResult2 = AttendanceResult.NULL;
        AttendanceResult attendanceResult = attendanceResult2;
        if (attendanceAction != SessionAction.NULL) {
            // DbSchema.userLock is held from the read of the open attendance to the write. Two taps
            // then cannot both see "no open entry" and insert twice.
            synchronized (DbSchema.userLock) {
                long now = TimeSync.getTime();
                ContentResolver provider = MyApplication.appContext.getContentResolver();
                String[] strArr = {"_id", "EntryTimestamp", "ExitTimestamp"};
                IridayProvider.UriTarget uriTargetAttendances = IridayProvider.UriTarget.ATTENDANCES;
                // limit=1 together with the EntryTimestamp DESC order returns only the user's
                // newest row.
                Uri contentUriWithLimit = uriTargetAttendances.getUri().buildUpon().appendQueryParameter("limit", "1").build();
                Cursor cursor = null;
                Long entryTimestamp;
                int attendanceId;
                try {
                    cursor = provider.query(contentUriWithLimit, strArr, "UserId = " + userId, null, "EntryTimestamp DESC");
                    entryTimestamp = null;
                    attendanceId = -1;
                    // An attendance is still open if it has an entry, no exit and began less than 14 hours ago
                    if (cursor != null && cursor.moveToNext()) {
                        boolean isNull = cursor.isNull(cursor.getColumnIndex("EntryTimestamp"));
                        boolean isNull2 = cursor.isNull(cursor.getColumnIndex("ExitTimestamp"));
                        if (isNull2 && !isNull) {
                            long lastEntryTimestamp = cursor.getLong(cursor.getColumnIndex("EntryTimestamp"));
                            // Example: an entry 13 hours ago gives 46,800,000 ms, below the limit,
                            // so it counts as open. An entry 15 hours ago counts as closed, so a
                            // login inserts a new row and a logout finds nothing to close.
                            if (now - lastEntryTimestamp < 50400000L) {
                                entryTimestamp = lastEntryTimestamp;
                                attendanceId = cursor.getInt(cursor.getColumnIndex("_id"));
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Ordinal 0 only inserts when no entry is open, ordinal 1 only closes an open one,
                // and ordinal 2 toggles. Any other outcome leaves the result NULL and writes
                // nothing. For example, a login while an entry from 2 hours ago is open yields
                // FALSE.
                int ordinal = attendanceAction.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            if (entryTimestamp == null) {
                                attendanceResult = AttendanceResult.LOGIN;
                            } else {
                                attendanceResult = AttendanceResult.LOGOUT;
                            }
                        } else {
                            attendanceResult = attendanceResult2;
                        }
                    } else if (entryTimestamp != null) {
                        attendanceResult = AttendanceResult.LOGOUT;
                        // The device clock is behind the stored entry. For example, entry 10,000
                        // and now 9,000 is logged and the exit becomes 11,000, so the exit still
                        // follows the entry.
                        if (now < entryTimestamp) {
                            ErrorLogger.logError("Dati incoerenti", "Entrata < Uscita - Entrata: " + DebugLog.formatDateTime(entryTimestamp, 0, 0) + " (" + entryTimestamp + ") - Uscita: " + DebugLog.formatDateTime(now, 0, 0) + " (" + now + ")", "it.mimedex.iriday.PinStatics", "saveAttendance");
                            now = entryTimestamp + 1000L;
                        }
                    } else {
                        attendanceResult = attendanceResult2;
                    }
                } else if (entryTimestamp == null) {
                    attendanceResult = AttendanceResult.LOGIN;
                } else {
                    attendanceResult = attendanceResult2;
                }
                if (attendanceResult != attendanceResult2) {
                    ContentValues contentValues = new ContentValues();
                    ArrayList arrayList = new ArrayList();
                    // The version number is taken and the batch applied under the same lock. No
                    // other writer holding DatabaseHelper.lock can take a version between the two.
                    synchronized (DatabaseHelper.lock) {
                        long C = DatabaseHelper.incrementActualDbVersion();
                        contentValues.clear();
                        if (attendanceResult == AttendanceResult.LOGIN) {
                            contentValues.put("UserId", Integer.valueOf(userId));
                            contentValues.put("EntryTimestamp", Long.valueOf(now));
                            contentValues.put("DbVersion", Long.valueOf(C));
                            arrayList.add(ContentProviderOperation.newInsert(uriTargetAttendances.getUri()).withValues(contentValues).build());
                        } else {
                            contentValues.put("ExitTimestamp", Long.valueOf(now));
                            contentValues.put("DbVersion", Long.valueOf(C));
                            // The update targets the open row found above by its _id and changes
                            // only ExitTimestamp and DbVersion.
                            arrayList.add(ContentProviderOperation.newUpdate(uriTargetAttendances.getUri()).withValues(contentValues).withSelection("_id = " + attendanceId, null).build());
                        }
                        try {
                            provider.applyBatch("it.mimedex.iriday.mes.contentprovider", arrayList);
                        } catch (RemoteException | OperationApplicationException e) {
                            ErrorLogger.saveException(e, true);
                            attendanceResult = AttendanceResult.NULL;
                        }
                    }
                }
            }
        }
        if (attendanceResult != attendanceResult2) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    public final void onPostExecute(Boolean isSuccessful) {
        AttendanceResult attendanceResult;
        Boolean operationDone = isSuccessful;
        it.mimedex.iriday.PinPromptFragment pinPromptFragment = this.fragment;
        // The busy flag is cleared before any other check, so the controller is not left busy even
        // when the activity is gone or the write failed.
        pinPromptFragment.pinController.busy = false;
        if (!operationDone) {
            attendanceResult = AttendanceResult.NULL;
        } else if (this.isLogin) {
            attendanceResult = AttendanceResult.LOGIN;
        } else {
            attendanceResult = AttendanceResult.LOGOUT;
        }
        if (pinPromptFragment.getActivity() != null) {
            PinActivity pinActivity = (PinActivity) pinPromptFragment.getActivity();
            // Nothing is shown when the activity is detached or not resumed. A written attendance
            // row stays written either way.
            if (pinActivity.resumed) {
                if (attendanceResult == AttendanceResult.NULL) {
                    int i = InsuccessDialogFragment.DIALOG_ID;
                    InsuccessDialogFragment.showInsuccess(pinActivity, pinActivity.getString(R.string.event_denied_dialog_message_title));
                } else {
                    boolean loggedIn = attendanceResult == AttendanceResult.LOGIN;
                    new MainSync().syncNow();
                    Toast.makeText(pinActivity, loggedIn ? R.string.pin_prompt_fragment_toast_login : R.string.pin_prompt_fragment_toast_logout, Toast.LENGTH_SHORT).show();
                    // After an entry, deferred sync or keepLoginOnNavigation refreshes the
                    // controller in place; otherwise navigation starts in REAL_TIME with the
                    // session's navigation. After an exit, the controller is closed and dialogs
                    // are cleared.
                    if (loggedIn) {
                        if (pinActivity.isDeferredSync()) {
                            pinActivity.pinController.refresh(true);
                        } else if (!pinActivity.keepLoginOnNavigation) {
                            pinActivity.startNavigation(MesMode.REAL_TIME, NavigationPath.DEFAULT, pinActivity.pinController.session.navigation, !pinActivity.keepLoginOnNavigation);
                        } else {
                            pinActivity.pinController.refresh(true);
                        }
                    } else {
                        pinActivity.pinController.close();
                        pinActivity.clearDialogs();
                    }
                }
            }
        }
    }
}
