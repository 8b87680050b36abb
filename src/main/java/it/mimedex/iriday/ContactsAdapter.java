/*
 * Binds ContactItem rows into card views for a RecyclerView, each showing a state icon, a name and
 * an optional colour strip taken from the row's DeferredReport. The item's GroupingMode ordinal is
 * the view type, so onCreateViewHolder can set up the group-only views once per holder and
 * onBindViewHolder can read the mode back. The fields items, session, lavoriState and
 * clickListener are read while creating or binding rows and must be set before the list is shown.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.EntityType;
import unnamed.ContactItem;
import unnamed.ContactsViewHolder;
import unnamed.DeferredReport;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.GroupingMode;
import unnamed.MesMode;
import unnamed.ViewInflater;

public final class ContactsAdapter extends RecyclerView.Adapter {

	static {
		DebugLog.makeLogTag("ContactsAdapter");
	}
	
	//Fields
	public ItemCallback clickListener;

	public ArrayList items;
	public Activity activity;
	public LavoriActivity.LavoriState lavoriState;
	public Session session;
	
	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final int getItemViewType(int position) {
		// The ordinal is turned back into a mode with GroupingMode.values()[viewType], so this
		// works only while the item type is a GroupingMode.
		ContactItem contactItem = (ContactItem) items.get(position);
		return contactItem.type.ordinal();
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ContactsViewHolder ContactViewHolderT = (ContactsViewHolder) holder;
		int viewType = ContactViewHolderT.getItemViewType();
		// The holder's view type came from getItemViewType for this kind of row, so it names the
		// bound item's mode.
		GroupingMode groupType = GroupingMode.values() [viewType];
		ImageView stateIcon = ContactViewHolderT.stateIcon;
		View colorView = ContactViewHolderT.colorView;

		ContactItem contactItem = (ContactItem) items.get(position);
		DeferredReport report = contactItem.report;

		// icona activity
		if (session.source == MesMode.DEFERRED_REPORT_INSERT){
			stateIcon.setVisibility(View.GONE);
		} else {
			int icon = -1;
			if(contactItem.type == GroupingMode.ARTICLE_STAGE_GROUP){
				// article stage group rows are not handled by this adapter
				throw null;
			} else {
				DeferredReport lastReport = report;
				// Maps the report state to an icon: 0 to-do, 1 running (with a separate icon when
				// not started by the user), 2 paused, 3 stopped, 4 complete. Any other state
				// leaves icon at -1.
				switch (lastReport.state) {
					case 0:
						icon = R.drawable.ic_storia_todo;
						break;
					case 1:
						if (contactItem.type == GroupingMode.ARTICLE_STAGE_GROUP) {
							throw null;
						} else {
							if (lastReport.byUser) {
								icon = R.drawable.ic_storia_play;
							} else {
								icon = R.drawable.ic_state_play_not_by_user;
							}
						}

						break;
					case 2:
						icon = R.drawable.ic_storia_pause;
						break;
					case 3:
						icon = R.drawable.ic_storia_stop;
						break;
					case 4:
						icon = R.drawable.ic_storia_completa;
						break;
				}
			}
			stateIcon.setImageResource(icon);
		}

		// nome contact
		String name = "";
		// Group rows get an empty name, and normal rows take the report's name.
		switch (groupType) {
			case NORMAL:
				name = report.name;
				break;
			case ARTICLE_STAGE_GROUP:
				name = "";
				break;
		}
		ContactViewHolderT.nameText.setText(name);
		
		//colorView
		if (lavoriState.hasContactColors
				&& session.settings.getViewParams(EntityType.CONTACTS).hasContactColorField) {
			// The strip needs both the screen state and the contacts view settings to allow
			// contact colours. A null colour falls back to the empty-colour drawable, so a
			// recycled view never keeps the previous row's colour.
			Integer color = report.color;
			if(color != null){
				colorView.setBackgroundColor(color);
			} else {
				colorView.setBackgroundResource(R.drawable.lavori_cardview_contact_color_empty);
			}
			colorView.setVisibility(View.VISIBLE);
		} else {
			colorView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		GroupingMode orderGroupType;
		orderGroupType = GroupingMode.values() [viewType];
		
		//Inflate the layout, initialize the View Holder
		View v = ViewInflater.inflate(parent, R.layout.fragment_lavori_contacts_row_cardview,
				parent, false);
		ContactsViewHolder holder = new ContactsViewHolder(v);
		holder.stateIcon = (ImageView) v.findViewById(R.id.statoIV);
		holder.nameText = (TextView) v.findViewById(R.id.nameTV);
		holder.colorView = v.findViewById(R.id.colorView);

		CardViewCustom rowView = (CardViewCustom) v.findViewById(R.id.rowView);
		// The holder itself handles clicks on the card.
		rowView.setOnClickListener(holder);
		// The listener is copied into each holder when it is created, so replacing clickListener
		// later does not reach holders that already exist.
		holder.clickListener = clickListener;

		// Setting this once at creation is enough because RecyclerView reuses a holder only for
		// rows of the same view type.
		if(orderGroupType == GroupingMode.ARTICLE_STAGE_GROUP) {
			v.findViewById(R.id.articleStageGroupTopView).setVisibility(View.VISIBLE);
			v.findViewById(R.id.secondaryFieldTV).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.articleStageGroupTopView).setVisibility(View.GONE);
			v.findViewById(R.id.secondaryFieldTV).setVisibility(View.GONE);
		}
		return holder;
	}
}
