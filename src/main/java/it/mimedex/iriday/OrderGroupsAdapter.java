/*
 * Shows every OrderGroupRow in groups with the same card layout, using the row's GroupingMode
 * ordinal as its view type. onCreateViewHolder uses that type to show or hide the article-stage
 * top view and secondary field once per holder. onBindViewHolder then sets the status icon from
 * the group's status code, unless the host session is in deferred report insert mode, and the code
 * label, which only NORMAL rows get. Clicks on the card go to the view holder, which also receives
 * modelHolder as its callbacks.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.CallbackHolder;
import unnamed.GroupingMode;
import unnamed.DebugLog;
import unnamed.OrderGroupInfo;
import unnamed.OrderGroupRow;
import unnamed.OrderGroupViewHolder;
import unnamed.MesMode;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

public final class OrderGroupsAdapter extends RecyclerView.Adapter {
  /** The host session.*/
  public Session host;
  /** The activity that shows content.*/
  public Activity activity;
  /**
   * Passed to each new view holder as its callbacks at creation time, so replacing it later
   * affects only holders created afterwards.
   */
  public CallbackHolder modelHolder;
  
  public ArrayList<OrderGroupRow> groups;
  
  static {
    DebugLog.makeLogTag("OrdGroupAdapter");
  }
  
  @Override public int getItemViewType(int position) {
    final OrderGroupRow row = groups.get(position);
    return row.kind.ordinal();
  }//getItemViewType
  
  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Maps the ordinal from getItemViewType back to GroupingMode. Layout visibility is set only
    // here, so a holder keeps the layout of its view type whenever it is reused.
    final GroupingMode type = GroupingMode.values()[viewType];
    final View rowView =
      ViewInflater.inflate(parent, R.layout.fragment_lavori_order_groups_row_cardview, parent, false);
    final CallbackHolder holder = modelHolder;
    final OrderGroupViewHolder viewHolder =
      new OrderGroupViewHolder(rowView);
    viewHolder.statusImage = (ImageView)rowView.findViewById(R.id.statoIV);
    viewHolder.codeView = (TextView)rowView.findViewById(R.id.codeTV);
    ((CardViewCustom)rowView.findViewById(R.id.rowView)).setOnClickListener(viewHolder); 
    viewHolder.callbacks = holder;
    switch (type) {
      case ARTICLE_STAGE_GROUP: {
        ((LinearLayout)rowView.findViewById(R.id.articleStageGroupTopView)).setVisibility(View.VISIBLE);
        ((TextView)rowView.findViewById(R.id.secondaryFieldTV)).setVisibility(View.VISIBLE);
        break;
      }//block
      default: {
        rowView.findViewById(R.id.articleStageGroupTopView).setVisibility(View.GONE);
        rowView.findViewById(R.id.secondaryFieldTV).setVisibility(View.GONE);
        break;
      }//default
    }//switch
    return viewHolder;
  }//onCreateViewHolder
  
  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    final OrderGroupViewHolder rowHolder = (OrderGroupViewHolder)holder;
    final GroupingMode type = GroupingMode.values()[rowHolder.getItemViewType()];
    final ImageView statusView = rowHolder.statusImage;
    
    
    final OrderGroupRow row =
      groups.get(position);
    
    final OrderGroupInfo ident = row.info;
    
    //Status icon.
    if (host.source == MesMode.DEFERRED_REPORT_INSERT) {
      statusView.setVisibility(View.GONE);
    } else {
      if (row.kind == GroupingMode.ARTICLE_STAGE_GROUP) {
        throw new NullPointerException();
      } else {
        final int icon;
        
        // Status codes 0 to 4 each select an icon; for code 1 the active flag picks between two
        // play icons.
        switch (ident.statusCode) {
          case 0: {
            icon = R.drawable.ic_storia_todo;
            break;
          }//block
          case 1: {
            if (row.kind == GroupingMode.ARTICLE_STAGE_GROUP) {
              throw new NullPointerException();
            } else {
              icon =
                ident.active? R.drawable.ic_storia_play:
                  R.drawable.ic_state_play_not_by_user;
            }//if
            break;
          }//block
          case 2: {
            icon = R.drawable.ic_storia_pause;
            break;
          }//block
          case 3: {
            icon = R.drawable.ic_storia_stop;
            break;
          }//block
          case 4: {
            icon = R.drawable.ic_storia_completa;
            break;
          }//block
          default: {
            icon = -1;
          }//default
        }//switch
        statusView.setImageResource(icon);
      }//if
    }//if
    
    //Label.
    final String code;
    // Only NORMAL rows show the label; every other mode sets an empty text, so a reused holder
    // does not keep an earlier label.
    switch (type) {
      case NORMAL:
        code = (String)ident.label;
        break;
      default:
        code = "";
    }//switch
    rowHolder.codeView.setText(code);
    
  }//onBindViewHolder
  
  @Override public int getItemCount() {
    return groups.size();
  }//getItemCount
  
}//OrderGroupsAdapter
