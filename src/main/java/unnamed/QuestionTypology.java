package unnamed;

/** tQuizQuestions.QuizQuestionTypologyId: one answer or several. */
public enum QuestionTypology {
    SINGLE_ANSWER(1),
    MULTIPLE_ANSWERS(2);

    public final int id;

    QuestionTypology(int id) {
        this.id = id;
    }

    /** Unknown ids are read as multiple answers (no answer is unselected by another). */
    public static QuestionTypology get(int id) {
        return id == SINGLE_ANSWER.id ? SINGLE_ANSWER : MULTIPLE_ANSWERS;
    }
}
