/*
 * Loads one quiz question off the main thread and hands it to the owning QuizQuestionFragment. The
 * constructor captures the question id from the owner's quizSession and the default locale string.
 * doInBackground runs raw SQL through IridayProvider for the question's typology, localized
 * description and optional image. Only if that row exists does it run a second query for the
 * answers, ordered by VisualOrder and then _id. onPostExecute stores the result in the session,
 * null when no row matched, and calls refreshContent.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.QuestionImage;
import unnamed.BitmapLoader;
import unnamed.QuizQuestion;
import unnamed.QuestionTypology;
import unnamed.QuizAnswer;

public final class QuestionLoader extends AsyncTask<Void, Void, Void> {

    public final int questionId;
    public final QuizQuestionFragment owner;
    public final ContentResolver resolver;
    public final String locale;
    public QuizQuestion result;


    public QuestionLoader(QuizQuestionFragment owner) {
        resolver = MyApplication.appContext.getContentResolver();
        locale = Locale.getDefault().toString();
        this.owner = owner;
        // The id is read once here, so a later change to quizSession.questionId does not affect a
        // task that is already running.
        questionId = owner.headless.quizSession.questionId;
    }

    @Override public Void doInBackground(Void... voids) {
        Cursor c, answerCursor;
        String s;

        QuizQuestion question = null;
        QuestionTypology t;
        QuestionImage image;
        QuizAnswer n;
        // The LEFT JOINs keep the question row even when there is no description for this locale
        // or no attached document; those columns then come back null.
        s = "SELECT _qq.QuizQuestionTypologyId, _de.Description, _do.Path AS _imagePath, _do.StateId AS _imageStateId FROM tQuizQuestions _qq " +
                " LEFT JOIN tQuizQuestionDescriptions _de ON _qq._id = _de._id AND _de.Locale = '" + locale + "' " +
                "LEFT JOIN tDocuments _do ON _do.TableName = 'tQuizQuestions' and _qq._id = ReferenceTableRowId " +
                "WHERE _qq._id = " + questionId;
        c = null;
        try {
            c = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, s, null, null);
            if (c != null) {
                if (c.moveToNext()) {
                    question = new QuizQuestion();
                    image = new QuestionImage();
                    // stateId stays 0 and no bitmap is loaded unless a document row has a non-null
                    // StateId. A document with a StateId but a null Path sets the state without a
                    // bitmap.
                    image.stateId = 0;
                    question.image = image;
                    question.answers = new ArrayList();
                    t = QuestionTypology.get(c.getInt(c.getColumnIndex("QuizQuestionTypologyId")));
                    question.typology = t;
                    question.description = c.getString(c.getColumnIndex("Description"));
                    if (!c.isNull(c.getColumnIndex("_imageStateId"))) {
                        image.stateId = c.getInt(c.getColumnIndex("_imageStateId"));
                        s = c.getString(c.getColumnIndex("_imagePath"));
                        if (s != null) {
                            image.bitmap = BitmapLoader.load(s, R.dimen.quiz_question_fragment_question_image_size, R.dimen.quiz_question_fragment_question_image_size);
                        }
                    }
                }
            }
        } finally {
            if(c != null) c.close();
        }

        if (question != null) {
            // This runs only when the question row was found, so a missing question skips the
            // answer query entirely.
            s = "SELECT  _qa._id,_de.Description FROM tQuizQuestionAnswers _qa " +
                    " LEFT JOIN tQuizQuestionAnswerDescriptions _de ON _qa._id = _de._id AND _de.Locale = '" + locale + "' " +
                    "WHERE _qa.QuizQuestionId = " + questionId + " ORDER BY _qa.VisualOrder, _qa._id";
            answerCursor = null;
            try {
                answerCursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, s, null, null);
                if (answerCursor != null)
                    while (answerCursor.moveToNext()) {
                        n = new QuizAnswer();
                        ((ArrayList) question.answers).add(n);
                        n.id = answerCursor.getInt(answerCursor.getColumnIndex("_id"));
                        n.description = answerCursor.getString(answerCursor.getColumnIndex("Description"));
                    }
            } finally {
                if(answerCursor != null) answerCursor.close();
            }
        }
        // result stays null when the question row is missing, and onPostExecute still stores it
        // and refreshes.
        result = question;
        return null;
    }

    @Override public void onPostExecute(Void n) {
        owner.headless.quizSession.question = result;
        owner.refreshContent();
    }

}
