/*
 * Binds one candidate row in the team management list, made of an add icon and a name. The three
 * text colors are read once from resources when the class loads, so MyApplication.appContext must
 * already be set by then. A tap on the row goes to a MenuClickListener built with this holder, the
 * listener and 0.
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

public final class TeamCandidateHolder extends RecyclerView.ViewHolder
{
	public final TeamCandidateListener listener;
	public final ImageView addIconView;
	public final TextView nameView;

	public int state;
	public boolean added;

	public final static int colorAdded, colorNeutral, colorDisabled;
	static
	{
		int defaultInt = UiUtils.DEFAULT_INT;
		colorAdded = ContextCompat.getColor(MyApplication.appContext,
				R.color.team_management_dialog_operator_text_candidate_added);
		colorNeutral = ContextCompat.getColor(MyApplication.appContext,
				R.color.team_management_dialog_operator_text_neutral);
		colorDisabled = ContextCompat.getColor(MyApplication.appContext,
				R.color.team_management_dialog_operator_text_disabled);
	}

	public TeamCandidateHolder(View root, TeamCandidateListener listener)
	{
		super(root);
		this.listener = listener;
		this.addIconView = root.findViewById(R.id.addIV);
		this.nameView = root.findViewById(R.id.nameTV);
		root.setOnClickListener(
				new MenuClickListener(this, listener, 0));
	}

	public final void bindAdded(boolean added)
	{
		int icon = added ? R.drawable.team_management_candidate_added_selector
				: R.drawable.team_management_candidate_not_added_selector;
		addIconView.setBackgroundResource(icon);
		// The color depends on the field and on the parameter together: a false field gives the
		// disabled color whatever is passed, and a true field gives the added or neutral color by
		// the parameter. The icon uses only the parameter, and this method never sets the field.
		int color = this.added ? 
				added ? colorAdded : colorNeutral 
				: colorDisabled;
		nameView.setTextColor(color);
		// Rebuilds the current typeface with NORMAL style, dropping any bold or italic it had.
		nameView.setTypeface(Typeface.create(nameView.getTypeface(), Typeface.NORMAL));

	}
}
