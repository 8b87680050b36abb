package unnamed;

/** One answer a quiz question offers. */
public final class QuizAnswer {
    public int id;
    public String description;
}
