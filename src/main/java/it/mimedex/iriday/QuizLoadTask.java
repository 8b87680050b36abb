/*
 * Loads, off the UI thread, the quiz a user must take for a role. It first looks for the oldest
 * uncompleted user quiz of an activity-start quiz; if none is usable, createUserQuiz builds and
 * stores a new one for args.quizId. The worker thread fills syncHelper and result. onPostExecute
 * runs on the UI thread and hands both to the headless fragment's quizState, sets finished, and
 * refreshes the activity when it is resumed.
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

import unnamed.DatabaseHelper;
import unnamed.TimeSync;
import unnamed.LifecycleTrigger;
import unnamed.PackedStringReader;
import unnamed.AppSettings;
import unnamed.UserQuiz;
import unnamed.UserQuizQuestion;

public final class QuizLoadTask extends AsyncTask<Void, Void, Void> {
	public Session syncHelper;
	public final QuizActivity.QuizHeadlessFragment args;
	public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
	/**
	 * Read once, when the task is built. It is compared against tQuizDescriptions.Locale in
	 * Locale.toString form, such as it_IT. Without an exact match, the LEFT JOIN gives a null
	 * description instead of dropping the quiz.
	 */
	public final String locale = Locale.getDefault().toString();
	/**
	 * Stays null when no usable quiz exists and createUserQuiz finds no quiz with a positive
	 * QuestionsNumber.
	 */
	public UserQuiz result;

	public QuizLoadTask(QuizActivity.QuizHeadlessFragment headless) {
		args = headless;
	}

	@Override
	public final Void doInBackground(Void... args) {
		// Built on the worker thread and published to quizState only in onPostExecute.
		syncHelper = Session.create(this.args.userId);
		UserQuiz quiz = null;
		int attemptsNumber = 0;
		// Repeats only when the quiz found had no unanswered question and was force-completed.
		// After the third attempt it stops anyway. For example, three such stale quizzes in a row
		// end with quiz null, so a new quiz is created.
		while (true) {
			attemptsNumber++;
			// Picks at most one row: the oldest uncompleted user quiz for this user and role whose
			// quiz starts on activity start.
			String selectQuery = "SELECT  _uq.SyncKey AS _userQuizSyncKey, _uq.UserQuizTimestamp, _uq.QuizId, _qu.EvaluationTypologyId, _qude.Description AS _quizDescription FROM tUserQuizzes _uq JOIN tQuizzes _qu ON _uq.QuizId = _qu._id " +
				"LEFT JOIN tQuizDescriptions _qude ON _qu._id = _qude._id AND _qude.Locale = '" + locale + "' " +
				"WHERE _qu.QuizStartTypologyId = " + LifecycleTrigger.ON_ACTIVITY_START.getId() + " AND _uq.UserId = " + this.args.userId + " AND _uq.RoleId = " + this.args.roleId + " AND _uq.CompletedTimestamp IS NULL " +
				"ORDER BY _uq.UserQuizTimestamp LIMIT 1";
			Cursor cur = null;
			try {
				cur = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, selectQuery, null, null);
				if(cur!=null) {
					if (cur.moveToNext()) {
						quiz = new UserQuiz();
						quiz.existing = true;
						quiz.syncKey = cur.getString(cur.getColumnIndex("_userQuizSyncKey"));
						quiz.timestamp = cur.getLong(cur.getColumnIndex("UserQuizTimestamp"));
						cur.getInt(cur.getColumnIndex("QuizId"));
						((PackedStringReader) quiz.details).source = cur.getString(cur.getColumnIndex("_quizDescription"));
					}
				}
			} finally {
				if (cur != null) cur.close();
			}
			boolean forceNextAttempt = false;
			if (quiz != null) {
				// Answered questions sort first, then unanswered ones, each by VisualOrder and
				// QuizQuestionId. The first unanswered row's list index therefore equals the
				// number of answered questions: with 5 questions and 2 answered,
				// currentQuestionIndex becomes 2.
				selectQuery = "SELECT SyncKey, QuizQuestionId, CASE WHEN AnsweredTimestamp IS NULL THEN 0 ELSE 1 END AS IsAnswered FROM tUserQuizQuestions WHERE UserQuizSyncKey = '" + (String) quiz.syncKey + "' " +
					"ORDER BY CASE WHEN AnsweredTimestamp IS NULL THEN 1 ELSE 0 END,VisualOrder, QuizQuestionId";
				try {
					cur = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, selectQuery, null, null);
					if(cur!=null) {
						while (cur.moveToNext()) {
							UserQuizQuestion qth = new UserQuizQuestion();
							quiz.questions.add(qth);
							qth.syncKey = cur.getString(cur.getColumnIndex("SyncKey"));
							qth.questionId = cur.getInt(cur.getColumnIndex("QuizQuestionId"));
							boolean isAnswered = (cur.getInt(cur.getColumnIndex("IsAnswered")) == 1);
							// Only the first unanswered row sets the index; later rows leave it
							// alone.
							if ((!isAnswered) && (quiz.currentQuestionIndex == null))
								quiz.currentQuestionIndex = quiz.questions.size() - 1;
						}
					}
				} finally {
					if (cur != null) cur.close();
				}
				if (quiz.currentQuestionIndex == null) {
					// Nessuna domanda ancora senza risposta: si forza il completamento dello UserQuiz e si ritenta
					ContentValues values = new ContentValues();
					// The new DbVersion is taken and written while DatabaseHelper.lock is held, as
					// createUserQuiz does for its inserts.
					synchronized (DatabaseHelper.lock) {
						values.put("CompletedTimestamp", TimeSync.getTime());
						values.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
						values.put("SyncState", 1);
						String selection = "SyncKey = '" + (String) quiz.syncKey + "'";
						resolver.update(IridayProvider.UriTarget.USER_QUIZZES.getUri(), values, selection, null);
					}
					ErrorLogger.logError("Dati incoerenti", "Forzato completamento per UserQuiz senza domande con risposte. SyncKey : " + (String) quiz.syncKey, "it.mimedex.iriday.QuizActivity.QuizHeadless.CreateQuizTask", "getFirstNotCompletedUserQuiz");
					quiz = null;
					forceNextAttempt = true;
				}
			}
			// Ends when nothing was force-completed, either because a quiz with pending questions
			// was found or because no quiz was found at all.
			if (!forceNextAttempt || attemptsNumber >= 3) break;
		}
		// Reached with null when no uncompleted quiz exists or the attempts ran out.
		// createUserQuiz may itself return null.
		if (quiz == null) {
			quiz = createUserQuiz();
		}
		this.result = quiz;
		return null;
	}

	@Override
	public final void onPostExecute(Void aVoid) {
		// These assignments come before finished is set, so anything that checks finished sees the
		// session and quiz already in place.
		args.quizState.session = syncHelper;
		args.quizState.quiz = result;
		args.finished = true;
		// The headless fragment may have no activity at this point. The results are still kept in
		// quizState for whoever reads them later.
		if (args.getActivity() != null) {
			QuizActivity activity = (QuizActivity) args.getActivity();
			if(activity.resumed) {
				activity.showUser(((Session) activity.headless.quizState.session).user);
				Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
				// The quiz start screen is refreshed only when it is the fragment currently in the
				// container.
				if ((fragment != null) && ("QuizStartFragment".equals(fragment.getTag()))) {
					((QuizStartFragment) fragment).updateView();
				}
			}
		}
	}

	/**
	 * Returns null when quiz args.quizId is missing or has QuestionsNumber of 0 or less. Otherwise
	 * it picks up to QuestionsNumber random eligible questions and stores the user quiz with its
	 * questions. When no question qualifies, it returns the quiz with an empty question list and
	 * stores nothing.
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public final UserQuiz createUserQuiz() {
		PackedStringReader qda = null;
		String selectQuery = "SELECT  _qu.QuestionsNumber, _qu.EvaluationTypologyId, _qude.Description AS _quizDescription FROM tQuizzes _qu " +
			"LEFT JOIN tQuizDescriptions _qude ON _qu._id = _qude._id AND _qude.Locale = '" + locale + "' " +
			"WHERE _qu._id = " + args.quizId +
			" AND _qu.QuestionsNumber > 0";
		Cursor cur = null;
		try {
			cur = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, selectQuery, null, null);
			if(cur!=null) {
				if (cur.moveToNext()) {
					// qda carries QuestionsNumber in position, which later becomes the LIMIT, and
					// the localized description in source.
					qda = new PackedStringReader(0);
					qda.position = cur.getInt(cur.getColumnIndex("QuestionsNumber"));
					qda.source = cur.getString(cur.getColumnIndex("_quizDescription"));
				}
			}
		} finally {
			if (cur != null) cur.close();
		}
		if (qda == null) return null;
		UserQuiz quiz = new UserQuiz();
		quiz.syncKey = AppSettings.newSyncKey();
		quiz.details = qda;
		quiz.timestamp = TimeSync.getTime();
		quiz.currentQuestionIndex = 0;
		// quizLock is held from question selection to insert, so the chosen questions and the
		// stored rows come from one locked step.
		synchronized (DbSchema.quizLock){
			// A question is eligible when its topic is linked to the role, it is not disabled, it
			// has at least one answer, and it has no tDocuments row in a StateId other than 1.
			// With QuestionsNumber 10 and only 4 eligible questions, the quiz gets 4.
			selectQuery = "SELECT _qq._id FROM tQuizQuestions _qq" +
				" WHERE _qq.QuizTopicId IN" +
				" (SELECT QuizTopicId FROM tQuizTopicRoles WHERE RoleId = " + args.roleId + ")" +
				" AND _qq.IsDisabled = 0" +
				" AND EXISTS" +
				" (SELECT * FROM tQuizQuestionAnswers _qa" +
				"  WHERE _qa.QuizQuestionId = _qq._id)" +
				" AND NOT EXISTS" +
				" (SELECT * FROM tDocuments _do" +
				" WHERE _do.TableName = 'tQuizQuestions' AND _do.ReferenceTableRowId = _qq._id AND _do.StateId <> 1)" +
				" ORDER BY RANDOM() LIMIT " + qda.position;
			try {
				cur = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, selectQuery, null, null);
				if(cur!=null) {
					while (cur.moveToNext()) {
						UserQuizQuestion qth = new UserQuizQuestion();
						quiz.questions.add(qth);
						qth.questionId = cur.getInt(0);
						qth.syncKey = AppSettings.newSyncKey();
					}
				}
			} finally {
				if (cur != null) cur.close();
			}
			if (quiz.questions.size() > 0) {
				synchronized (DatabaseHelper.lock) {
					// The user quiz row and all its question rows go in one batch and share a
					// single DbVersion.
					ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
					ContentValues values = new ContentValues();
					long currentDbVersion = DatabaseHelper.incrementActualDbVersion();
					long currentTime = TimeSync.getTime();
					values.put("SyncKey", (String) quiz.syncKey);
					values.put("QuizId", args.quizId);
					values.put("UserId", args.userId);
					values.put("RoleId", args.roleId);
					values.put("UserQuizTimestamp", currentTime);
					values.put("DbVersion", currentDbVersion);
					values.put("SyncState", 1);
					cpos.add(ContentProviderOperation
						.newInsert(IridayProvider.UriTarget.USER_QUIZZES.getUri())
						.withValues(values)
						.build());
					// VisualOrder counts from 1 in the random selection order. The resume query
					// sorts by it, so a reopened quiz keeps this order.
					int i = 1;
					for (Object item : quiz.questions) {
						UserQuizQuestion qth = (UserQuizQuestion) item;
						values = new ContentValues();
						values.put("UserQuizSyncKey", (String) quiz.syncKey);
						values.put("SyncKey", qth.syncKey);
						values.put("QuizQuestionId", qth.questionId);
						values.put("VisualOrder", i++);
						values.put("DbVersion", currentDbVersion);
						cpos.add(ContentProviderOperation
							.newInsert(IridayProvider.UriTarget.USER_QUIZ_QUESTIONS.getUri())
							.withValues(values)
							.build());
					}
					try {
						// The authority string must name the provider behind the UriTarget URIs. A
						// failure is logged and rethrown as a RuntimeException from
						// doInBackground.
						resolver.applyBatch("it.mimedex.iriday.mes.contentprovider", cpos);
					} catch (RemoteException | OperationApplicationException e) {
						ErrorLogger.saveException(e, true);
						throw new RuntimeException("applyBatch error");
					}
				}
			}
		}
		return quiz;
	}
}
