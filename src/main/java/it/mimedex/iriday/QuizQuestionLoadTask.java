/*
 * Loads one quiz question for the fragment in an AsyncTask. doInBackground runs two raw queries
 * through the content provider: one for the question's type, its description in the default locale
 * and an optional image, then one for its answers. onPostExecute, which AsyncTask runs on the main
 * thread, stores the holder in the fragment's question and calls renderQuestion.
 */
package it.mimedex.iriday;

import unnamed.BitmapLoader;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArticleImage;
import unnamed.MultiTypeHolder;
import unnamed.QuizAnswer;
import unnamed.QuizQuestionType;
import unnamed.ResultHolder;

public final class QuizQuestionLoadTask extends AsyncTask<Void, Void, Void> {
    public final QuizQuestionFragment quizFragment;
    /**
     * Taken from the fragment when the task is built, so both queries use that id even if the
     * fragment's question changes later.
     */
    public final int questionId;
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    /**
     * Captured at construction as Locale.toString(), for example "it_IT". Descriptions are LEFT
     * JOINed on it, so a missing translation gives a null text rather than dropping the row.
     */
    public final String locale = Locale.getDefault().toString();
    public final ResultHolder resultHolder = new ResultHolder(3, false);

    public QuizQuestionLoadTask(QuizQuestionFragment quizFragment) {
        this.quizFragment = quizFragment;
        this.questionId = quizFragment.quizState.question.id;
    }

    @Override
    public final Void doInBackground(Void... params) {
        // read the question
        MultiTypeHolder qData = null;

        final String locale = this.locale;
        final int questionId = this.questionId;

        String query = "SELECT _qq.QuizQuestionTypologyId, _de.Description, _do.Path AS _imagePath, _do.StateId AS _imageStateId"
                + " FROM tQuizQuestions _qq "
                + " LEFT JOIN tQuizQuestionDescriptions _de ON _qq._id = _de._id AND _de.Locale = '" + locale + "'"
                + " LEFT JOIN tDocuments _do ON _do.TableName = 'tQuizQuestions' and _qq._id = ReferenceTableRowId"
                + " WHERE _qq._id = " + questionId;

        Cursor cursor = null;
        try {
            cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);

            // Only the first row is used, so when several documents join to the question only the
            // first image is taken.
            if (cursor != null && cursor.moveToNext()) {
                qData = new MultiTypeHolder(6);
                qData.type = QuizQuestionType.get(cursor.getInt(cursor.getColumnIndex("QuizQuestionTypologyId")));
                qData.text = cursor.getString(cursor.getColumnIndex("Description"));
                // Image data is read only when the state id is not null; the bitmap also needs a
                // non-null path, so a document without a path keeps just its state id.
                if (!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) {
                    ((ArticleImage) qData.image).stateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));
                    String imagePath = cursor.getString(cursor.getColumnIndex("_imagePath"));
                    if (imagePath != null) {
                        ((ArticleImage) qData.image).bitmap = BitmapLoader.load(imagePath,
                                R.dimen.quiz_question_fragment_question_image_size,
                                R.dimen.quiz_question_fragment_question_image_size);
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading a column
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Without a question row, qData stays null, the answer query is skipped and the holder's
        // value is null.
        if (qData != null) {
            query = "SELECT  _qa._id,_de.Description"
                    + " FROM tQuizQuestionAnswers _qa "
                    + " LEFT JOIN tQuizQuestionAnswerDescriptions _de ON _qa._id = _de._id AND _de.Locale = '" + locale + "'"
                    + " WHERE _qa.QuizQuestionId = " + questionId + " ORDER BY _qa.VisualOrder, _qa._id";
            try {
                // The cursor variable is reused here; the first cursor was already closed by its
                // finally block.
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
                if (cursor != null) {
                    // Rows come ordered by VisualOrder, with _id breaking ties, and answers are
                    // appended in that order.
                    while (cursor.moveToNext()) {
                        QuizAnswer answer = new QuizAnswer();
                        ((ArrayList) qData.answers).add(answer);
                        answer.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        answer.description = cursor.getString(cursor.getColumnIndex("Description"));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Written on the background thread; onPostExecute reads the holder only after
        // doInBackground has returned.
        resultHolder.value = qData;
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        quizFragment.quizState.question.result = resultHolder;
        quizFragment.renderQuestion();
    }
}
