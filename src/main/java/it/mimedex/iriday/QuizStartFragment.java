/*
 * Start screen of a quiz flow: it shows whether a quiz is new or being resumed, its topic, and
 * either the question count or the progress so far, then lets the user start or cancel. All data
 * comes from the QuizActivity's headless fragment, which is picked up in onActivityCreated and
 * read by updateView on every resume. Until the headless fragment reports finished, only a
 * progress bar is shown; after that, the main layout appears with widgets set for a new quiz, a
 * resumed quiz, or a missing quiz. Button clicks hand control back to the activity: start asks for
 * the next step, while postpone and cancel finish the activity with RESULT_OK or RESULT_CANCELED.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ColorIds;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import unnamed.PackedStringReader;
import unnamed.UserQuiz;

public class QuizStartFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onActivityCreated; updateView dereferences it without a null check, so it relies
     * on that callback running before onResume.
     */
    public QuizActivity.QuizHeadlessFragment headless;

    public View progressBar;
    public View mainLayout;
    public TextView newQuizState;
    public TextView resumedQuizState;
    public View quizLayout;
    public TextView topicText;
    public TextView errorText;
    public View quizInfoLayout;
    public View questionsNumberLayout;
    public TextView questionsNumberText;
    public View resumedCreationLayout;
    public TextView resumedCreationText;
    public View resumedProgressLayout;
    public TextView resumedProgressText;
    public View startButton;
    public View postponeButton;
    public TextView postponableText;

    static {
        DebugLog.makeLogTag("QuizStartFragment");
    }

    public QuizStartFragment() {}

    /**
     * The int argument is unused; it behaves like the no-argument constructor.
     */
    public QuizStartFragment(int ignored) {}

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_start, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        mainLayout = view.findViewById(R.id.mainLayout);
        newQuizState = (TextView) view.findViewById(R.id.newQuizStateTV);
        resumedQuizState = (TextView) view.findViewById(R.id.resumedQuizStateTV);
        quizLayout = view.findViewById(R.id.quizLL);
        topicText = (TextView) view.findViewById(R.id.topicTV);
        errorText = (TextView) view.findViewById(R.id.errorTV);
        quizInfoLayout = view.findViewById(R.id.quizInfoLL);
        questionsNumberLayout = view.findViewById(R.id.questionsNumberLL);
        questionsNumberText = (TextView) view.findViewById(R.id.questionsNumberTV);
        resumedCreationLayout = view.findViewById(R.id.resumedQuizCreationLL);
        resumedCreationText = (TextView) view.findViewById(R.id.resumedQuizCreationTV);
        resumedProgressLayout = view.findViewById(R.id.resumedQuizProgressLL);
        resumedProgressText = (TextView) view.findViewById(R.id.resumedQuizProgressTV);

        // the postponable info layout is always hidden
        View postponableLayout = view.findViewById(R.id.quizPostponableLL);
        postponableLayout.setVisibility(View.GONE);
        postponableText = (TextView) view.findViewById(R.id.quizPostponableTV);

        startButton = view.findViewById(R.id.startButton);
        postponeButton = view.findViewById(R.id.postponeButton);
        startButton.setOnClickListener(this);
        postponeButton.setOnClickListener(this);
        // The cancel button is not kept in a field because only its click matters; its visibility
        // is never changed.
        view.findViewById(R.id.cancelButton).setOnClickListener(this);

        ColorIds.applyInsets(view);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be QuizActivity.
        headless = ((QuizActivity) getActivity()).headless;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on each resume makes the screen reflect the headless state when the user
        // returns to it.
        updateView();
    }

    @Override
    public final void onClick(View v) {
        // getActivity() is null once the fragment is detached, so late clicks are ignored.
        QuizActivity activity = (QuizActivity) getActivity();
        if (activity != null) {
            if (v.getId() == R.id.startButton) {
                activity.showNextStep();
            } else if (v.getId() == R.id.postponeButton) {
                // Postponing is reported as success, unlike cancel, so the caller can tell the two
                // apart.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (v.getId() == R.id.cancelButton) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    /**
     * When finished is false, only the progress bar and main layout visibilities change, and the
     * other widgets keep whatever the last call set.
     */
    public final void updateView() {
        if (headless.finished) {
            UserQuiz quiz = headless.quizState.quiz;
            if (quiz != null) {
                quizLayout.setVisibility(View.VISIBLE);
                PackedStringReader topicInfo = quiz.details;
                ArrayList questions = quiz.questions;

                // A null source falls back to the generic questionnaire label.
                String topicString = topicInfo.source;
                if (topicString != null) {
                    topicText.setText(topicString);
                } else {
                    topicText.setText(R.string.questionnaire);
                }
                // A quiz that is not existing is treated as new, and its question count is shown;
                // five questions display as "5".
                if (!quiz.existing) {
                    newQuizState.setVisibility(View.VISIBLE);
                    int questionsCount = questions.size();
                    if (questionsCount > 0) {
                        questionsNumberText.setText(Integer.toString(questionsCount));
                        questionsNumberLayout.setVisibility(View.VISIBLE);
                        postponableText.setText(R.string.no);
                        errorText.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                        postponeButton.setVisibility(View.GONE);
                    } else {
                        // non ci sono domande
                        errorText.setVisibility(View.VISIBLE);
                        // With zero questions only the error text remains, so neither start nor
                        // postpone is offered and the user can only cancel.
                        questionsNumberLayout.setVisibility(View.GONE);
                        startButton.setVisibility(View.GONE);
                        postponeButton.setVisibility(View.GONE);
                    }
                    resumedQuizState.setVisibility(View.GONE);
                    resumedCreationLayout.setVisibility(View.GONE);
                    resumedProgressLayout.setVisibility(View.GONE);
                } else {
                    // A resumed quiz shows its creation time and progress instead of the question
                    // count.
                    resumedQuizState.setVisibility(View.VISIBLE);
                    String creationDateString = DateTimeFormatUtil.formatDateTime(0, 2, quiz.timestamp);
                    resumedCreationText.setText(creationDateString);
                    resumedCreationLayout.setVisibility(View.VISIBLE);
                    // Progress is the current question index over the total; an index of 3 in a
                    // list of 10 displays as "3 / 10".
                    Integer progress = (Integer) quiz.currentQuestionIndex;
                    int count = questions.size();
                    String progressString = progress + " / " + count;
                    resumedProgressText.setText(progressString);
                    resumedProgressLayout.setVisibility(View.VISIBLE);
                    newQuizState.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                    postponeButton.setVisibility(View.GONE);
                    postponableText.setText(R.string.no);
                    newQuizState.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    questionsNumberLayout.setVisibility(View.GONE);
                }
                // The info block is shown for both new and resumed quizzes; the missing-quiz
                // branch below hides it.
                quizInfoLayout.setVisibility(View.VISIBLE);
            } else {
                // A finished load with no quiz leaves only the error text visible, with no start
                // or postpone button.
                errorText.setVisibility(View.VISIBLE);
                newQuizState.setVisibility(View.GONE);
                resumedQuizState.setVisibility(View.GONE);
                quizLayout.setVisibility(View.GONE);
                quizInfoLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                postponeButton.setVisibility(View.GONE);
            }
        }
        // These two lines run on every call, so the progress bar and the main layout are always
        // mutually exclusive.
        progressBar.setVisibility(headless.finished ? View.GONE : View.VISIBLE);
        mainLayout.setVisibility(headless.finished ? View.VISIBLE : View.GONE);
    }
}
