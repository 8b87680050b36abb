/*
 * Builds, in the background, the rows of a quiz result screen for one user quiz: a header, then
 * each question the user got wrong with all its answer options, then a footer. Question and answer
 * texts are looked up in the device locale, and a question's image is decoded here when its linked
 * document has a state and a path. onPostExecute hands the rows to the owner fragment and shows
 * either the list or the empty message.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.QuizResultData;
import unnamed.QuestionImage;
import unnamed.BitmapLoader;
import unnamed.QuizResultFragment;
import unnamed.QuizResultRow;
import unnamed.QuizResultRowType;

public final class QuizResultLoader extends AsyncTask<Void, Void, Void> {

	public final ContentResolver resolver = MyApplication.appContext.getContentResolver();

	public final QuizResultFragment owner;

	public final String userQuizSyncKey;
	/**
	 * Locale.toString gives forms such as it_IT, matched against the Locale column of the
	 * description tables; with no matching row, the LEFT JOIN leaves the text null.
	 */
	public final String locale = Locale.getDefault().toString();

	public final QuizResultData result = new QuizResultData();

	public QuizResultLoader(QuizResultFragment owner, String userQuizSyncKey) {
		super();

		this.owner = owner;
		this.userQuizSyncKey = userQuizSyncKey;
	}

	@Override
	public Void doInBackground(Void... params) {

		QuizResultData result = this.result;

		ArrayList<QuizResultRow> dst = result.items;

		// The header and bottom rows are always added, so items is never empty; hasResults is what
		// tells whether any question matched.
		dst.add(new QuizResultRow(QuizResultRowType.HEADER));

		// quotes are doubled so the key cannot break out of the SQL literal
		String syncKey = this.userQuizSyncKey == null ? null : this.userQuizSyncKey.replace("'", "''");

		// The EXISTS filter keeps a question only if some correct answer was not selected or some
		// incorrect answer was selected, so only questions answered wrongly remain. Each remaining
		// row is one answer option, ordered so that a question's options are contiguous.
		String query = "SELECT " +
				" _uqq.QuizQuestionId" +
				", _do.Path AS _imagePath" +
				", _do.StateId AS _imageStateId" +
				", _qqde.Description AS _quizQuestionDescription" +
				", _qade.Description AS _quizAnswerDescription" +
				", _qa.IsCorrect" +
				", CASE WHEN _uqa.SyncKey IS NULL THEN 0 ELSE 1 END AS IsSelected" +

				" FROM tUserQuizzes _uq" +
				" JOIN tUserQuizQuestions _uqq ON _uq.SyncKey = _uqq.UserQuizSyncKey" +
				" JOIN tQuizQuestionAnswers _qa ON _uqq.QuizQuestionId = _qa.QuizQuestionId" +
				" LEFT JOIN tQuizQuestionDescriptions _qqde ON _uqq.QuizQuestionId = _qqde._id AND _qqde.Locale = '" + this.locale + "'" +
				" LEFT JOIN tQuizQuestionAnswerDescriptions _qade ON _qa._id = _qade._id AND _qade.Locale = '" + this.locale + "'" +
				" LEFT JOIN tUserQuizAnswers _uqa ON _uqq.SyncKey = _uqa.UserQuizQuestionSyncKey AND _qa._id = _uqa.QuizQuestionAnswerId" +

				" LEFT JOIN tDocuments _do ON _do.TableName = 'tQuizQuestions' AND _do.ReferenceTableRowId = _uqq.QuizQuestionId" +

				" WHERE _uq.SyncKey = '" + syncKey + "'" +
				" AND EXISTS (" +
				" SELECT * FROM tQuizQuestionAnswers _xqa" +
				" LEFT JOIN tUserQuizAnswers _xuqa ON _xuqa.UserQuizQuestionSyncKey = _uqq.SyncKey AND _xqa._id = _xuqa.QuizQuestionAnswerId" +
				" WHERE _xqa.QuizQuestionId = _uqq.QuizQuestionId AND ((_xqa.IsCorrect = 1 AND _xuqa.SyncKey IS NULL) OR (_xqa.IsCorrect = 0 AND _xuqa.SyncKey IS NOT NULL))" +
				")" +
				" ORDER BY _uqq.VisualOrder, _uqq.QuizQuestionId,  _qa.VisualOrder";

		final String writeQuery = query;

		Cursor cursor = null;

		try {
			cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, writeQuery, null, null);

			if(cursor != null) {

				result.hasResults = cursor.getCount() > 0;
				int lastQuestionId = -1;

				while(cursor.moveToNext()) {

					int questionId = cursor.getInt(cursor.getColumnIndex("QuizQuestionId"));

					// A new question row starts whenever the id changes, which relies on the ORDER
					// BY grouping rows by question; for example, two wrong questions with three
					// options each give header, Q, A, A, A, Q, A, A, A, bottom.
					if(questionId != lastQuestionId) {

						QuizResultRow x = new QuizResultRow(QuizResultRowType.QUESTION);
						dst.add(x);

						QuestionImage image = new QuestionImage();
						// The image state stays 0 when no document with a state is linked to the
						// question.
						image.stateId = 0;

						x.image = image;

						x.questionText = cursor.getString(cursor.getColumnIndex("_quizQuestionDescription"));

						if(!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) {
							image.stateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));
							String imagePath = cursor.getString(cursor.getColumnIndex("_imagePath"));
							if(imagePath != null) {
								// Decoding happens here on the background thread, with the
								// question image dimension resource passed for both width and
								// height.
								image.bitmap = BitmapLoader.load(imagePath, R.dimen.quiz_result_fragment_question_image_size, R.dimen.quiz_result_fragment_question_image_size);
							}
						}

						lastQuestionId = questionId;
					}

					QuizResultRow x = new QuizResultRow(QuizResultRowType.ANSWER);
					dst.add(x);

					x.answerText = cursor.getString(cursor.getColumnIndex("_quizAnswerDescription"));
					x.correct = cursor.getInt(cursor.getColumnIndex("IsCorrect")) == 1;
					// IsSelected is 1 when a user answer row exists for this option, as computed
					// by the CASE in the query.
					x.selected = cursor.getInt(cursor.getColumnIndex("IsSelected")) == 1;
				}
			}
		}
		finally {

			if(cursor != null) {

				cursor.close();
			}
		}

		dst.add(new QuizResultRow(QuizResultRowType.BOTTOM));

		return null;
	}

	@Override
	public void onPostExecute(Void v) {
		this.owner.data = this.result;

		// Without results the list is hidden and the empty message shown; the progress bar is
		// hidden in both cases by the final line.
		if(this.result.hasResults) {
			this.owner.adapter.notifyDataSetChanged();

			this.owner.recyclerView.setVisibility(View.VISIBLE);

			this.owner.progressBar.setVisibility(View.GONE);
			this.owner.emptyView.setVisibility(View.GONE);
		}
		else {

			this.owner.recyclerView.setVisibility(View.GONE);

			this.owner.emptyView.setVisibility(View.VISIBLE);
		}

		this.owner.progressBar.setVisibility(View.GONE);
	}
}
