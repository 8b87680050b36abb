package unnamed;

import java.util.ArrayList;

/** The rows QuizResultLoader builds; hasResults is false when every question was answered correctly. */
public final class QuizResultData {
    public final ArrayList<QuizResultRow> items = new ArrayList<>();
    public boolean hasResults;
}
