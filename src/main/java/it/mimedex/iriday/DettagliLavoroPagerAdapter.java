/*
 * Sizes the detail pager from the activity's tab list. When a page is destroyed, it detaches the
 * page's fragment in a pending transaction, forgets the fragment and marks its tab as hidden.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import unnamed.PagerAdapterBase;

public final class DettagliLavoroPagerAdapter extends PagerAdapterBase
{
  public final DettagliLavoroActivity activity ;



  // COSTRUTTORE

  public DettagliLavoroPagerAdapter(DettagliLavoroActivity activity, FragmentManager fragmentManager)
  {
    super(fragmentManager) ;
    this.activity = activity ;
  }




  // GETCOUNT / DESTROYITEM


  @Override
  public final int getCount()
  {
    return activity.details.tabs.size() ;
  }


  @Override
  public final void destroyItem(int position, Object object)
  {
    // A transaction is started only when none is pending, so successive detaches are gathered into
    // the same one.
    if (currentTransaction == null) currentTransaction = fragmentManager.beginTransaction() ;
    currentTransaction.detach((Fragment) object) ;
    // The tab at this position keys both maps, so the tab list must still match the page order
    // when a page is destroyed.
    activity.fragments.remove(activity.details.tabs.get(position)) ;
    activity.details.hidden.put(activity.details.tabs.get(position), Boolean.TRUE) ;
  }
}
