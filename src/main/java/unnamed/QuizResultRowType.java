package unnamed;

/** Row kinds of the quiz result list: a header, each wrongly answered question, its answers, and the closing row. */
public enum QuizResultRowType {
    HEADER, QUESTION, ANSWER, BOTTOM
}
