/*
 * Holds the views of one stage card and routes its taps. onClick branches on the tapped view's id
 * to start the stage supervised or not, open the action menu, open a group or insert a deferred
 * report, show a hint, open a quiz or open job details, while onLongClick on the image launches
 * the camera for the article. Each handler finds the StageListItem at the current adapter position
 * through the adapter reached from the listener fields, so clickListener and longClickListener
 * must be set; neither handler acts on a row that has no position.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.ArticleStagesAdapter;
import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.GenericMessageDialogFragment;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.Session;
import it.mimedex.iriday.StageListener;
import it.mimedex.iriday.mes.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;

public final class ViewHolderRow extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageView imageIcon;
    public View rootView;
    public ImageView quizIcon;
    public ImageView detailsIcon;
    public TableRow noteRow;
    public TextView noteText;
    public TableRow quantityRow;
    public TextView orderText;
    public TextView quantityText;
    public TableRow dateRow;
    public TextView dateLabel;
    public TextView dateText;
    public LinearLayout detailsContainer;
    public TextView titleText;
    public TextView subtitleText;
    public View rowSeparator;
    public ProductionOrderBinder statusHelper;
    public View menuButton;
    public View playButton;
    public View stopButton;
    public ArticleInfoBinder stateHelper;
    public View cardFooter;
    public TextView warningText;
    public TextView timeText;
    public ImageView playSupervisedIcon;
    public ImageView playNotSupervisedIcon;
    public ImageView menuIcon;
    public CardViewCustom card;
    public View warningLayout;
    /**
     * Reached in onClick only to get the ArticleStagesAdapter, which supplies the items, activity,
     * session and state.
     */
    public StageListener clickListener;
    /**
     * Its target must be the ArticleStagesAdapter, which onLongClick casts it to.
     */
    public ItemCallback longClickListener;
    public LinearLayout badgeContainer;
    public View badgeView;
    /** The article whose image the card shows (the image cache key); null for group rows. */
    public Integer selectedPosition;
    public View operatorLayout;
    public ShadowIconTint playTag;
    public ShadowIconTint playNotSupervisedTag;
    public MenuButtonState menuTag;
    public View aboveProductionOrderDivider;

    @Override
    public final void onClick(final View view) {
        // A row with no adapter position is ignored, since items.get(-1) would throw.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        StageListener clickListener = this.clickListener;
        int id = view.getId();
        if (id == R.id.playSupervisedIV) {
            int position = getAdapterPosition();
            // The tag holds the reasons that block this action; when it has any, a dialog lists
            // them instead of starting the stage.
            ActionButtonState tag = (ActionButtonState) view.getTag();
            StageListener listener = (StageListener) clickListener;
            boolean blocked = tag.hasEntries();
            ArticleStagesAdapter adapter = listener.adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                ArrayList items = adapter.items;
                LavoriActivity.LavoriState state = adapter.activityState;
                StageListItem item = (StageListItem) items.get(position);
                // Both play branches build the same ArticleInfo except for the fifth argument,
                // true here and false for playNotSupervisedIV. The machine id comes from the
                // active stage state, and the last argument is true only when the article data
                // came from the MACHINE_BOUND path.
                activity.startStartTask(new ArticleInfo(new GroupKey(item), item.stage, true, ((StageState) state.stageSelection.activeState).machineId, true,
                        activity.getUserId().intValue(), state.session.settings.enableActualActivityCustomId,
                        state.articleData == NavigationPath.MACHINE_BOUND));
                return;
            }
            GenericMessageDialogFragment.showMessage(activity, activity.getString(R.string.machine_detail_action_blocked_title),
                    ActionBlockReason.buildMessage(activity, tag.entries));
            return;
        }
        if (id == R.id.playNotSupervisedIV) {
            int position = getAdapterPosition();
            ActionButtonState tag = (ActionButtonState) view.getTag();
            StageListener listener = (StageListener) clickListener;
            boolean blocked = tag.hasEntries();
            ArticleStagesAdapter adapter = listener.adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                ArrayList items = adapter.items;
                LavoriActivity.LavoriState state = adapter.activityState;
                StageListItem item = (StageListItem) items.get(position);
                activity.startStartTask(new ArticleInfo(new GroupKey(item), item.stage, true, ((StageState) state.stageSelection.activeState).machineId, false,
                        activity.getUserId().intValue(), state.session.settings.enableActualActivityCustomId,
                        state.articleData == NavigationPath.MACHINE_BOUND));
                return;
            }
            GenericMessageDialogFragment.showMessage(activity, activity.getString(R.string.machine_detail_action_blocked_title),
                    ActionBlockReason.buildMessage(activity, tag.entries));
            return;
        }
        if (id == R.id.menuIV) {
            int position = getAdapterPosition();
            // MenuButtonState is assigned to an ActionButtonState variable, so it must be a
            // subtype, and hasEntries and entries come from there.
            ActionButtonState tag = (MenuButtonState) view.getTag();
            StageListener listener = (StageListener) clickListener;
            boolean blocked = tag.hasEntries();
            ArticleStagesAdapter adapter = listener.adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                StageListItem item = (StageListItem) adapter.items.get(position);
                LavoriActivity.LavoriState state = adapter.activityState;
                HashSet options = new HashSet<>();
                // The start option is hidden while the machine has a current stage.
                if (state.stageSelection.currentStage != null) {
                    options.add(MenuOption.HIDE_START_ACTIVITY);
                }
                // The options set is empty unless the machine has a current stage.
                activity.showSelection(new GroupKey(item), options);
                return;
            }
            String title = activity.getString(R.string.machine_detail_action_blocked_title);
            // Only the reasons that concern the menu are reported
            AbstractCollection reasons = new HashSet<>(tag.entries);
            // retainAll works on a copy, so tag.entries itself stays unchanged.
            reasons.retainAll(MenuButtonState.menuBlockers);
            GenericMessageDialogFragment.showMessage(activity, title, ActionBlockReason.buildMessage(activity, reasons));
            return;
        }
        if (id == R.id.rowView) {
            int position = getAdapterPosition();
            StageListener listener = (StageListener) clickListener;
            ArticleStagesAdapter adapter = listener.adapter;
            ArrayList items = adapter.items;
            Session session = adapter.session;
            StageListItem item = (StageListItem) items.get(position);
            // In deferred-report insert mode each NORMAL, GROUPED or GROUP row inserts a report.
            // Otherwise only GROUP rows act, opening the next fragment with the stage's sequence
            // as both ids, and NORMAL or GROUPED rows do nothing.
            switch (item.type) {
                case NORMAL:
                case GROUPED:
                    if (session.source == MesMode.DEFERRED_REPORT_INSERT) {
                        listener.insertDeferredReport(item);
                        return;
                    }
                    break;
                case GROUP:
                    {
                        if (session.source == MesMode.DEFERRED_REPORT_INSERT) {
                            listener.insertDeferredReport(item);
                            return;
                        }
                        LavoriActivity activity = adapter.activity;
                        int stageId = item.stage.sequence;
                        activity.showNextFragment(item, adapter.screenType, stageId, stageId);
                        return;
                    }
                default:
                    break;
            }
        } else {
            // A short tap on the image only shows a hint; the camera opens from the long click in
            // onLongClick.
            if (id == R.id.imageIV) {
                ((StageListener) clickListener).adapter.session.loginInfo.showLongClickHint();
                return;
            }
            if (id == R.id.quizIV) {
                int position = getAdapterPosition();
                ArticleStagesAdapter adapter = ((StageListener) clickListener).adapter;
                // The stage's position is the key into machineStages; when no quiz id is stored
                // for it, the tap does nothing.
                int quizKey = ((StageListItem) adapter.items.get(position)).stage.position;
                Integer quizId = (Integer) adapter.activityState.machineStages.get(quizKey);
                if (quizId != null) {
                    adapter.activity.openQuizActivity(quizId, quizKey);
                    return;
                }
            } else if (id == R.id.detailsLayout) {
                int position = getAdapterPosition();
                ArticleStagesAdapter adapter = ((StageListener) clickListener).adapter;
                // Job details are looked up by the stage's sequence, the same value a group row
                // passes as its stage id.
                adapter.activity.openJobDetails(((StageListItem) adapter.items.get(position)).stage.sequence);
            }
        }
    }

    @Override
    public final boolean onLongClick(final View view) {
        // Returning true consumes the long click so the hint from onClick doesn't also fire; other
        // views, and rows with no position, return false.
        if (view.getId() == R.id.imageIV && getAdapterPosition() != RecyclerView.NO_POSITION) {
            ItemCallback longClickListener = this.longClickListener;
            int position = getAdapterPosition();
            ArticleStagesAdapter adapter = (ArticleStagesAdapter) longClickListener.target;
            StageDetails article = ((StageListItem) adapter.items.get(position)).stage.stageInfo;
            // The camera gets both the article id and the model article id from the row's
            // stageInfo.
            adapter.session.loginInfo.launchCamera(adapter.activity, article.articleId, article.modelArticleId);
            return true;
        }
        return false;
    }

    public ViewHolderRow(View itemView) {
        super(itemView);
    }
}
