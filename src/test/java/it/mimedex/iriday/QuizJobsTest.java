package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;
import unnamed.QuizResultFragment;

/** A one-question quiz is answered wrongly, scored and its answers written for the next sync. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {
    private static void insert(ContentResolver cr, UriTarget table, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        cr.insert(table.getUri(), v);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Sends one touch event to an answer row of the question on screen. */
    private static void touch(QuizQuestionFragment question, int answerId, int action) {
        question.answersLayout.findViewWithTag(answerId).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Taps an answer row of the question on screen, as the operator does. */
    static void tap(QuizQuestionFragment question, int answerId) {
        touch(question, answerId, MotionEvent.ACTION_DOWN);
        touch(question, answerId, MotionEvent.ACTION_UP);
    }

    /** User 1, quiz 5 of role 2 with one single-answer question 9 and its right answer 91. */
    static void oneQuestionQuiz(ContentResolver cr) {
        insert(cr, UriTarget.USERS, "_id", 1, "FirstName", "Mario", "LastName", "Rossi", "IsDisabled", 0);
        insert(cr, UriTarget.QUIZZES, "_id", 5, "QuizStartTypologyId", 1, "QuestionsNumber", 1, "EvaluationTypologyId", 1);
        insert(cr, UriTarget.QUIZ_TOPICS, "_id", 3);
        insert(cr, UriTarget.QUIZ_TOPIC_ROLES, "QuizTopicId", 3, "RoleId", 2);
        insert(cr, UriTarget.QUIZ_QUESTIONS, "_id", 9, "QuizTopicId", 3, "QuizQuestionTypologyId", 1, "IsDisabled", 0);
        insert(cr, UriTarget.QUIZ_QUESTION_ANSWERS, "_id", 91, "QuizQuestionId", 9, "IsCorrect", 1, "Weight", 1, "IsOpenAnswer", 0, "VisualOrder", 1);
    }

    /** Starts a quiz of one single-answer question (91 right, 92 wrong) and shows that question. */
    static QuizQuestionFragment openQuestion(ContentResolver cr) throws InterruptedException {
        oneQuestionQuiz(cr);
        insert(cr, UriTarget.QUIZ_QUESTION_ANSWERS, "_id", 92, "QuizQuestionId", 9, "IsCorrect", 0, "Weight", 1, "IsOpenAnswer", 0, "VisualOrder", 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("userId", 1).putExtra("quizId", 5).putExtra("roleId", 2).putExtra("loginExpiration", 0);
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        idleUntil(() -> activity.headless.finished);
        assertEquals(1, activity.headless.quizState.quiz.questions.size());

        activity.findViewById(R.id.startButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuizQuestionFragment question = (QuizQuestionFragment) activity.getFragmentManager().findFragmentByTag("QuizQuestionFragment");
        idleUntil(() -> question.answerViews.size() == 2);
        return question;
    }

    @Test
    public void quizIsAnsweredScoredAndStored() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        QuizQuestionFragment question = openQuestion(cr);
        QuizActivity activity = (QuizActivity) question.getActivity();
        tap(question, 92);
        tap(question, 91);
        tap(question, 92); // single answer: 91 is deselected, the wrong 92 stays
        activity.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getFragmentManager().findFragmentByTag("QuizResultFragment") instanceof QuizResultFragment);
        try (Cursor c = cr.query(UriTarget.USER_QUIZ_ANSWERS.getUri(), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(92, c.getInt(c.getColumnIndex("QuizQuestionAnswerId")));
        }
        // the quiz is completed and marked to be sent by the next sync
        try (Cursor c = cr.query(UriTarget.RAW_QUERY.getUri(), null,
                "SELECT SyncState FROM tUserQuizzes WHERE QuizId = 5 AND CompletedTimestamp IS NOT NULL", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        QuizResultFragment result = (QuizResultFragment) activity.getFragmentManager().findFragmentByTag("QuizResultFragment");
        idleUntil(() -> result.data != null && result.data.hasResults);
        // the wrongly answered question is listed in the results
        assertTrue(result.data.items.stream().anyMatch(r -> r.type == unnamed.QuizResultRowType.QUESTION));
    }

    /** A pressed answer shows checked at once; a press the system cancels leaves it unchecked. */
    @Test
    public void pressChecksAnswerAndCancelUndoesIt() throws Exception {
        QuizQuestionFragment question = openQuestion(RuntimeEnvironment.getApplication().getContentResolver());
        touch(question, 91, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, question.answerViews.get(91).checkedIcon.getVisibility());
        touch(question, 91, MotionEvent.ACTION_CANCEL);
        assertEquals(View.GONE, question.answerViews.get(91).checkedIcon.getVisibility());
        assertTrue(question.headless.quizSession.selectedAnswers.isEmpty());
    }

    /** The question screen paused while its question is still loading shows the question once it is resumed. */
    @Test
    public void questionShowsAfterPauseWhileLoading() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        oneQuestionQuiz(cr);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("userId", 1).putExtra("quizId", 5).putExtra("roleId", 2).putExtra("loginExpiration", 0);
        org.robolectric.android.controller.ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        QuizActivity activity = controller.get();
        idleUntil(() -> activity.headless.finished);
        // background loads wait until released, so the question is still loading when the screen pauses
        org.robolectric.android.util.concurrent.PausedExecutorService background = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.startButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuizQuestionFragment question = (QuizQuestionFragment) activity.getFragmentManager().findFragmentByTag("QuizQuestionFragment");
        controller.pause().resume();
        background.runAll();
        idleUntil(() -> question.answerViews.size() == 1);
        assertEquals(View.GONE, question.progressBar.getVisibility());
    }
}
