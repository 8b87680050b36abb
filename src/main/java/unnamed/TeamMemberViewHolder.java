/*
 * Holds one team member row. It finds the remove icon and the name label and sends clicks on the
 * whole row to a MenuClickListener built with this holder, the callback and 1. setRemoved switches
 * the icon background and the name color between the removed and member styles.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public final class TeamMemberViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both colors are resolved once, when the class initializes, from MyApplication.appContext, so
     * that context must already be set before this class is first used.
     */
    public static final int REMOVED_TEXT_COLOR;
    public static final int MEMBER_TEXT_COLOR;

    static {
        // Read only for its class-initialization side effect
        int defaultValue = TeamManagementConstants.DEFAULT_VALUE;
        REMOVED_TEXT_COLOR = ContextCompat.getColor(MyApplication.appContext, R.color.team_management_dialog_operator_text_member_removed);
        MEMBER_TEXT_COLOR = ContextCompat.getColor(MyApplication.appContext, R.color.team_management_dialog_operator_text_member);
    }

    public final ImageView removeIcon;
    public final TextView nameLabel;
    public final RootArticleResult callback;

    public int position;

    public TeamMemberViewHolder(View view, RootArticleResult callback) {
        super(view);
        this.callback = callback;

        removeIcon = (ImageView) view.findViewById(R.id.removeIV);
        nameLabel = (TextView) view.findViewById(R.id.nameTV);

        view.setOnClickListener(new MenuClickListener(this, callback, 1));

    }

    public final void setRemoved(boolean removed){
        // Sceglie lo sfondo
        int backgroundressId = removed ?
                R.drawable.team_management_member_removed_selector : R.drawable.team_management_member_not_removed_selector;
        removeIcon.setBackgroundResource(backgroundressId);

        // Sceglie il colore del testo
        int textColor = removed ? REMOVED_TEXT_COLOR : MEMBER_TEXT_COLOR;
        nameLabel.setTextColor(textColor);

        // Sceglie il font style
        TextView textView = nameLabel;
        // Style 0 is Typeface.NORMAL, so the name is set to normal style in both the removed and
        // the member case.
        textView.setTypeface(Typeface.create(textView.getTypeface(), 0));
    }

}
