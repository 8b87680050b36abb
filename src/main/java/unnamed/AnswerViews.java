package unnamed;

import android.view.View;

/** The views of one answer row of QuizQuestionFragment. */
public final class AnswerViews {
    public View root;
    public View checkedIcon;
    public View uncheckedIcon;

    public void setChecked(boolean checked) {
        checkedIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
        uncheckedIcon.setVisibility(checked ? View.GONE : View.VISIBLE);
    }
}
