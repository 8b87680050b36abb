package unnamed;

import java.util.ArrayList;

/** A quiz question with its image and answers, as QuestionLoader reads it. */
public final class QuizQuestion {
    public QuestionTypology typology;
    public String description;
    public QuestionImage image;
    public ArrayList<QuizAnswer> answers = new ArrayList<>();
}
