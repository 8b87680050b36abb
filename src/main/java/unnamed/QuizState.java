package unnamed;

import it.mimedex.iriday.Session;

/** What the quiz screen's headless fragment holds: the operator's session and the user quiz QuizLoadTask found or created. */
public final class QuizState {
    public Session session;
    /** null when no quiz could be found or created */
    public UserQuiz quiz;
}
