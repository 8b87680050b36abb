/*
 * Shows the owner's order groups as card rows in a RecyclerView, one row for each entry of the
 * shared orderGroups list. getItemViewType returns the ordinal of the item's OrderGroupType, but
 * onCreateViewHolder reads that number through OrderGroupViewType and onBindViewHolder reads it
 * through OrderGroupType again, so the two enums must keep matching ordinals. Binding sets a state
 * icon unless the session is in deferred report insert mode, and sets a label only for NORMAL
 * rows.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.GroupInfo;
import unnamed.MesMode;
import unnamed.OrderGroupType;
import unnamed.OrderGroupItem;
import unnamed.OrderGroupViewHolder;
import unnamed.PreferenceChangeListener;
import unnamed.OrderGroupViewType;
import unnamed.DebugLog;

public final class OrderGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    static
      {
        DebugLog.makeLogTag("OrdGroupAdapter");
      }


    public final Activity activity;

    public final ArrayList<OrderGroupItem> groups;

    public final UserSession reportState;

    public final PreferenceChangeListener clickHandler;


    public OrderGroupAdapter(Activity activity, LavoriActivity.LavoriState dettagliState)
      {
        super();
        this.activity = activity;
        // The list reference is shared with the owner state, so changes made there appear here
        // once the adapter is notified.
        this.groups = dettagliState.orderGroups;
        this.reportState = dettagliState.reportState;
        this.clickHandler = new PreferenceChangeListener(this);
      }


    @Override
    public int getItemViewType(int position)
      {
        OrderGroupType type = this.groups.get(position).kind;
        return type.ordinal();
      }


    @Override
    public int getItemCount()
      {
        return this.groups.size();
      }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
        @Opt OrderGroupViewType rowType = OrderGroupViewType.values()[viewType];
        // Every view type inflates the same card layout; the type only changes how
        // OrderGroupViewHolder is set up.
        View view = ViewInflater.inflate(parent, R.layout.fragment_lavori_order_groups_row_cardview, parent, false);
        return new OrderGroupViewHolder(view, rowType, this.clickHandler);
      }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
        @Opt OrderGroupType rowType = OrderGroupType.values()[holder.getItemViewType()];
        @Opt OrderGroupViewHolder concreteHolder = (OrderGroupViewHolder) holder;
        @Opt ImageView stateIcon = concreteHolder.stateIcon;

        @Opt OrderGroupItem item = groups.get(position);
        @Opt GroupInfo ng = item.group;

        // In deferred report insert mode the icon is hidden and left unset; otherwise status 0 to
        // 4 picks the to-do, play, pause, stop or complete icon.
        if(this.reportState.sessionContext == MesMode.DEFERRED_REPORT_INSERT)
            stateIcon.setVisibility(View.GONE);
        else
          {
            @Opt int imageId = -1;

            if(item.kind == OrderGroupType.ARTICLE_STAGE_GROUP)
                throw new NullPointerException();
            // Icona secondo lo stato del gruppo
            switch(ng.status)
              {
                case 0:
                    imageId = R.drawable.ic_storia_todo;
                    break;
                case 1:
                    if(item.kind == OrderGroupType.ARTICLE_STAGE_GROUP)
                        throw new NullPointerException();
                    // Status 1 uses the playing flag to tell a group being played apart from one
                    // that is running but not by the user.
                    imageId = ng.playing ? R.drawable.ic_storia_play : R.drawable.ic_state_play_not_by_user;
                    break;
                case 2:
                    imageId = R.drawable.ic_storia_pause;
                    break;
                case 3:
                    imageId = R.drawable.ic_storia_stop;
                    break;
                case 4:
                    imageId = R.drawable.ic_storia_completa;
                    break;
              }

            stateIcon.setImageResource(imageId);
          }

        // Only the NORMAL view type shows the group label; every other type clears the text, which
        // also removes text left behind by a recycled holder.
        @Opt String label = "";

        switch(rowType)
          {
            case NORMAL:
                label = ng.label;
                break;
            default:
                label = "";
                break;
          }

        concreteHolder.label.setText(label);
      }
  }
