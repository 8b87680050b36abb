/*
 * Feeds the details pager one page per entry of the activity's detailsOptions.pages. On
 * destroyItem it detaches the fragment in a shared transaction and keeps the activity's
 * bookkeeping in step: the page is removed from instantiatedPages and flagged in destroyedPages.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;

import unnamed.FragmentPagerBase;

public final class DettagliPagerAdapter extends FragmentPagerBase {

	public final DettagliLavoroActivity activity;

	public DettagliPagerAdapter(DettagliLavoroActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.activity.detailsOptions.pages.size();
	}

	@Override
	public void destroyItem(int position, Fragment f) {
		/* Rimuove la pagina dalla lista delle istanziate */
		if (this.transaction == null) {
			this.transaction = this.fragmentManager.beginTransaction();
		}
		this.transaction.detach(f);
		DettagliLavoroActivity activity = this.activity;
		activity.instantiatedPages.remove(activity.detailsOptions.pages.get(position));
		DettagliLavoroActivity.DetailsOptions detailsOptions = activity.detailsOptions;
		detailsOptions.destroyedPages.put((DettagliLavoroActivity.Page) detailsOptions.pages.get(position), Boolean.TRUE);
	}

}
