/*
 * Shows the quiz result list. onActivityCreated starts a QuizResultLoader for the user quiz named
 * in the arguments. The adapter reads the public data field: while data is null it reports zero
 * items. Each QuizResultRow is drawn with one of four layouts, chosen by its row type's ordinal.
 * The close button and the bottom row's OK button both end in close(), which finishes the
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.LavoriUtils;
import it.mimedex.iriday.QuizResultLoader;
import it.mimedex.iriday.mes.R;

/**
 * Last step of the quiz: lists the questions answered wrongly with their answers (correct ones on a
 * green background, chosen ones checked). Argument "userQuizSyncKey" names the user quiz.
 */
public final class QuizResultFragment extends Fragment {
    public QuizResultData data;
    public RecyclerView recyclerView;
    public View progressBar;
    public View emptyView;
    /**
     * An anonymous adapter over data.items. It uses plain holders and looks views up by id on each
     * bind, so it keeps no per-holder state.
     */
    public final RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return data == null ? 0 : data.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row type's ordinal. onCreateViewHolder maps it back with
            // QuizResultRowType.values(), so both sides rely on the same enum order.
            return data.items.get(position).type.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout;
            switch (QuizResultRowType.values()[viewType]) {
                case QUESTION: layout = R.layout.fragment_quiz_result_row_question; break;
                case ANSWER: layout = R.layout.fragment_quiz_result_row_answer; break;
                case BOTTOM: layout = R.layout.fragment_quiz_result_row_bottom; break;
                // HEADER, and any other value, falls to the header layout.
                default: layout = R.layout.fragment_quiz_result_row_header; break;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // Only the bottom layout has an OK button, and it closes the screen just as the close
            // button does.
            if (layout == R.layout.fragment_quiz_result_row_bottom) {
                view.findViewById(R.id.okButton).setOnClickListener(v -> close());
            }
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough:
            // binding works on itemView.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuizResultRow row = data.items.get(position);
            View view = holder.itemView;
            // Header and bottom rows get nothing on bind. Their layouts are static apart from the
            // OK button's listener set at creation.
            if (row.type == QuizResultRowType.QUESTION) {
                ((TextView) view.findViewById(R.id.textTV)).setText(row.questionText);
                ImageView imageView = view.findViewById(R.id.imageIV);
                View imageContainer = view.findViewById(R.id.imageLayout);
                // A state id of 0 hides the whole image area. Any other id shows either the bitmap
                // or, when none was decoded, a grey-tinted question mark, together with the state
                // icon.
                if (row.image.stateId == 0) {
                    imageContainer.setVisibility(View.GONE);
                } else {
                    if (row.image.bitmap != null) {
                        imageView.setImageBitmap(row.image.bitmap);
                        // Holders are recycled, so the grey tint left over from a row without a
                        // bitmap must be cleared here.
                        imageView.clearColorFilter();
                    } else {
                        imageView.setImageResource(R.drawable.ic_question_mark);
                        imageView.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.grigio_chiaro), PorterDuff.Mode.SRC_ATOP);
                    }
                    LavoriUtils.setArticleImageStatus((ImageView) view.findViewById(R.id.imageStateIV), row.image.stateId);
                    // Visibility is set in both branches because a recycled holder may come from a
                    // row with the other state.
                    imageContainer.setVisibility(View.VISIBLE);
                }
            } else if (row.type == QuizResultRowType.ANSWER) {
                ((TextView) view.findViewById(R.id.textTV)).setText(row.answerText);
                // Exactly one of the two check icons is visible, according to whether the user
                // chose this answer.
                view.findViewById(R.id.checkedIV).setVisibility(row.selected ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.uncheckedIV).setVisibility(row.selected ? View.GONE : View.VISIBLE);
                // The background depends only on correct, not on selected. For example, a chosen
                // wrong answer shows a check on the wrong-answer background.
                view.setBackgroundResource(row.correct ? R.drawable.quiz_result_fragment_answer_correct_background : R.drawable.quiz_result_fragment_answer_wrong_background);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_quiz_result, container, false);
        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setAdapter(adapter);
        progressBar = root.findViewById(R.id.progressBar);
        emptyView = root.findViewById(R.id.emptyView);
        root.findViewById(R.id.closeButton).setOnClickListener(v -> close());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be set and must hold the key. Without arguments this line throws a
        // NullPointerException.
        new QuizResultLoader(this, getArguments().getString("userQuizSyncKey")).execute();
    }

    /** The quiz is over: the screen closes with RESULT_OK. */
    void close() {
        // getActivity() is null once the fragment is detached, and then close does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
