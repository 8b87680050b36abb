/*
 * Runs search-suggestion queries for a suggestions adapter through Android's Filter, which calls
 * performFiltering on a background thread and publishResults on the UI thread. A query runs only
 * while the adapter's anchor view and its window are both visible. A query that throws is logged
 * and treated as no results, and a new non-null cursor then replaces the adapter's current one.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class SuggestionsFilter extends Filter {
   public final SuggestionsAdapter adapter;

   public SuggestionsFilter(SuggestionsAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final CharSequence convertResultToString(Object result) {
      return this.adapter.convertToString((Cursor)result);
   }

   @Override
   public final FilterResults performFiltering(CharSequence constraint) {
      SuggestionsAdapterImpl suggestionsAdapter = (SuggestionsAdapterImpl)this.adapter;
      View anchorView = suggestionsAdapter.anchorView;
      String query;
      if (constraint == null) {
         query = "";
      } else {
         query = constraint.toString();
      }

      Cursor cursor;
      // 0 is View.VISIBLE; if either the anchor view or its window is hidden, the query is
      // skipped.
      if (anchorView.getVisibility() == 0 && anchorView.getWindowVisibility() == 0) {
         try {
            cursor = suggestionsAdapter.runQuery(suggestionsAdapter.searchable, query);
            if (cursor != null) {
               // Runs the query here, on the filtering thread
               cursor.getCount();
            }
         } catch (RuntimeException e) {
            Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
            cursor = null;
         }
      } else {
         cursor = null;
      }

      // Without a cursor the results still exist, with count 0 and null values.
      FilterResults results = new FilterResults();
      if (cursor != null) {
         results.count = cursor.getCount();
         results.values = cursor;
         return results;
      } else {
         results.count = 0;
         results.values = null;
         return results;
      }
   }

   @Override
   public final void publishResults(CharSequence constraint, FilterResults results) {
      SuggestionsAdapter adapter = this.adapter;
      Cursor currentCursor = adapter.cursor;
      Object values = results.values;
      // Null values keep the current cursor, and the same cursor is never set a second time.
      if (values != null && values != currentCursor) {
         adapter.changeCursor((Cursor)values);
      }

   }
}
