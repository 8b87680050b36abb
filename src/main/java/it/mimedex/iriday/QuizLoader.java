/*
 * Loads or creates the quiz a user must take when the quiz screen starts. The background step
 * opens the user's session and looks for the oldest incomplete user quiz for the fragment's user
 * and role whose quiz starts on activity start, then loads its questions and finds the first
 * unanswered one. A found quiz with no unanswered question is marked completed and the lookup runs
 * again, for at most three passes. If no open quiz is found, createUserQuiz draws random eligible
 * questions and inserts the quiz and its question rows in one batch. On the UI thread the result
 * and the session are handed to the headless fragment, which refreshes the activity if it is
 * resumed.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AnimationGroup;
import unnamed.AppSettings;
import unnamed.DatabaseHelper;
import unnamed.EvaluationTypology;
import unnamed.HttpResponse;
import unnamed.QuizResultHolder;
import unnamed.QuizStartType;
import unnamed.TimeSync;
import unnamed.UserQuizQuestion;

public final class QuizLoader extends AsyncTask<Void, Void, Void> {
    public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
    public final String locale = Locale.getDefault().toString();
    public final QuizActivity.QuizHeadlessFragment fragment;
    /**
     * Filled in doInBackground and handed to the fragment's quizSession in onPostExecute; its
     * result stays null when no open quiz exists and createUserQuiz also finds nothing.
     */
    public final QuizResultHolder sessionHolder = new QuizResultHolder(7);
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the background
     * write visible on the UI thread.
     */
    public UserSession userInfo;

    public QuizLoader(QuizActivity.QuizHeadlessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        AnimationGroup userQuiz = null;
        Cursor cursor = null;
        this.userInfo = UserSession.openForUser(this.fragment.userId);

        // an open quiz without unanswered questions is force-completed and the lookup repeated
        boolean retry;
        // Counts lookup passes so that repeated forced completions stop after three attempts
        // instead of looping.
        int counter = 0;

        do {
            retry = false;
            counter++;

            // Picks the oldest open quiz by UserQuizTimestamp; the LEFT JOIN keeps the quiz when
            // no description exists for the current locale, leaving the description null.
            String sql = "SELECT  _uq.SyncKey AS _userQuizSyncKey, _uq.UserQuizTimestamp, _uq.QuizId, _qu.EvaluationTypologyId, _qude.Description AS _quizDescription FROM tUserQuizzes _uq JOIN tQuizzes _qu ON _uq.QuizId = _qu._id LEFT JOIN tQuizDescriptions _qude ON _qu._id = _qude._id AND _qude.Locale = '" + this.locale + "' WHERE _qu.QuizStartTypologyId = " + QuizStartType.ON_ACTIVITY_START.getId() + " AND _uq.UserId = " + this.fragment.userId + " AND _uq.RoleId = " + this.fragment.roleId + " AND _uq.CompletedTimestamp IS NULL ORDER BY _uq.UserQuizTimestamp LIMIT 1";
            cursor = null;
            try {
                cursor = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                // Only the first row is read, matching LIMIT 1; an empty result leaves userQuiz
                // null and leads to createUserQuiz.
                if (cursor != null && cursor.moveToNext()) {
                    EvaluationTypology evaluationTypology = EvaluationTypology.get(cursor.getInt(cursor.getColumnIndex("EvaluationTypologyId")));
                    userQuiz = new AnimationGroup(0);
                    userQuiz.fromExisting = true;
                    userQuiz.syncKey = cursor.getString(cursor.getColumnIndex("_userQuizSyncKey"));
                    userQuiz.timestamp = cursor.getLong(cursor.getColumnIndex("UserQuizTimestamp"));
                    ((HttpResponse) userQuiz.quizInfo).description = cursor.getString(cursor.getColumnIndex("_quizDescription"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (userQuiz != null) {
                StringBuilder sb = new StringBuilder("SELECT SyncKey, QuizQuestionId, CASE WHEN AnsweredTimestamp IS NULL THEN 0 ELSE 1 END AS IsAnswered FROM tUserQuizQuestions WHERE UserQuizSyncKey = '");
                sb.append((String) userQuiz.syncKey);
                // Answered questions sort first (key 0) and unanswered ones after them (key 1),
                // each group by VisualOrder then QuizQuestionId. For example, with 3 answered and
                // 2 unanswered rows, currentIndex becomes 3.
                sb.append("' ORDER BY CASE WHEN AnsweredTimestamp IS NULL THEN 1 ELSE 0 END,VisualOrder, QuizQuestionId");
                Cursor cursor2 = null;
                try {
                    cursor2 = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sb.toString(), null, null);
                    if (cursor2 != null) {
                        while (cursor2.moveToNext()) {
                            UserQuizQuestion question = new UserQuizQuestion();
                            userQuiz.questions.add(question);
                            question.syncKey = cursor2.getString(cursor2.getColumnIndex("SyncKey"));
                            question.questionId = cursor2.getInt(cursor2.getColumnIndex("QuizQuestionId"));
                            boolean answered = cursor2.getInt(cursor2.getColumnIndex("IsAnswered")) == 1;
                            // Only the first unanswered row sets currentIndex, because later rows
                            // find it already set.
                            if (!answered && userQuiz.currentIndex == null) {
                                userQuiz.currentIndex = userQuiz.questions.size() - 1;
                            }
                        }
                    }
                } finally {
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                }

                // A null index means every loaded question is answered, or the quiz has no
                // question rows at all.
                if (userQuiz.currentIndex == null) {
                    // Holds the shared database lock so this update does not interleave with other
                    // writers using the same lock.
                    synchronized (DatabaseHelper.lock) {
                        ContentValues values = new ContentValues();
                        values.put("CompletedTimestamp", TimeSync.getTime());
                        values.put("DbVersion", Long.valueOf(DatabaseHelper.dbVersion()));
                        values.put("SyncState", 1);
                        String where = "SyncKey = '" + userQuiz.syncKey + "'";
                        this.contentResolver.update(IridayProvider.UriTarget.USER_QUIZZES.getUri(), values, where, null);
                    }
                    String error = "Forzato completamento per UserQuiz senza domande con risposte. SyncKey : " + userQuiz.syncKey;
                    int DEFAULT_ID = QuizActivity.QuizHeadlessFragment.DEFAULT_ID;
                    ErrorLogger.logError("Dati incoerenti", error, "it.mimedex.iriday.QuizActivity.QuizHeadless.CreateQuizTask", "getFirstNotCompletedUserQuiz");
                    // Clearing userQuiz makes the next pass start fresh; if the third pass also
                    // forces completion, userQuiz stays null and a new quiz is created.
                    userQuiz = null;
                    retry = true;
                }
            }
        } while (retry && counter < 3);
        // May be null when createUserQuiz finds no usable quiz definition.
        this.sessionHolder.result = userQuiz == null ? createUserQuiz() : userQuiz;
        return null;
    }

    @Override
    public final void onPostExecute(Void unused) {
        QuizActivity.QuizHeadlessFragment fragment = this.fragment;
        fragment.quizSession.userInfo = this.userInfo;
        fragment.quizSession.sessionHolder = this.sessionHolder;
        // Set before the activity check, so the data is kept on the fragment even when no activity
        // is attached.
        fragment.resultsLoaded = true;
        if (fragment.getActivity() != null) {
            QuizActivity quizActivity = (QuizActivity) fragment.getActivity();
            // Views are only touched while the activity is resumed; otherwise the flag and data
            // stay on the fragment for later use.
            if (quizActivity.resumed) {
                quizActivity.showUser(((UserSession) quizActivity.headlessFragment.quizSession.userInfo).user);
                Fragment frag = quizActivity.getFragmentManager().findFragmentById(R.id.container);
                // The tag check guards the cast, since another fragment may occupy the container.
                if (frag != null && "QuizStartFragment".equals(frag.getTag())) {
                    ((QuizStartFragment) frag).updateViews();
                }
            }
        }
    }

    /**
     * Returns null when the quiz does not exist or has QuestionsNumber 0 or less. It returns an
     * unsaved quiz with an empty question list when no question qualifies, and otherwise a quiz
     * already stored in the provider.
     */
    public final AnimationGroup createUserQuiz() {
        String sql = "SELECT  _qu.QuestionsNumber, _qu.EvaluationTypologyId, _qude.Description AS _quizDescription FROM tQuizzes _qu LEFT JOIN tQuizDescriptions _qude ON _qu._id = _qude._id AND _qude.Locale = '" + this.locale + "' WHERE _qu._id = " + this.fragment.quizId + " AND _qu.QuestionsNumber > 0";Cursor cursor = null;

        HttpResponse httpResponse = null;
        try {
            cursor = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
            if (cursor != null && cursor.moveToNext()) {
                EvaluationTypology evaluationTypology = EvaluationTypology.get(cursor.getInt(cursor.getColumnIndex("EvaluationTypologyId")));
                httpResponse = new HttpResponse(false);

                httpResponse.questionsNumber = cursor.getInt(cursor.getColumnIndex("QuestionsNumber"));
                httpResponse.description = cursor.getString(cursor.getColumnIndex("_quizDescription"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (httpResponse == null)
            return null;

        // A new quiz starts at question 0 and gets a fresh sync key that its question rows
        // reference.
        AnimationGroup userQuiz = new AnimationGroup(0);

        userQuiz.syncKey = AppSettings.newSyncKey();
        userQuiz.quizInfo = httpResponse;
        userQuiz.timestamp = TimeSync.getTime();
        userQuiz.currentIndex = 0;
        // Question selection and the insert run under the notifications monitor.
        synchronized (DbMonitors.notificationsMonitor) {
            StringBuilder sb = new StringBuilder("SELECT _qq._id FROM tQuizQuestions _qq WHERE _qq.QuizTopicId IN (SELECT QuizTopicId FROM tQuizTopicRoles WHERE RoleId = ");
            sb.append(this.fragment.roleId);
            // A question qualifies when its topic is linked to the fragment's role, it is not
            // disabled, it has at least one answer, and it has no tQuizQuestions document row
            // whose StateId differs from 1.
            sb.append(") AND _qq.IsDisabled = 0  AND EXISTS (SELECT * FROM tQuizQuestionAnswers _qa  WHERE _qa.QuizQuestionId = _qq._id) AND NOT EXISTS (SELECT * FROM tDocuments _do WHERE _do.TableName = 'tQuizQuestions' AND _do.ReferenceTableRowId = _qq._id AND _do.StateId <> ");
            sb.append(1);
            // Random order with LIMIT questionsNumber yields up to that many questions. For
            // example, QuestionsNumber 10 with 6 eligible questions gives 6.
            sb.append(") ORDER BY RANDOM() LIMIT ");
            sb.append(httpResponse.questionsNumber);
            String sqlString =sb.toString();
            try {
                cursor = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sqlString, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        UserQuizQuestion userQuizQuestion = new UserQuizQuestion();

                        userQuiz.questions.add(userQuizQuestion);
                        // Column 0 is _qq._id, the only selected column.
                        userQuizQuestion.questionId = cursor.getInt(0);
                        userQuizQuestion.syncKey = AppSettings.newSyncKey();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Nothing is written when no question qualifies.
            if (userQuiz.questions.size() > 0) {
                synchronized (DatabaseHelper.lock) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    ContentValues values = new ContentValues();
                    long dbVersion = DatabaseHelper.dbVersion();
                    // Read separately from userQuiz.timestamp, so the stored UserQuizTimestamp can
                    // differ slightly from the in-memory value.
                    final long timestamp = TimeSync.getTime();

                    values.put("SyncKey", (String) userQuiz.syncKey);
                    values.put("QuizId", Integer.valueOf(this.fragment.quizId));
                    values.put("UserId", Integer.valueOf(this.fragment.userId));
                    values.put("RoleId", this.fragment.roleId);
                    values.put("UserQuizTimestamp", Long.valueOf(timestamp));
                    values.put("DbVersion", Long.valueOf(dbVersion));
                    values.put("SyncState", 1);
                    // The quiz row is queued first, then one row per question carrying the quiz's
                    // SyncKey.
                    ops.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.USER_QUIZZES.getUri()).withValues(values).build());
                    // VisualOrder starts at 1 and follows the random selection order, so the
                    // resume query's ORDER BY VisualOrder shows the questions in the same order
                    // later.
                    int visualOrder = 1;
                    for (Object item : userQuiz.questions) {
                        UserQuizQuestion userQuizQuestion = (UserQuizQuestion) item;
                        ContentValues values2 = new ContentValues();

                        values2.put("UserQuizSyncKey", (String) userQuiz.syncKey);
                        values2.put("SyncKey", userQuizQuestion.syncKey);
                        values2.put("QuizQuestionId", Integer.valueOf(userQuizQuestion.questionId));
                        values2.put("VisualOrder", Integer.valueOf(visualOrder));
                        values2.put("DbVersion", Long.valueOf(dbVersion));
                        ops.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.USER_QUIZ_QUESTIONS.getUri()).withValues(values2).build());
                        visualOrder++;
                    }
                    try {
                        this.contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", ops);
                    } catch (RemoteException | OperationApplicationException e) {
                        ErrorLogger.saveException(e, true);
                        // The exception is logged first, then the RuntimeException escapes
                        // doInBackground and ends the task.
                        throw new RuntimeException("applyBatch error");
                    }
                }
            }
            return userQuiz;
        }
    }
}
