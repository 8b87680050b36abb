package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.ArticleStagesAdapter;
import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.Session;
import it.mimedex.iriday.StageListener;
import it.mimedex.iriday.mes.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Routes clicks inside a stage row by view id. clickListener must be a StageListener.
 */
public final class ViewHolderRow extends ItemHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageView mainImage;
    public View imageContainer;
    public ImageView leadingIcon;
    public ImageView trailingIcon;
    public TableRow infoRow;
    public TextView infoText;
    public TableRow quantityRow;
    public TextView quantityLabel;
    public TextView quantityText;
    public TableRow dateRow;
    public TextView dateLabel;
    public TextView dateText;
    public LinearLayout detailsLayout;
    public TextView detailsTitle;
    public TextView detailsText;
    public View dividerView;
    public StatusIndicator statusIndicator;
    public View actionsLayout;
    public View playLayout;
    public View menuLayout;
    public ProgressIndicator progressIndicator;
    public View footerView;
    public TextView footerTitle;
    public TextView footerText;
    public ImageView playSupervisedIcon;
    public ImageView playNotSupervisedIcon;
    public ImageView menuIcon;
    public CardViewCustom card;
    public View selectionOverlay;
    public RowClickListener clickListener;
    public RowLongClickListener longClickListener;
    public LinearLayout badgeContainer;
    public View badgeView;
    public Integer boundPosition;
    public View contentView;
    public PlayActionState supervisedPlayState;
    public PlayActionState notSupervisedPlayState;
    public MenuActionState menuState;
    public View headerView;

    @Override
    public final void onClick(final View view) {
        RowClickListener clickListener = this.clickListener;
        int id = view.getId();
        // When the action is blocked, the tag's reasons are shown instead of starting the stage.
        if (id == R.id.playSupervisedIV) {
            int position = currentPosition();
            PlayActionState tag = (PlayActionState) view.getTag();
            StageListener listener = (StageListener) clickListener;
            boolean blocked = tag.isBlocked();
            ArticleStagesAdapter adapter = listener.adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                ArrayList items = adapter.items;
                LavoriActivity.LavoriState state = adapter.state;
                // The row is looked up by its position at click time, not at bind time.
                StageItem item = (StageItem) items.get(position);
                // The fifth argument is true here and false in the unsupervised branch; everything
                // else is the same. The last argument is true only for MACHINE_BOUND binding.
                activity.requestStart(new StartRequest(new StageRef(item), item.stage, true, Integer.valueOf(state.selection.id), true,
                        activity.getCurrentOperatorId().intValue(), state.workspace.options.defaultMode,
                        state.bindingMode == BindingMode.MACHINE_BOUND));
                return;
            }
            Dialogs.showMessage(activity, activity.getString(R.string.machine_detail_action_blocked_title),
                    BlockMessages.buildMessage(activity, tag.reasons));
            return;
        }
        if (id == R.id.playNotSupervisedIV) {
            int position = currentPosition();
            PlayActionState tag = (PlayActionState) view.getTag();
            StageListener listener = (StageListener) clickListener;
            boolean blocked = tag.isBlocked();
            ArticleStagesAdapter adapter = listener.adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                ArrayList items = adapter.items;
                LavoriActivity.LavoriState state = adapter.state;
                StageItem item = (StageItem) items.get(position);
                activity.requestStart(new StartRequest(new StageRef(item), item.stage, true, Integer.valueOf(state.selection.id), false,
                        activity.getCurrentOperatorId().intValue(), state.workspace.options.defaultMode,
                        state.bindingMode == BindingMode.MACHINE_BOUND));
                return;
            }
            Dialogs.showMessage(activity, activity.getString(R.string.machine_detail_action_blocked_title),
                    BlockMessages.buildMessage(activity, tag.reasons));
            return;
        }
        if (id == R.id.menuIV) {
            int position = currentPosition();
            ActionState tag = (MenuActionState) view.getTag();
            StageListener listener = (StageListener) clickListener;
            boolean blocked = tag.isBlocked();
            ArticleStagesAdapter adapter = listener.adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                StageItem item = (StageItem) adapter.items.get(position);
                LavoriActivity.LavoriState state = adapter.state;
                // The selected machine must be present in state.machines.
                MachineInfo machine = (MachineInfo) state.machines.get(state.selection.id);
                HashSet options = new HashSet<>();
                // The start option is hidden while the machine has active or queued items.
                if (!machine.activeItems.isEmpty() || !machine.queuedItems.isEmpty()) {
                    options.add(MenuOption.HIDE_START_ACTIVITY);
                }
                activity.showStageMenu(new StageRef(item), options);
                return;
            }
            String title = activity.getString(R.string.machine_detail_action_blocked_title);
            // Only the reasons that concern the menu are reported
            AbstractCollection reasons = new HashSet<>(tag.reasons);
            // Filtering a copy leaves tag.reasons unchanged for later clicks.
            reasons.retainAll(MenuActionState.MENU_REASONS);
            Dialogs.showMessage(activity, title, BlockMessages.buildMessage(activity, reasons));
            return;
        }
        // In deferred report insert mode, NORMAL, GROUPED and GROUP rows all insert a report.
        // Otherwise only GROUP rows react, by opening the group.
        if (id == R.id.rowView) {
            int position = currentPosition();
            StageListener listener = (StageListener) clickListener;
            ArticleStagesAdapter adapter = listener.adapter;
            ArrayList items = adapter.items;
            Session session = adapter.session;
            StageItem item = (StageItem) items.get(position);
            switch (item.rowType) {
                case NORMAL:
                case GROUPED:
                    if (session.mode == MesMode.DEFERRED_REPORT_INSERT) {
                        listener.insertDeferredReport(item);
                        return;
                    }
                    break;
                case GROUP:
                    {
                        if (session.mode == MesMode.DEFERRED_REPORT_INSERT) {
                            listener.insertDeferredReport(item);
                            return;
                        }
                        LavoriActivity activity = adapter.activity;
                        StageRowType rowType = item.rowType;
                        GroupingContext grouping = adapter.grouping;
                        int stageId = item.stage.id;
                        activity.openGroup(rowType, grouping, stageId, stageId);
                        return;
                    }
                default:
                    break;
            }
        } else {
            if (id == R.id.imageIV) {
                ((StageListener) clickListener).adapter.session.imageViewer.onImageClick();
                return;
            }
            if (id == R.id.quizIV) {
                int position = currentPosition();
                ArticleStagesAdapter adapter = ((StageListener) clickListener).adapter;
                int quizKey = ((StageItem) adapter.items.get(position)).stage.quizKey;
                // When no quiz id is mapped to the stage's quizKey, the click does nothing.
                Integer quizId = (Integer) adapter.state.quizzes.get(quizKey);
                if (quizId != null) {
                    adapter.activity.openQuiz(quizId, quizKey);
                    return;
                }
            } else if (id == R.id.detailsLayout) {
                int position = currentPosition();
                ArticleStagesAdapter adapter = ((StageListener) clickListener).adapter;
                adapter.activity.showStageDetails(((StageItem) adapter.items.get(position)).stage.id);
            }
        }
    }

    @Override
    public final boolean onLongClick(final View view) {
        // Returns true only for the image view, which consumes the long press; other views fall
        // through to normal handling.
        if (view.getId() == R.id.imageIV) {
            RowLongClickListener longClickListener = this.longClickListener;
            int position = currentPosition();
            // longClickListener.target must be the ArticleStagesAdapter.
            ArticleStagesAdapter adapter = (ArticleStagesAdapter) longClickListener.target;
            ImageRef image = ((StageItem) adapter.items.get(position)).stage.image;
            adapter.session.imageViewer.showImage(adapter.activity, image.path, image.caption);
            return true;
        }
        return false;
    }

    public ViewHolderRow(View itemView) {
        super(itemView);
    }
}
