package unnamed;

public final class UserQuizQuestion {
    public String label;
    public int count;
}
