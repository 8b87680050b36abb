/*
 * Feeds a RecyclerView with changelog rows of three kinds: title, release and change. Each row's
 * view type is the ordinal of its item's type. onCreateViewHolder and onBindViewHolder turn that
 * number back into the enum with values(), then inflate or fill the matching layout and holder.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.DebugLog;
import unnamed.HeaderViewHolder;
import unnamed.TextViewHolder;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

public final class ChangeLogAdapter extends RecyclerView.Adapter {

  /**
   * Must be set before the adapter is attached, because getItemCount and the bind path dereference
   * it directly.
   */
  public ArrayList<ChangeLogModels$ChangeLogItem> items;

  static {
    DebugLog.makeLogTag("ComponentsAdapter");
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  @Override
  public final int getItemViewType(final int position) {
    // A RELEASE item yields RELEASE.ordinal(), and values()[that number] gives RELEASE back, so
    // both sides must use the same enum.
    return items.get(position).type.ordinal();
  }

  @Override
  public final void onBindViewHolder(final ViewHolder holder, final int position) {
    final ChangeLogModels$ChangeLogItem item = items.get(position);
    // Switches on the holder's view type rather than the item's type; the two agree because the
    // holder was created for this position's view type.
    switch (ChangeLogModels$ChangeLogItemType.values()[holder.getItemViewType()]) {
      case TITLE:
        // Title rows bind nothing, so they show whatever text their layout holds when inflated.
        break;
      case RELEASE:
        final HeaderViewHolder releaseViewHolder = (HeaderViewHolder) holder;
        releaseViewHolder.titleView.setText(item.version);
        releaseViewHolder.subtitleView.setText(item.releaseDate);
        break;
      case CHANGE:
        final TextViewHolder changeViewHolder = (TextViewHolder) holder;
        changeViewHolder.textView.setText(item.change);
        break;
    }
  }

  @Override
  public final ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    final View view;
    switch (ChangeLogModels$ChangeLogItemType.values()[viewType]) {
      case TITLE:
        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_changelog_title_row, parent, false);
        // The title holder's textView is left unassigned, which matches the empty TITLE case in
        // onBindViewHolder.
        return new TextViewHolder(view);
      case RELEASE:
        final HeaderViewHolder releaseViewHolder;
        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_changelog_release_row, parent, false);
        releaseViewHolder = new HeaderViewHolder(view);
        // The release holder reuses the header's title and subtitle views for the version and the
        // release date.
        releaseViewHolder.titleView = (TextView) view.findViewById(R.id.versionTV);
        releaseViewHolder.subtitleView = (TextView) view.findViewById(R.id.releaseDateTV);
        return releaseViewHolder;
      case CHANGE:
        final TextViewHolder changeViewHolder;
        view = ViewInflater.inflate(parent, R.layout.dialog_fragment_changelog_change_row, parent, false);
        changeViewHolder = new TextViewHolder(view);
        changeViewHolder.textView = (TextView) view.findViewById(R.id.contentTV);
        return changeViewHolder;
    }
    return null;
  }

}
