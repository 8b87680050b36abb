/*
 * Serves ViewPager pages as framework fragments and gathers every add, attach and detach of one
 * pager update into a single transaction, which instantiateItem and destroyItem open lazily and
 * finishUpdate commits. A page is found again by a tag built from the container id and position,
 * so a detached fragment is reattached rather than rebuilt through getItem. Only the primary page
 * shows its menu items.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * ViewPager adapter whose pages are framework fragments: a page leaving the pager is detached and
 * attached again, by its tag, when it comes back.
 */
public abstract class FragmentPagerBase extends PagerAdapter {

    public final FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    public Fragment primary;

    public FragmentPagerBase(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction stays open across the calls of one update, until finishUpdate commits
        // it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Container 7 and position 2 give "android:switcher:7:2"; the tag must be the same on
        // every call so that findFragmentByTag finds the earlier page.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // New and reattached pages start with their menus hidden unless they are already the
        // primary page.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs at once and even after the host has saved its state; clearing the field makes
            // the next update begin a new transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
