/*
 * One RecyclerView adapter serving two lists, chosen by the constructor. Mode 0 shows
 * QuizResultItem rows read from a ControllerHolder's buttonStatus items. Mode 1 shows ItemHolder
 * rows read from a RootArticleResult's teamState. getItemViewType reports each row type's enum
 * ordinal. onCreateViewHolder maps that ordinal back through values() to pick a layout and holder
 * class. onBindViewHolder then casts the holder to the class matching the row's type, so the three
 * methods must agree on the enum order.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashSet;

public final class MultiRowAdapter extends RecyclerView.Adapter {

    // 0: quiz result rows, 1: team management rows
    public final int viewType;
    /**
     * Held as Object and cast on every call according to viewType, so counts and rows always
     * reflect the backing list's current contents.
     */
    public final Object source;

    /**
     * Quiz mode. The colors looked up here only live in locals; binding fetches its tint color
     * again.
     */
    public MultiRowAdapter(ControllerHolder quizFragment) {
        this.viewType = 0;
        int mTextColor = UiUtils.DEFAULT_INT;
        int mQuestionScoreColorIdle = ContextCompat.getColor(MyApplication.appContext, R.color.grigio_scuro);
        int mQuestionScoreColorIncorrect = ContextCompat.getColor(MyApplication.appContext, R.color.rosso);
        this.source = quizFragment;
    }

    @Override
    public final int getItemCount() {
        // Mode 0 counts quiz items; any other mode counts team rows.
        switch (this.viewType) {
            case 0:
                return ((ArrayList) ((ButtonStatus) ((ControllerHolder) this.source).buttonStatus).items).size();
            default:
                return ((TeamState) ((RootArticleResult) this.source).teamState).rows.size();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        switch (this.viewType) {
            case 0:
                // The ordinal becomes the viewType argument of onCreateViewHolder, which indexes
                // QuizRowType.values() with it.
                return ((QuizResultItem) ((ArrayList) ((ButtonStatus) ((ControllerHolder) this.source).buttonStatus).items).get(position)).type.ordinal();
            default:
                return ((ItemHolder) ((TeamState) ((RootArticleResult) this.source).teamState).rows.get(position)).type.ordinal();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = this.viewType;
        Object source = this.source;
        switch (viewType) {
            case 0:
                QuizResultItem item = (QuizResultItem) ((ArrayList) ((ButtonStatus) ((ControllerHolder) source).buttonStatus).items).get(position);
                switch (item.type) {
                    case QUESTION:
                        QuestionRowHolder questionViewHolder = (QuestionRowHolder) holder;
                        View questionImageContainer = questionViewHolder.imageContainer;
                        ImageView questionImageView = questionViewHolder.imageView;
                        // Image number 0 hides the container (8 is GONE). Otherwise it shows the
                        // bitmap, or a grey-tinted question-mark placeholder when none is loaded,
                        // writes the number and makes the container visible again, since a
                        // recycled holder may have been hidden earlier.
                        switch (((ArticleImage) item.question.image).number) {
                            case 0:
                                questionImageContainer.setVisibility(8);
                                break;
                            default:
                                Bitmap bitmap = ((ArticleImage) item.question.image).bitmap;
                                if (bitmap != null) {
                                    questionImageView.setImageBitmap(bitmap);
                                    // This clears a grey placeholder filter left over from an
                                    // earlier bind of this recycled view.
                                    questionImageView.clearColorFilter();
                                } else {
                                    questionImageView.setImageResource(R.drawable.ic_question_mark);
                                    int mQuestionScoreColorIdle = UiUtils.DEFAULT_INT;
                                    questionImageView.setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiaro), PorterDuff.Mode.SRC_ATOP);
                                }
                                ServerClock.showNumber(questionViewHolder.numberView, ((ArticleImage) item.question.image).number);
                                questionImageContainer.setVisibility(0);
                                break;
                        }
                        questionViewHolder.textView.setText((String) item.question.text);
                        break;
                    case ANSWER:
                        AnswerRowHolder answerViewHolder = (AnswerRowHolder) holder;
                        TextView answerButton = answerViewHolder.textView;
                        View extraAnswerButton = answerViewHolder.unselectedView;
                        answerButton.setText(item.answer.text);
                        // Exactly one of the selected and unselected views is visible, depending
                        // on whether the answer was chosen.
                        if (item.answer.selected) {
                            answerViewHolder.selectedView.setVisibility(0);
                            extraAnswerButton.setVisibility(8);
                        } else {
                            answerViewHolder.selectedView.setVisibility(8);
                            extraAnswerButton.setVisibility(0);
                        }
                        // The background reflects correctness on its own, so a wrong unselected
                        // answer still gets the wrong-answer background.
                        answerViewHolder.rowView.setBackgroundResource(item.answer.correct ? R.drawable.quiz_result_fragment_answer_correct_background : R.drawable.quiz_result_fragment_answer_wrong_background);
                        break;
                    // BOTTOM and HEADER rows bind no data.
                    default:
                        break;
                }
                return;
            default:
                ItemHolder fg = (ItemHolder) ((TeamState) ((RootArticleResult) source).teamState).rows.get(position);
                switch (fg.type) {
                    case SUB_HEADER:
                        SubHeaderHolder f = (SubHeaderHolder) holder;
                        f.textView.setText(fg.text);
                        break;
                    case MEMBER:
                        MemberHolder zf = (MemberHolder) holder;
                        // memberId is stored before the checked state, which is looked up in the
                        // listener's selectedMemberIds set.
                        zf.memberId = fg.member.id;
                        zf.bindChecked(((HashSet) zf.listener.selectedMemberIds).contains(zf.memberId));
                        zf.nameView.setText(UiUtils.joinNonEmpty((String) fg.member.firstName, (String) fg.member.lastName, false));
                        break;
                    case CANDIDATE:
                        TeamCandidateHolder yf = (TeamCandidateHolder) holder;
                        // The candidate's id goes into state and its enabled flag into added. The
                        // flag also enables or disables the row, the name and the add button
                        // together.
                        int i = fg.candidate.id;
                        boolean newAdded = fg.candidate.enabled;
                        yf.state = i;
                        TextView nameView = yf.nameView;
                        yf.added = newAdded;
                        yf.rowView.setEnabled(newAdded);
                        nameView.setEnabled(newAdded);
                        yf.addButton.setEnabled(newAdded);
                        // Added state comes from whether the listener's selectedCandidateIds set
                        // holds this id.
                        yf.bindAdded(((HashSet) yf.listener.selectedCandidateIds).contains(i));
                        nameView.setText(UiUtils.joinNonEmpty((String) fg.candidate.firstName, (String) fg.candidate.lastName, false));
                        break;
                    case NO_ITEMS:
                        NoItemsHolder nf = (NoItemsHolder) holder;
                        nf.textView.setText(fg.text);
                        break;
                    case MESSAGE:
                        MessageHolder mf = (MessageHolder) holder;
                        mf.textView.setText(fg.text);
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType2 is the adapter mode, while the viewType parameter is the row type ordinal from
        // getItemViewType.
        int viewType2 = this.viewType;
        RecyclerView.ViewHolder holder = null;
        switch (viewType2) {
            case 0:
                View view;
                QuizRowType[] values = QuizRowType.values();
                // An ordinal outside values() throws ArrayIndexOutOfBoundsException; a type with
                // no case leaves holder null.
                switch (values[viewType]) {
                    case QUESTION:
                        view = ViewInflater.inflate(parent, R.layout.fragment_quiz_result_row_question, parent, false);
                        holder = new QuestionRowHolder(view);
                        break;
                    case ANSWER:
                        view = ViewInflater.inflate(parent, R.layout.fragment_quiz_result_row_answer, parent, false);
                        holder = new AnswerRowHolder(view);
                        break;
                    case BOTTOM:
                        view = ViewInflater.inflate(parent, R.layout.fragment_quiz_result_row_bottom, parent, false);
                        // BOTTOM and HEADER both use MultiActionViewHolder with false, differing
                        // only in layout.
                        holder = new MultiActionViewHolder(view, false);
                        break;
                    case HEADER:
                        view = ViewInflater.inflate(parent, R.layout.fragment_quiz_result_row_header, parent, false);
                        holder = new MultiActionViewHolder(view, false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                // The result is passed to the member and candidate holders, which use it when they
                // are built.
                RootArticleResult result = (RootArticleResult) this.source;
                TeamRowType[] teamValues = TeamRowType.values();
                switch (teamValues[viewType]) {
                    case MESSAGE:
                        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_team_management_row_message, parent, false);
                        holder = new MessageHolder(view);
                        break;
                    case SUB_HEADER:
                        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_team_management_row_sub_header, parent, false);
                        holder = new SubHeaderHolder(view);
                        break;
                    case NO_ITEMS:
                        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_team_management_row_no_items, parent, false);
                        holder = new NoItemsHolder(view);
                        break;
                    case MEMBER:
                        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_team_management_row_member, parent, false);
                        holder = new MemberHolder(view, result);
                        break;
                    case CANDIDATE:
                        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_team_management_row_candidate, parent, false);
                        holder = new TeamCandidateHolder(view, result);
                        break;
                    default:
                        break;
                }
                break;
        }
        return holder;
    }

    /**
     * Team-management mode; unlike quiz mode it looks up no colors.
     */
    public MultiRowAdapter(RootArticleResult result) {
        this.viewType = 1;
        this.source = result;
    }
}
