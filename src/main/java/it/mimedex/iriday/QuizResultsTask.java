/*
 * Builds the review rows for one user quiz, found by its sync key, and shows them in the host
 * fragment. doInBackground runs one raw SQL query with localized question and answer texts, each
 * question's optional image, and whether the user chose each answer. It keeps only questions the
 * user got wrong. The rows become a flat list: a HEADER, then for each question a QUESTION row
 * followed by one ANSWER row per answer, then a BOTTOM. onPostExecute stores the list in the
 * fragment and shows either the results or the empty view.
 */
package it.mimedex.iriday;

import unnamed.BitmapLoader;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArticleImage;
import unnamed.ButtonStatus;
import unnamed.ConstraintLayoutHelper;
import unnamed.PendingWarning;
import unnamed.QuizResultFragment;
import unnamed.QuizResultRow;
import unnamed.RowKind;

public final class QuizResultsTask extends AsyncTask<Void, Void, Void> {

	public final QuizResultFragment resultsHolder;
	public final ContentResolver contentResolver;
	public final String locale;
	public final String quizSyncKey;
	public final ButtonStatus resultsData;

	public QuizResultsTask(QuizResultFragment resultsHolder, String quizSyncKey) {
		this.resultsHolder = resultsHolder;
		this.contentResolver = MyApplication.appContext.getContentResolver();
		// The default locale's string form is compared with the Locale column of both description
		// tables, so texts load in the device language.
		this.locale = Locale.getDefault().toString();
		this.quizSyncKey = quizSyncKey;
		this.resultsData = new ButtonStatus(2);
	}

	@Override
	public Void doInBackground(Void[] params) {
		ButtonStatus resultsData = this.resultsData;
		ArrayList rows = (ArrayList) resultsData.rows;
		rows.add(new QuizResultRow(RowKind.HEADER));

		// single quotes are doubled so that the values cannot break out of the SQL string literals
		String escapedLocale = this.locale.replace("'", "''");
		// String.valueOf turns a null key into the text "null", so a null key gives a query that
		// matches no quiz rather than throwing.
		String escapedSyncKey = String.valueOf(this.quizSyncKey).replace("'", "''");

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(" _uqq.").append("QuizQuestionId");
		query.append(", _do.Path AS _imagePath, _do.StateId AS _imageStateId");
		query.append(", _qqde.").append("Description").append(" AS _quizQuestionDescription");
		query.append(", _qade.").append("Description").append(" AS _quizAnswerDescription");
		query.append(", _qa.IsCorrect");
		// An answer counts as selected when a user-answer row joined for this question and this
		// answer exists.
		query.append(", CASE WHEN _uqa.SyncKey IS NULL THEN 0 ELSE 1 END AS IsSelected");
		query.append(" FROM ");
		query.append("tUserQuizzes").append(" _uq");
		query.append(" JOIN ");
		query.append("tUserQuizQuestions").append(" _uqq");
		query.append(" ON _uq.SyncKey");
		query.append(" = ");
		query.append("_uqq.UserQuizSyncKey");
		query.append(" JOIN ");
		query.append("tQuizQuestionAnswers").append(" _qa");
		query.append(" ON ");
		query.append("_uqq.QuizQuestionId");
		query.append(" = ");
		query.append("_qa.QuizQuestionId");
		// The description joins are LEFT JOINs, so a question or answer with no text in the
		// current locale still appears, with a null description.
		query.append(" LEFT JOIN ");
		query.append("tQuizQuestionDescriptions").append(" _qqde");
		query.append(" ON ");
		query.append("_uqq.QuizQuestionId");
		query.append(" = ");
		query.append("_qqde._id");
		query.append(" AND ");
		query.append("_qqde.Locale");
		query.append(" = ");
		query.append("'").append(escapedLocale).append("'");
		query.append(" LEFT JOIN ");
		query.append("tQuizQuestionAnswerDescriptions").append(" _qade");
		query.append(" ON ");
		query.append("_qa._id");
		query.append(" = ");
		query.append("_qade._id");
		query.append(" AND ");
		query.append("_qade.Locale");
		query.append(" = ");
		query.append("'").append(escapedLocale).append("'");
		query.append(" LEFT JOIN ");
		query.append("tUserQuizAnswers").append(" _uqa");
		query.append(" ON ");
		query.append("_uqq.SyncKey");
		query.append(" = ");
		query.append("_uqa.UserQuizQuestionSyncKey");
		query.append(" AND ");
		query.append("_qa._id");
		query.append(" = ");
		query.append("_uqa.QuizQuestionAnswerId");
		// Images are linked generically: a document row whose TableName is tQuizQuestions and
		// whose ReferenceTableRowId is the question id.
		query.append(" LEFT JOIN ");
		query.append("tDocuments").append(" _do");
		query.append(" ON ");
		query.append("_do.TableName");
		query.append(" = ");
		query.append("'tQuizQuestions'");
		query.append(" AND ");
		query.append("_do.ReferenceTableRowId");
		query.append(" = ");
		query.append("_uqq.QuizQuestionId");
		query.append(" WHERE ");
		query.append("_uq.SyncKey");
		query.append(" = ");
		query.append("'").append(escapedSyncKey).append("'");
		query.append(" AND ");
		// A question is kept only if it has a correct answer the user did not choose, or a wrong
		// answer the user did choose. With A correct and B wrong, choosing only A keeps neither
		// case and the question is dropped; choosing B, or nothing, keeps it.
		query.append("EXISTS");
		query.append(" (");
			query.append(" SELECT ");
			query.append("*");
			query.append(" FROM ");
			query.append("tQuizQuestionAnswers").append(" _xqa");
			query.append(" LEFT JOIN ");
			query.append("tUserQuizAnswers").append(" _xuqa");
			query.append(" ON ");
			query.append("_xuqa.UserQuizQuestionSyncKey");
			query.append(" = ");
			query.append("_uqq.SyncKey");
			query.append(" AND ");
			query.append("_xqa._id");
			query.append(" = ");
			query.append("_xuqa.QuizQuestionAnswerId");
			query.append(" WHERE ");
			query.append("_xqa.QuizQuestionId");
			query.append(" = ");
			query.append("_uqq.QuizQuestionId");
			query.append(" AND ");
			query.append("(");
				query.append("(");
					query.append("_xqa.IsCorrect");
					query.append(" = ");
					query.append(1);
					query.append(" AND ");
					query.append("_xuqa.SyncKey");
					query.append(" IS NULL");
				query.append(")");
				query.append(" OR ");
				query.append("(");
					query.append("_xqa.IsCorrect");
					query.append(" = ");
					query.append(0);
					query.append(" AND ");
					query.append("_xuqa.SyncKey");
					query.append(" IS NOT NULL");
				query.append(")");
			query.append(")");
		query.append(")");
		// Sorting by question first puts all answers of a question next to each other, which the
		// loop below needs to start one QUESTION row per question.
		query.append(" ORDER BY ");
		query.append("_uqq.VisualOrder");
		query.append(", ");
		query.append("_uqq.QuizQuestionId");
		query.append(", ");
		query.append(" _qa.VisualOrder");

		Cursor cursor = null;
		try {
				cursor = this.contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query.toString(), null, null);
				if (cursor != null) {
					// hasResults depends only on the row count, so a quiz with no wrongly answered
					// questions shows the empty view.
					resultsData.hasResults = cursor.getCount() > 0;
					QuizResultRow questionRow;
					String responseImagePath;
					// -1 acts as "no question yet", so the first cursor row always starts a
					// QUESTION row; this assumes no question id equals -1.
					int previousQuizQuestionId = -1;
					while (cursor.moveToNext()) {
						int quizQuestionId = cursor.getInt(cursor.getColumnIndex("QuizQuestionId"));
						// A new QUESTION row starts only when the id changes from the previous
						// cursor row; repeated rows of the same question only add answers.
						if (quizQuestionId != previousQuizQuestionId) {
							previousQuizQuestionId = quizQuestionId;
							questionRow = new QuizResultRow(RowKind.QUESTION);
							rows.add(questionRow);
							questionRow.question = new ConstraintLayoutHelper(14);
							String s = cursor.getString(cursor.getColumnIndex("_quizQuestionDescription"));
							questionRow.question.primary = s;
							// The image state is set only when a document row joined; the bitmap
							// is loaded only when that document also has a path, at the image size
							// set in dimension resources.
							if(!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) {
								((ArticleImage) questionRow.question.secondary).stateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));
								responseImagePath = cursor.getString(cursor.getColumnIndex("_imagePath"));
								if(responseImagePath != null) {
									((ArticleImage) questionRow.question.secondary).bitmap = BitmapLoader.load(responseImagePath, R.dimen.quiz_result_fragment_question_image_size, R.dimen.quiz_result_fragment_question_image_size);
								}
							}
						}
						// Each cursor row is one answer, so every row adds exactly one ANSWER row
						// under the current question.
						QuizResultRow answerRow = new QuizResultRow(RowKind.ANSWER);
						rows.add(answerRow);
						answerRow.answer = new PendingWarning();
						answerRow.answer.text = cursor.getString(cursor.getColumnIndex("_quizAnswerDescription"));
						answerRow.answer.correct = cursor.getInt(cursor.getColumnIndex("IsCorrect")) == 1;
						answerRow.answer.selected = cursor.getInt(cursor.getColumnIndex("IsSelected")) == 1;
					}
				}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The BOTTOM row is added even when the query found nothing, so the list always has a
		// header and a footer.
		rows.add(new QuizResultRow(RowKind.BOTTOM));
		return null;
	}

	@Override
	public void onPostExecute(Void param) {
		QuizResultFragment resultsHolder = this.resultsHolder;
		resultsHolder.holder.data = this.resultsData;
		// The progress view is hidden in both branches by the line after the if.
		if(this.resultsData.hasResults) {
			resultsHolder.adapter.notifyDataSetChanged();
			resultsHolder.resultsView.setVisibility(View.VISIBLE);
			resultsHolder.progressView.setVisibility(View.GONE);
			resultsHolder.emptyView.setVisibility(View.GONE);
		} else {
			resultsHolder.resultsView.setVisibility(View.GONE);
			resultsHolder.emptyView.setVisibility(View.VISIBLE);
		}
		resultsHolder.progressView.setVisibility(View.GONE);
	}
}
