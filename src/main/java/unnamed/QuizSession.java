package unnamed;

import java.util.HashSet;

/** The question being answered: its user-quiz-question row, the loaded question and the answers chosen so far. */
public final class QuizSession {
    public int questionId;
    public String syncKey;
    public HashSet<Integer> selectedAnswers = new HashSet<>();
    /** set by QuestionLoader; null while loading */
    public QuizQuestion question;
}
