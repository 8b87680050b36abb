/*
 * Shows the current question of a quiz and records the answer. All question state lives on the
 * activity's headless fragment. On first creation onActivityCreated starts a fresh QuizSession for
 * the current question, and a QuestionLoader runs whenever its question is missing. refreshContent
 * draws progress, image, typology, text and one row per answer, and toggleAnswer keeps the rows
 * and selectedAnswers in step. The OK button writes the chosen answers and the answered mark, plus
 * completion on the last question, in one provider batch; it then advances currentQuestionIndex
 * and asks QuizActivity for the next step.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.AnswerViews;
import unnamed.TouchHandler;
import unnamed.TimeSync;
import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.QuestionImage;
import unnamed.QuestionTypology;
import unnamed.QuizAnswer;
import unnamed.QuizQuestion;
import unnamed.UserQuiz;
import unnamed.UserQuizQuestion;
import unnamed.QuizSession;
import unnamed.AppSettings;
import unnamed.DatabaseHelper;

public class QuizQuestionFragment extends Fragment implements View.OnClickListener {

    static { DebugLog.makeLogTag("QuizQuestionFragment"); }

    public static final int DEFAULT_FLAG = 0;

    public QuizActivity.QuizHeadlessFragment headless;
    public View progressBar;
    public TextView progressText;
    public View imageLayout;
    public ImageView questionImage, imageStateIcon;
    public TextView typologyText, questionText;
    public LinearLayout answersLayout;
    public QuestionLoader loadTask;
    public final HashMap<Integer, AnswerViews> answerViews = new HashMap<>();

    public final TouchHandler touchListener = new TouchHandler(this, 1);


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headless = ((QuizActivity) getActivity()).headless;

        // Only on first creation: after recreation the existing headless.quizSession is reused,
        // with its loaded question and its selections.
        if (savedInstanceState == null) {
            final UserQuiz quizData = headless.quizState.quiz;
            final UserQuizQuestion questionData = quizData.questions.get((Integer) quizData.currentQuestionIndex);
            int questionId = questionData.questionId;
            String syncKey = questionData.syncKey;

            {
                final QuizSession quizSession = new QuizSession();
                // Starts with no answer selected. The question is left null, which makes the check
                // below start a load.
                quizSession.selectedAnswers = new HashSet<>();

                quizSession.questionId = questionId;
                quizSession.syncKey = syncKey;

                headless.quizSession = quizSession;
            }
        }

        QuizQuestion session = headless.quizSession.question;
        if (session == null) {
            // A still-running earlier task is cancelled before a new one replaces the reference.
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            loadTask = new QuestionLoader(this);
            loadTask.execute();
        } else {
            refreshContent();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_quiz_question, container, false);

        progressBar = root.findViewById(R.id.progressBar);
        progressText = (TextView) root.findViewById(R.id.progressTV);
        imageLayout = root.findViewById(R.id.imageLayout);
        questionImage = (ImageView) root.findViewById(R.id.imageIV);
        imageStateIcon = (ImageView) root.findViewById(R.id.imageStateIV);
        typologyText = (TextView) root.findViewById(R.id.questionTypologyTV);
        questionText = (TextView) root.findViewById(R.id.questionTV);
        answersLayout = (LinearLayout) root.findViewById(R.id.answersLL);


        View okButton = root.findViewById(R.id.okButton);
        okButton.setOnClickListener(this);


        ColorIds.applyInsets(root);


        return root;
    }

    @SuppressWarnings("unchecked")
    public final void refreshContent() {
        final QuizSession quizSession = headless.quizSession;

        final UserQuiz quizData = headless.quizState.quiz;
        final QuizQuestion questionData = quizSession.question;

        // currentQuestionIndex is zero-based, hence the + 1: index 2 of 5 questions gives position
        // 3 and total 5.
        String progressString = String.format(getString(R.string.quiz_question_fragment_progress), ((Integer) quizData.currentQuestionIndex + 1), quizData.questions.size());
        progressText.setText(progressString);

        final QuestionImage image = (QuestionImage) questionData.image;
        // stateId 0 hides the image block. Any other state shows either the loaded bitmap or a
        // question-mark placeholder tinted light grey. The tint is cleared for a real bitmap so
        // that a placeholder filter set earlier does not remain.
        if (image.stateId == 0) {
            imageLayout.setVisibility(View.GONE);
        } else {
            if (image.bitmap != null) {
                questionImage.setImageBitmap(image.bitmap);
                questionImage.clearColorFilter();
            } else {
                questionImage.setImageResource(R.drawable.ic_question_mark);
                questionImage.setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiaro), PorterDuff.Mode.SRC_ATOP);
            }
            LavoriUtils.setArticleImageStatus(imageStateIcon, image.stateId);
            imageLayout.setVisibility(View.VISIBLE);
        }

        // Only SINGLE_ANSWER gets the single label; every other typology is shown as multiple.
        typologyText.setText((QuestionTypology) questionData.typology == QuestionTypology.SINGLE_ANSWER ? R.string.quiz_question_typology_single : R.string.quiz_question_typology_multiple);
        questionText.setText((String) questionData.description);

        for (QuizAnswer answerData : (ArrayList<QuizAnswer>) questionData.answers) {
            final View answerLayout = LayoutInflater.from(answersLayout.getContext()).inflate(R.layout.fragment_quiz_question_answer_layout, answersLayout, false);
            final AnswerViews answerViews = new AnswerViews();
            answerViews.root = answerLayout;

            // Each row is tagged with its answer id and shares the one touch listener with all
            // other rows. answerViews maps the same id to the row's views, so they can be found by
            // id later.
            answerLayout.setTag(answerData.id);
            answerLayout.setOnTouchListener(touchListener);
            TextView textView = (TextView) answerLayout.findViewById(R.id.textTV);
            textView.setText(answerData.description);
            answerViews.checkedIcon = answerLayout.findViewById(R.id.checkedIV);
            answerViews.uncheckedIcon = answerLayout.findViewById(R.id.uncheckedIV);

            answersLayout.addView(answerLayout);

            this.answerViews.put(answerData.id, answerViews);

            // The checked state is taken from selectedAnswers, so selections made before
            // recreation are shown again.
            answerViews.setChecked(((HashSet<Integer>) headless.quizSession.selectedAnswers).contains(answerData.id));
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Tapping a selected answer clears it. Otherwise a single-answer question first has every
     * current selection unchecked and removed: with {3} selected, choosing 5 leaves {5}. For a
     * multiple-answer question, {3} becomes {3, 5}.
     */
    @SuppressWarnings("unchecked")
    public final void toggleAnswer(int answerId) {
        final QuizQuestion questionData = headless.quizSession.question;
        boolean isSelected = ((HashSet<Integer>) headless.quizSession.selectedAnswers).contains(answerId);
        if (isSelected) {
            answerViews.get(answerId).setChecked(false);
            ((HashSet<Integer>) headless.quizSession.selectedAnswers).remove(answerId);
        } else {
            boolean isSingleAnswerQuestion = (QuestionTypology) questionData.typology == QuestionTypology.SINGLE_ANSWER;
            if (isSingleAnswerQuestion) {
                for (int selectedAnswerId : (HashSet<Integer>) headless.quizSession.selectedAnswers) {
                    answerViews.get(selectedAnswerId).setChecked(false);
                }
                ((HashSet<Integer>) headless.quizSession.selectedAnswers).clear();
            }
            answerViews.get(answerId).setChecked(true);
            ((HashSet<Integer>) headless.quizSession.selectedAnswers).add(answerId);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                // The whole save runs under DbSchema.writeLock, so the answered check below and
                // the writes that follow cannot interleave with another holder of that lock.
                synchronized (DbSchema.writeLock) {

                    final ContentResolver cr = MyApplication.appContext.getContentResolver();

                    {
                        final String syncKey = (String) headless.quizSession.syncKey;
                        // If the question already has an AnsweredTimestamp, for example after a
                        // second tap on OK, nothing is written and the index is not advanced.
                        boolean answered = DbUtils.rawQueryExists(cr, "SELECT 1 FROM tUserQuizQuestions WHERE SyncKey = " + DatabaseUtils.sqlEscapeString(syncKey) + " AND AnsweredTimestamp IS NOT NULL LIMIT 1");
                        if (answered) {
                            return;
                        }
                    }

                    final UserQuiz quizData = headless.quizState.quiz;
                    final ArrayList<ContentProviderOperation> log = new ArrayList<>();
                    synchronized (DatabaseHelper.lock) {
                        ContentValues cv = new ContentValues();

                        //ANSWERS
                        final long dbVersion = DatabaseHelper.incrementActualDbVersion();
                        final long timestamp = TimeSync.getTime();

                        // With no selection no answer rows are inserted, but the question is still
                        // marked answered below.
                        if (!((HashSet<Integer>) headless.quizSession.selectedAnswers).isEmpty()) {
                            cv.put("UserQuizQuestionSyncKey", (String) headless.quizSession.syncKey);
                            cv.put("DbVersion", dbVersion);
                            // cv keeps UserQuizQuestionSyncKey and DbVersion across passes. Each
                            // pass overwrites only the answer id and a new SyncKey, so every
                            // inserted row gets its own sync key.
                            for (Integer selectedAnswer : (HashSet<Integer>) headless.quizSession.selectedAnswers) {
                                cv.put("QuizQuestionAnswerId", selectedAnswer);
                                cv.put("SyncKey", AppSettings.newSyncKey());
                                log.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.USER_QUIZ_ANSWERS.getUri()).withValues(cv).build());
                            }
                        }

                        //QUESTION
                        {
                            // Cleared so the answer columns are not carried into the question
                            // update.
                            cv.clear();
                            cv.put("AnsweredTimestamp", timestamp);
                            cv.put("DbVersion", dbVersion);
                            String conditions = "SyncKey = ?";
                            log.add(ContentProviderOperation.newUpdate(IridayProvider.UriTarget.USER_QUIZ_QUESTIONS.getUri()).withValues(cv).withSelection(conditions, new String[]{(String) headless.quizSession.syncKey}).build());
                        }

                        //QUIZ
                        if ((Integer) quizData.currentQuestionIndex == quizData.questions.size() - 1) {
                            cv.clear();
                            cv.put("CompletedTimestamp", timestamp);
                            cv.put("DbVersion", dbVersion);
                            cv.put("SyncState", Integer.valueOf(1));
                            String conditions = "SyncKey = ?";
                            log.add(ContentProviderOperation.newUpdate(IridayProvider.UriTarget.USER_QUIZZES.getUri()).withValues(cv).withSelection(conditions, new String[]{(String) quizData.syncKey}).build());
                        }

                        //CONVERTE LOG IN OPERAZIONI SUL DB
                        try {
                            // Operations are added in the order answers, question, quiz. A failure
                            // is logged and rethrown as a RuntimeException, so the index update
                            // and next step are never reached.
                            cr.applyBatch("it.mimedex.iriday.mes.contentprovider", log);
                        } catch (RemoteException | OperationApplicationException e) {
                            ErrorLogger.saveException(e, true);
                            throw new RuntimeException("applyBatch error");
                        }
                    }

                    // A sync is started after the final answer's writes, outside
                    // DatabaseHelper.lock but still under writeLock.
                    if ((Integer) quizData.currentQuestionIndex == quizData.questions.size() - 1) {
                        new MainSync().syncNow();
                    }

                    // Advanced only after the batch was applied, so showNextStep sees the next
                    // index.
                    quizData.currentQuestionIndex = (Integer) quizData.currentQuestionIndex + 1;

                    ((QuizActivity) getActivity()).showNextStep();
                }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Restarts the load that onPause cancelled, unless the question has been set in the
        // meantime.
        if (loadTask == null && headless.quizSession.question == null) {
            loadTask = new QuestionLoader(this);
            loadTask.execute();
        }
    }

    @Override
    public final void onPause() {
        // cancel(false) does not interrupt a running load. onResume starts a new one if
        // the question is still missing.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }

        super.onPause();
    }
}
