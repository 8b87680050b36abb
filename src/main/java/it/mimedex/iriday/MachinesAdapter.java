/*
 * RecyclerView adapter that draws one card per MachineRecord in machines. onCreateViewHolder
 * inflates the card, caches its views in a MachineRowHolder, sets the three section titles, stores
 * callbacks in the holder and makes the holder the click listener for the card, action icon and
 * right button. onBindViewHolder derives the action icon and the enabled states from
 * machine.availability, then fills the ongoing, paused and not-owned sections through
 * populateLayout. settings, machines and callbacks must be assigned before the RecyclerView asks
 * for items, because getItemCount, binding and creation all dereference them.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Arrays;

import it.mimedex.iriday.ActualActivityItem;
import unnamed.EntityType;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.MachineRecord;
import unnamed.MachineRowHolder;
import unnamed.ActivityEntry;
import unnamed.StageRowType;
import unnamed.ActivityList;
import android.widget.Space;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

public final class MachinesAdapter extends RecyclerView.Adapter
{
	static { DebugLog.makeLogTag("MachinesAdpt"); }


	public Session settings;
	public ArrayList<MachineRecord> machines;
	public LavoriActivity activity;
	public ItemCallback callbacks;
	
	
	@Override
	public int getItemCount()
	{
		return machines.size();
	}


	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// The cast holds because onCreateViewHolder creates only MachineRowHolder instances.
		MachineRowHolder viewHolder = (MachineRowHolder)holder;
		
		MachineRecord machine = machines.get(position);
		
		TextView titleView = viewHolder.titleText;
		View firstRow = viewHolder.firstRow;
		View actionView = viewHolder.actionIcon;
		String title = machine.code;
		// otherActivities fills the fourth, not-owned section; pausedActivities fills the third.
		ActivityList activities = machine.otherActivities, pausedActivities = machine.pausedActivities;
		
		// Set title
		titleView.setText(title);
		
		// Set subtitle
		viewHolder.subtitleText.setText(machine.description);
		
		// Set action button icon
		ActivityList ongoingActivity = null;
		// Both flags start enabled and the drawable starts at -1. An availability value matched by
		// no case keeps these defaults.
		boolean actionEnabled = true, rowButtonEnabled = true;
		int actionDrawable = -1;
		switch (machine.availability)
		{
			// Only the two ONGOING states set ongoingActivity, so the second, ongoing section is
			// filled only for them.
			case ONGOING_SUPERVISED:
				ongoingActivity = machine.ongoingSupervised;
				actionDrawable = R.drawable.lavori_button_play;
				break;
			
			case ONGOING_NOT_SUPERVISED:
				ongoingActivity = machine.ongoingNotSupervised;
				actionDrawable = R.drawable.lavori_button_join;
				break;
			
			case PAUSED_ACTIVITIES:
				// isRunning chooses between the play icon and the pause icon.
				actionDrawable = !machine.isRunning ? R.drawable.lavori_button_paused_activities_play : R.drawable.lavori_button_pause;
				break;
		
			case UNAVAILABLE:
				actionDrawable = R.drawable.lavori_button_machine_unavailable;
				
				// Lock row button
				rowButtonEnabled = false;
				break;
				
			case INCOMPATIBLE:
				actionDrawable = !machine.isRunning ? R.drawable.lavori_button_play_not_startable : R.drawable.lavori_button_pause_not_startable;
				
				// Lock all actions
				actionEnabled = rowButtonEnabled = false;
				break;
				
			case COMPATIBLE:
				actionDrawable = !machine.isRunning ? R.drawable.lavori_button_play_not_startable : R.drawable.lavori_button_pause_not_startable;
				
				// Lock action but not row button
				actionEnabled = false;
				break;

			case PAIRED_TO_OTHER_MACHINE:
				actionDrawable = R.drawable.lavori_button_machine_paired_to_other_machine;
				
				// Lock all actions
				actionEnabled = rowButtonEnabled = false;
				break;

			case PAIRED_TO_OTHER_USER:
				actionDrawable = R.drawable.lavori_button_machine_paired_to_other_user;
				
				// Lock all actions
				actionEnabled = rowButtonEnabled = false;
				break;
		}
		
		// Impose global locking conditions
		if (settings.settings.deferredInsert)
		{ actionEnabled = false; }

		// deferredInsert overrides every per-state choice, so even a playable state gets a
		// disabled action icon. The row button is not affected.
		actionView.setEnabled(actionEnabled);
		
		// The row button is enabled on the card separately from the action icon. COMPATIBLE, for
		// example, keeps the row usable while the icon is locked.
		viewHolder.cardView.setButtonEnabled(rowButtonEnabled);
		
		actionView.setBackgroundResource(actionDrawable);
		
		// Make the badge visible if there is anything to show
		if (ongoingActivity != null && !ongoingActivity.isEmpty() || !pausedActivities.isEmpty() || !activities.isEmpty())
		{
			// Populate second row
			populateLayout(viewHolder.secondRow, ongoingActivity, true, machine.hasOwnDummyActivity, viewHolder);
			
			// Populate third row
			populateLayout(viewHolder.thirdRow, pausedActivities, false, false, null);
			
			// Populate fourth row
			populateLayout(viewHolder.fourthRow, activities, true, false, null);
			
			// Reached when the ongoing list has items or either other list does. && binds before
			// ||, so only ongoingActivity is null-checked, and pausedActivities and activities
			// must be non-null. Each section hides itself when empty. Only the second row receives
			// the holder and hasOwnDummyActivity, so only ongoing rows can show a clickable
			// change-user icon.
			firstRow.setVisibility(View.VISIBLE);
			return;
		}
		
		// Hide the badge if there is nothing to show
		firstRow.setVisibility(View.GONE);
	}

	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = ViewInflater.inflate(parent, R.layout.fragment_lavori_machine_nav_row_cardview, parent, false);
		ItemCallback listener = callbacks;
		MachineRowHolder viewHolder = new MachineRowHolder(itemView);
		
		// rowView is both cached as cardView for setButtonEnabled and registered below as a click
		// target.
		CardViewCustom cardView = (CardViewCustom)itemView.findViewById(R.id.rowView);
		viewHolder.cardView = cardView;
		
		ImageView actionIV = (ImageView)itemView.findViewById(R.id.actionIV);
		viewHolder.actionIcon = actionIV;
		
		TextView titleTV = (TextView)itemView.findViewById(R.id.machineCodeTV);
		viewHolder.titleText = titleTV;
		
		TextView subtitleTV = (TextView)itemView.findViewById(R.id.machineDescTV);
		viewHolder.subtitleText = subtitleTV;
		
		LinearLayout firstRow = (LinearLayout)itemView.findViewById(R.id.activitiesLL);
		viewHolder.firstRow = firstRow;
		
		LinearLayout secondRow = (LinearLayout)itemView.findViewById(R.id.activitiesOngoingLL);
		viewHolder.secondRow = secondRow;
		
		// Set the title of the ongoing activities section
		{
			// Each section layout has its titleTV as child 0. populateLayout relies on that,
			// keeping the first child when it clears the section.
			TextView titleView = (TextView)secondRow.findViewById(R.id.titleTV);
			titleView.setText(R.string.lavori_cardview_activities_ongoing);
		}
		
		LinearLayout thirdRow = (LinearLayout)itemView.findViewById(R.id.activitiesPausedLL);
		viewHolder.thirdRow = thirdRow;
		
		// Set the title of the paused activities section
		{
			TextView titleView = (TextView)thirdRow.findViewById(R.id.titleTV);
			titleView.setText(R.string.lavori_cardview_activities_paused);
		}
		
		LinearLayout fourthRow = (LinearLayout)itemView.findViewById(R.id.activitiesNotOwnedLL);
		viewHolder.fourthRow = fourthRow;
		
		// Set the title of the not owned activities section
		{
			TextView titleView = (TextView)fourthRow.findViewById(R.id.titleTV);
			titleView.setText(R.string.lavori_cardview_activities_not_owned);
		}
		
		// The callbacks object is captured when the holder is created, so a later reassignment of
		// callbacks does not reach existing holders.
		viewHolder.binding = listener;
		// All three click targets share the holder as their listener.
		itemView.findViewById(R.id.rowView).setOnClickListener(viewHolder);
		
		actionIV.setOnClickListener(viewHolder);
		
		itemView.findViewById(R.id.rightButtonIV).setOnClickListener(viewHolder);
		
		return viewHolder;
	}

	
	/**
	 * Fills one section. It removes everything after the title, then adds the NORMAL block
	 * (activities.first) and the GROUP block (activities.second), each with a header. Every item
	 * gets a divider before it. A null or empty list only hides the layout and leaves its old
	 * children in place. viewHolder may be null unless isChangeUserImageVisible is true.
	 */
	public void populateLayout(LinearLayout layout, ActivityList activities, boolean isSupervisionImageVisible, boolean isChangeUserImageVisible, MachineRowHolder viewHolder)
	{
		Session settings = this.settings;
		
		if (activities == null || activities.isEmpty())
		{ layout.setVisibility(View.GONE); return; }
		
		// Empty the container, keeping the title
		layout.removeViews(1, layout.getChildCount() - 1);
		
		LayoutInflater inflater = LayoutInflater.from(layout.getContext());
		boolean istFirstItem = true;
		// NORMAL is processed before GROUP, which fixes the block order. istFirstItem turns false
		// only when NORMAL had items, so the spacer appears only between two non-empty blocks.
		for (StageRowType level: new ArrayList<StageRowType>(Arrays.asList(StageRowType.NORMAL, StageRowType.GROUP)))
		{
			ArrayList<ActivityEntry> items = new ArrayList<ActivityEntry>();
			switch (level)
			{
				case GROUP:
					items.addAll(activities.second);
					
					// Add header
					if (!items.isEmpty())
					{
						// Add a spacer after the activities
						if (!istFirstItem)
						{
							int dipHeight = 15;
							Context context = layout.getContext();
							// Converts 15dp to pixels, rounded to nearest. At density 2.0 this is
							// 30.0+0.5, giving 30 px; at density 1.5 it is 22.5+0.5, giving 23 px.
							int height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipHeight, context.getResources().getDisplayMetrics()) + 0.5);
							// The width is 0 because the spacer only adds vertical space between
							// the blocks.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height);
							View divider = new Space(context, null, 0);
							if (divider.getVisibility() == View.VISIBLE)
							{ divider.setVisibility(View.INVISIBLE); }
							divider.setLayoutParams(params);
							layout.addView(divider);
						}

						layout.addView(inflater.inflate(R.layout.fragment_lavori_machine_nav_header_groups_row, layout, false));
					}
					break;

				case NORMAL:
				default:
					items.addAll(activities.first);
					
					// Add header
					if (!items.isEmpty())
					{
						layout.addView(inflater.inflate(R.layout.fragment_lavori_machine_nav_header_activities_row, layout, false));
						
						istFirstItem = false;
					}
					break;
			}

			for (int i = 0; i < items.size(); i++)
			{
				ActivityEntry item = items.get(i);

				// Add divider
				{
					// Because a divider precedes each item, the first item is also separated from
					// its header.
					layout.addView(inflater.inflate(R.layout.fragment_lavori_machine_nav_activity_divider, layout, false));
				}
				
				View row;
				switch (level)
				{
					case GROUP:
						// Map the activity fields to the page objects
						row = inflater.inflate(R.layout.fragment_lavori_machine_nav_group_row, layout, false);

						TextView groupCode = (TextView)row.findViewById(R.id.groupCodeTV);
						groupCode.setText(item.groupCode);
						break;

					case NORMAL:
					default:
						// Map the activity fields to the page objects
						row = inflater.inflate(R.layout.fragment_lavori_machine_nav_activity_row, layout, false);

						TextView productionOrder = (TextView)row.findViewById(R.id.productionOrderTV);
						productionOrder.setText(item.productionOrderCode);

						TextView article = (TextView)row.findViewById(R.id.articleTV);
						article.setText(item.articleCode);
						
						TextView orderModelCode = (TextView)row.findViewById(R.id.productionOrderModelCodeTV);
						// The model order code is shown in parentheses only when the view params
						// enable the field, the code is non-empty and it differs from
						// productionOrderCode. For example, model "PO1" on order "PO1" stays
						// hidden.
						if (settings.settings.getViewParams(EntityType.ARTICLE_STAGES).hasCreatedByCodeField && !TextUtils.isEmpty(item.productionOrderModelArticleCode) && !item.productionOrderModelArticleCode.equals(item.productionOrderCode))
						{
							orderModelCode.setText("(" + item.productionOrderModelArticleCode + ")");
							orderModelCode.setVisibility(View.VISIBLE);
						}
						else
						{ orderModelCode.setVisibility(View.GONE); }
						
						TextView articleModelCode = (TextView)row.findViewById(R.id.articleModelCodeTV);
						// Same rule for the article: shown only when enabled, non-empty and
						// different from articleCode.
						if (settings.settings.getViewParams(EntityType.ARTICLE_STAGES).hasArticleCreatedByCodeField && !TextUtils.isEmpty(item.modelArticleCode) && !item.modelArticleCode.equals(item.articleCode))
						{
							articleModelCode.setText("(" + item.modelArticleCode + ")");
							articleModelCode.setVisibility(View.VISIBLE);
						}
						else
						{ articleModelCode.setVisibility(View.GONE); }
						break;
				}

				// Looked up after the switch, so both the group row layout and the activity row
				// layout must contain articleStageTV.
				TextView articleStage = (TextView)row.findViewById(R.id.articleStageTV);
				articleStage.setText(item.articleStageCode);

				if (isSupervisionImageVisible)
				{
					ImageView supervisionIcon = (ImageView)row.findViewById(R.id.supervisedIV);
					// When isSupervisionImageVisible is false, as for the paused section, the icon
					// keeps whatever the layout defines.
					supervisionIcon.setImageResource(item.isSupervised ? R.drawable.ic_machine_nav_supervised : R.drawable.ic_machine_nav_not_supervised);
				}
				
				if (isChangeUserImageVisible)
				{
					// Only the ongoing section passes true here, and only when
					// machine.hasOwnDummyActivity is set. That call also supplies the non-null
					// holder used as listener.
					ImageView changeUserIV = (ImageView)row.findViewById(R.id.changeUser);
					if (item.isDummyUser)
					{
						changeUserIV.setVisibility(View.VISIBLE);
						// The tag carries item.getDetails() to whoever handles the click on this
						// icon.
						changeUserIV.setTag(item.getDetails());
						changeUserIV.setOnClickListener(viewHolder);
					}
					else
					{ changeUserIV.setVisibility(View.INVISIBLE); }
				}

				layout.addView(row);
			}
		}
		
		layout.setVisibility(View.VISIBLE);
	}
}
