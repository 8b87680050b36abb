/*
 * Lists the team dialog's rows from TeamModel.data and records taps as pending changes in the
 * model's removedIds and addedIds. A tap on a member toggles its removal, and a tap on a free
 * candidate toggles its addition. Either change is refused once the active count would pass
 * maxUsers, and the counter then flashes. After an accepted tap the row rebinds, and the dialog
 * refreshes its confirm button and counter. TeamConfirmClickListener later saves the two sets.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

/**
 * Rows of the team dialog. Tapping a member marks it for removal (again: keeps it), tapping a free
 * candidate marks it to be added (not beyond the stage's user limit); the dialog's confirm button and counter follow.
 */
public final class TeamMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Until model and its data are set the list is empty; getItemCount returns 0.
     */
    public TeamModel model;

    public TeamMembersAdapter(byte kind) {
    }

    private TeamRow row(int position) {
        // A position is used directly as an index into data.rows, so the rows must not change
        // while they are shown.
        return model.data.rows.get(position);
    }

    @Override
    public int getItemCount() {
        return model == null || model.data == null ? 0 : model.data.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return row(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // The ordinal is turned back into the enum; MESSAGE rows fall through to the message
        // layout.
        switch (TeamRowType.values()[viewType]) {
            case MEMBER: layout = R.layout.dialog_fragment_team_management_row_member; break;
            case CANDIDATE: layout = R.layout.dialog_fragment_team_management_row_candidate; break;
            case SUB_HEADER: layout = R.layout.dialog_fragment_team_management_row_sub_header; break;
            case NO_ITEMS: layout = R.layout.dialog_fragment_team_management_row_no_items; break;
            default: layout = R.layout.dialog_fragment_team_management_row_message; break;
        }
        View v = ViewInflater.inflate(parent, layout, parent, false);
        RowHolder h = new RowHolder(v);
        h.nameView = (TextView) v.findViewById(R.id.nameTV);
        // Member rows look up removeIV and all other rows addIV; text layouts return null, so only
        // member and candidate rows become tappable.
        h.iconView = (ImageView) v.findViewById(viewType == TeamRowType.MEMBER.ordinal() ? R.id.removeIV : R.id.addIV);
        // The position is read when the click happens, because the row may have moved since it was
        // created.
        if (h.iconView != null) v.setOnClickListener(view -> toggle(h.getBindingAdapterPosition()));
        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder h = (RowHolder) holder;
        TeamRow r = row(position);
        switch (r.type) {
            case MEMBER: {
                // A member is drawn as removed while its user id is in removedIds.
                boolean removed = model.removedIds.contains(r.member.userId);
                h.nameView.setText(r.member.getName());
                h.iconView.setBackgroundResource(removed ? R.drawable.team_management_member_removed_selector : R.drawable.team_management_member_not_removed_selector);
                h.nameView.setTextColor(color(removed ? R.color.team_management_dialog_operator_text_member_removed : R.color.team_management_dialog_operator_text_member));
                break;
            }
            case CANDIDATE: {
                boolean added = model.addedIds.contains(r.candidate.userId);
                h.nameView.setText(r.candidate.getName());
                h.iconView.setBackgroundResource(added ? R.drawable.team_management_candidate_added_selector : R.drawable.team_management_candidate_not_added_selector);
                // A candidate who is not free always gets the disabled colour, whether or not it
                // has been added.
                h.nameView.setTextColor(color(!r.candidate.isFree ? R.color.team_management_dialog_operator_text_disabled
                        : added ? R.color.team_management_dialog_operator_text_candidate_added : R.color.team_management_dialog_operator_text_neutral));
                break;
            }
            default:
                // Message, header and no-items rows show only their text.
                h.nameView.setText(r.message);
        }
    }

    private static int color(int res) {
        return ContextCompat.getColor(MyApplication.appContext, res);
    }

    private void toggle(int position) {
        // A click that arrives after the row has been unbound is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        TeamRow r = row(position);
        if (r.type == TeamRowType.MEMBER) {
            // At the stage's user limit a removed member cannot be kept again, nor a candidate added.
            if (model.removedIds.contains(r.member.userId) && limitReached()) return;
            // Keeping a member again only lowers the count back down, so it needs no limit check
            // in that direction.
            flip(model.removedIds, r.member.userId);
        } else if (r.type == TeamRowType.CANDIDATE && r.candidate.isFree) {
            // Only adding is limited; dropping a pending addition always goes through.
            if (!model.addedIds.contains(r.candidate.userId) && limitReached()) return;
            flip(model.addedIds, r.candidate.userId);
        } else {
            return;
        }
        // Only the tapped row rebinds, but activeCount has changed, so the dialog's button and
        // counter are refreshed too.
        notifyItemChanged(position);
        if (model.dialog != null) {
            model.dialog.updateConfirmButton();
            model.dialog.updateActiveUsersCount();
        }
    }

    /** True at the limit, when the active users counter flashes (normal, alert, normal in 300 ms). */
    private boolean limitReached() {
        // A null maxUsers means no limit. For example, with maxUsers 3, three active users, one
        // removed and one added, activeCount is 3 - 1 + 1 = 3, so keeping the removed member is
        // refused.
        if (model.maxUsers == null || model.activeCount() < model.maxUsers) return false;
        if (model.dialog != null) {
            int normal = color(R.color.team_management_dialog_active_users_normal_background);
            ObjectAnimator flash = ObjectAnimator.ofInt(model.dialog.activeUsersLayout, "backgroundColor", normal, color(R.color.team_management_dialog_active_users_alert_background), normal);
            flash.setDuration(300);
            flash.setEvaluator(new ArgbEvaluator());
            flash.setInterpolator(new AccelerateDecelerateInterpolator());
            flash.start();
        }
        return true;
    }

    private static void flip(HashSet<Integer> ids, int id) {
        // remove returns false when the id is absent, and only then is it added, so each call
        // flips membership.
        if (!ids.remove(id)) ids.add(id);
    }

    /** Holder of every team row: the name or message, and the member / candidate icon. */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        /**
         * Null for text rows, whose layouts have no add or remove icon.
         */
        public ImageView iconView;

        public RowHolder(View itemView) {
            super(itemView);
        }
    }
}
