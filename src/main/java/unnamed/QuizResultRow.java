package unnamed;

/** One row of the quiz result list (QuizResultLoader): a question with its image, or one of its answers. */
public final class QuizResultRow {
    public final QuizResultRowType type;
    public String questionText;
    public QuestionImage image;
    public String answerText;
    public boolean correct;
    public boolean selected;

    public QuizResultRow(QuizResultRowType type) {
        this.type = type;
    }
}
