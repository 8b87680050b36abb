/*
 * Loads in the background the data for the print screen's children list: the printers, and the
 * child articles of fragment.articleId from the bill of materials with model code, localized
 * description and a thumbnail. result.rows is built in a fixed order: a header, either one row per
 * child or one NO_ARTICLES row, a PRINTERS row and a BUTTONS row. onPostExecute, on the main
 * thread, hands the result to the headless fragment and marks it EXECUTED. It refreshes
 * PrintChildrenFragment only when that is the visible, resumed fragment.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ChildArticle;
import unnamed.PrintChildrenRow;
import unnamed.UiArea;
import unnamed.LoadState;
import unnamed.ArticleImage;
import unnamed.PrintChildrenData;
import unnamed.BitmapLoader;

/** Task di caricamento degli articoli figli e delle stampanti.
 *
 */
public final class PrintChildrenLoadTask extends AsyncTask<Void, Void, Void> {
	
	public final PrintActivity.PrintHeadlessFragment fragment;
	public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
	/**
	 * Default locale text such as "it_IT", matched against tArticleDescriptions.Locale.
	 */
	public final String locale = Locale.getDefault().toString();
	
	public final PrintChildrenData result = new PrintChildrenData();
	
	public PrintChildrenLoadTask(PrintActivity.PrintHeadlessFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public Void doInBackground(Void... params) {
		
		result.printers = PrintActivity.PrintHeadlessFragment.loadPrinters(contentResolver);

		// CHILDREN.
		ArrayList<PrintChildrenRow> childrenSection = (ArrayList<PrintChildrenRow>)result.rows;
		int articleId = fragment.articleId;
		ArrayList<ChildArticle> children = new ArrayList<ChildArticle>();
		
		// Code and description come from the child's model article, while the image comes from the
		// child article itself. The left joins keep children with no description in this locale or
		// no image, giving nulls there.
		String sql = "SELECT _mo._id, _mo.ArticleCode, _de.Description, _im.Path AS _imagePath, _im.StateId AS _imageStateId FROM tBom _b " +
				"JOIN tArticles _ar ON _b.ChildArticleId = _ar._id " +
				"JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id " +
				"LEFT JOIN tArticleDescriptions _de ON _mo._id = _de._id AND _de.Locale = '"+locale+"' " +
				"LEFT JOIN tImages _im ON _ar.ImageId = _im._id " +
				"WHERE _b.ParentArticleId = "+articleId+" " +
				"ORDER BY _mo.ArticleCode, _de.Description";
		Cursor cursor = null;
		try {
			// A null cursor leaves the children list empty, which leads to the NO_ARTICLES row
			// below.
			cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
					null, sql, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					
					ChildArticle child = new ChildArticle();
					child.image = new ArticleImage();
					children.add(child);
					child.id = cursor.getInt(cursor.getColumnIndex("_id"));
					child.code = cursor.getString(cursor.getColumnIndex("ArticleCode"));
					child.description = cursor.getString(cursor.getColumnIndex("Description"));
					ArticleImage imageDetails = new ArticleImage();
					child.image = imageDetails;
					// A missing image state becomes 0.
					imageDetails.stateId = (!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) ?
							cursor.getInt(cursor.getColumnIndex("_imageStateId")) : 0;
					String path = cursor.getString(cursor.getColumnIndex("_imagePath"));
					// A bitmap is loaded only when there is an image path, sized by the
					// print_children_fragment_image_side dimension on both sides.
					if (path != null) {
						imageDetails.bitmap = BitmapLoader.load(path,
								R.dimen.print_children_fragment_image_side,
								R.dimen.print_children_fragment_image_side);
					}
					else imageDetails.bitmap = null;
				}
			}
				
		} finally {
			// The finally block closes the cursor even if reading a row throws.
			if (cursor != null) cursor.close();
		}
		
		childrenSection.add(new PrintChildrenRow(UiArea.HEADER));
		if (children.size() == 0) {
			childrenSection.add(new PrintChildrenRow(UiArea.NO_ARTICLES));
		}
		else {
			for (ChildArticle child : children) {
				PrintChildrenRow childRow = new PrintChildrenRow(UiArea.ARTICLE);
				childRow.article = child;
				childrenSection.add(childRow);
			}	
		}
		
		// PRINTERS.
		childrenSection.add(new PrintChildrenRow(UiArea.PRINTERS));
		// Taken after adding PRINTERS, so it is the index of the BUTTONS row. Example: two
		// children give header, 2 articles and printers, size 4, so BUTTONS sits at index 4.
		result.buttonsPosition = childrenSection.size();

		// BUTTONS.
		childrenSection.add(new PrintChildrenRow(UiArea.BUTTONS));

		return null;
	}
	
	@Override
	public void onPostExecute(Void aVoid) {
		
		// Stored on the headless fragment so the result survives even when no fragment is on
		// screen.
		fragment.childrenState.data = result;
		fragment.nextStage = LoadState.EXECUTED;
		// Aggiornamento del fragment.
		if (fragment.getActivity() != null) {
			final PrintActivity act = (PrintActivity) fragment.getActivity();
			if (act.onScreen) {
				Fragment visibleFrag = act.getFragmentManager().findFragmentById(R.id.container);
				if (visibleFrag != null && "PrintChildrenFragment".equals(visibleFrag.getTag())) {
					PrintChildrenFragment frag = (PrintChildrenFragment) visibleFrag;
					if (frag.isResumed()) {
						// Only an EXECUTED stage is moved to FINALIZED and triggers a full list
						// refresh, so a repeat call does not reload the adapter. Visibility is
						// updated either way.
						if (frag.printViewModel.nextStage == LoadState.EXECUTED) {
							frag.printViewModel.nextStage = LoadState.FINALIZED;
							frag.adapter.notifyDataSetChanged();
						}
						frag.updateVisibility();
					}
				}
			}
		}
	}
}
