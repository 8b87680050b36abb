package unnamed;

public final class UserQuizQuestion {
    public String label;
    public int count;
    /** tUserQuizQuestions row of a user quiz */
    public String syncKey;
    public int questionId;
}
