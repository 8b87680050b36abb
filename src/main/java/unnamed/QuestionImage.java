package unnamed;

import android.graphics.Bitmap;

/** Image of a quiz question: document state (0 = none) and the decoded bitmap, if any. */
public final class QuestionImage {
    public int stateId;
    public Bitmap bitmap;
}
