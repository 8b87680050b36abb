/*
 * Loads, off the main thread, the printers and the child articles of printFragment.articleId, and
 * turns them into the flat item list of a ResultHolder. The list holds a header, then one ARTICLE
 * item per child or a single NO_ARTICLES item, then PRINTERS and BUTTONS items. onPostExecute
 * hands the holder to printFragment and marks its pendingState EXECUTED. It then refreshes the
 * PrintChildrenFragment shown in the activity's container when that fragment is resumed.
 */
package it.mimedex.iriday;

import unnamed.BitmapLoader;
import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArticleImage;
import unnamed.ArticleRow;
import unnamed.PrintItemType;
import unnamed.PrintListItem;
import unnamed.ResultHolder;
import unnamed.TaskState;

/** Recupera i dati dal database. */
@SuppressWarnings("JavaDoc")
public final class PrintChildrenLoader extends AsyncTask<Void, Void, Void> {
  public final PrintActivity.PrintHeadlessFragment printFragment;
  public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
  
  /**
   * Locale.toString() gives forms like "it_IT", and this value is matched against
   * tArticleDescriptions.Locale. Through the LEFT JOIN, articles with no description in that
   * locale still come back, with a null Description.
   */
  public final String locale = Locale.getDefault().toString();
  public final ResultHolder resultHolder = new ResultHolder(1, false);
  
  
  // costruttori
  public PrintChildrenLoader(final PrintActivity.PrintHeadlessFragment printFragment) {
    super();
    this.printFragment = printFragment;
  }
  
  @Override
  public final Void doInBackground(final Void... params) {
    // stampanti
    resultHolder.printers = PrintActivity.PrintHeadlessFragment.loadPrinters(contentResolver);
    // figli
    final ArrayList<PrintListItem> items = (ArrayList<PrintListItem>) resultHolder.items;
    final int parentId = printFragment.articleId;
    final ArrayList<ArticleRow> rows = new ArrayList<>();
    
    // Each BOM child is reported under its model article: the _id, code and description come from
    // _mo, while the image comes from the child article itself. Results are sorted by model code,
    // then by description.
    final String query =
        "SELECT _mo._id, _mo.ArticleCode, _de.Description, _im.Path AS _imagePath, _im.StateId AS _imageStateId"
        + " FROM tBom _b"
        + " JOIN tArticles _ar ON _b.ChildArticleId = _ar._id"
        + " JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id"
        + " LEFT JOIN tArticleDescriptions _de ON _mo._id = _de._id"
            + " AND _de.Locale = '" + locale + "'"
        + " LEFT JOIN tImages _im ON _ar.ImageId = _im._id"
        + " WHERE _b.ParentArticleId = " + parentId
        + " ORDER BY _mo.ArticleCode, _de.Description";
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          final ArticleRow row = new ArticleRow();
          rows.add(row);
          row.id = cursor.getInt(cursor.getColumnIndex("_id"));
          row.articleCode = cursor.getString(cursor.getColumnIndex("ArticleCode"));
          row.description = cursor.getString(cursor.getColumnIndex("Description"));
          final ArticleImage image = new ArticleImage();
          row.image = image;
          // A missing image state reads as 0 rather than failing, and rows with no image path keep
          // a null bitmap.
          image.stateId = cursor.isNull(cursor.getColumnIndex("_imageStateId")) ? 0 : cursor.getInt(cursor.getColumnIndex("_imageStateId"));
          final String imagePath = cursor.getString(cursor.getColumnIndex("_imagePath"));
          if (imagePath != null) {
            image.bitmap = BitmapLoader.load(imagePath, R.dimen.print_children_fragment_image_side, R.dimen.print_children_fragment_image_side);
          } else {
            image.bitmap = null;
          }
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    
    items.add(new PrintListItem(PrintItemType.HEADER));
    if (rows.size() == 0) {
      items.add(new PrintListItem(PrintItemType.NO_ARTICLES));
    } else {
      for (final ArticleRow row : rows) {
        final PrintListItem newItem = new PrintListItem(PrintItemType.ARTICLE);
        newItem.row = row;
        items.add(newItem);
      }
    }
    items.add(new PrintListItem(PrintItemType.PRINTERS));
    // Taken after PRINTERS is added, so it is the index of the BUTTONS item. With two articles the
    // list is HEADER 0, ARTICLE 1 and 2, PRINTERS 3, and printersPosition is 4.
    resultHolder.printersPosition = items.size();
    items.add(new PrintListItem(PrintItemType.BUTTONS));
    // restituisco null
    return null;
  }

  @SuppressWarnings("ReturnOfNull")
  @Override
  public final void onPostExecute(final Void result) {
    // The result and the EXECUTED state are stored before any activity check, so a children
    // fragment resumed later can still find them.
    printFragment.childrenSelection.data = resultHolder;
    printFragment.pendingState = TaskState.EXECUTED;
    if (printFragment.getActivity() != null) {
      final PrintActivity activity = (PrintActivity) printFragment.getActivity();
      if (!activity.active) {
        return;
      }
      // aggiorno l'Ui
      final Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
      if (fragment != null && "PrintChildrenFragment".equals(fragment.getTag())) {
        final PrintChildrenFragment childrenFragment = (PrintChildrenFragment) fragment;
        if (childrenFragment.isResumed()) {
          // Only an EXECUTED result is consumed, and switching it to FINALIZED makes the adapter
          // refresh happen once per result. updateVisibility runs on every completion that finds
          // the fragment resumed.
          if (childrenFragment.printState.pendingState == TaskState.EXECUTED) {
            childrenFragment.printState.pendingState = TaskState.FINALIZED;
            childrenFragment.adapter.refreshItems();
          }
          childrenFragment.updateVisibility();
        }
      }
    }
  }
  
}
