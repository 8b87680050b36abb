package unnamed;

import java.util.ArrayList;

/** A quiz given to a user (tUserQuizzes row) with its questions (tUserQuizQuestions), as QuizLoadTask reads or creates it. */
public final class UserQuiz {
    public String syncKey;
    public long timestamp;
    /** read from the database (a resumed quiz), not just created */
    public boolean existing;
    /** position = number of questions, source = quiz description */
    public PackedStringReader details = new PackedStringReader();
    public final ArrayList<UserQuizQuestion> questions = new ArrayList<>();
    /** index in questions of the question to answer next */
    public Integer currentQuestionIndex;
}
