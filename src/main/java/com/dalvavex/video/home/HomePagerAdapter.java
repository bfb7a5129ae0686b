/*
 * Pager adapter with a single page, a new home fragment at position 0. It also records the
 * fragment the pager last made primary, so the owner can forward calls to it.
 */
package com.dalvavex.video.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class HomePagerAdapter extends FragmentPagerAdapter {

    public static final int INDEX_HOME = 0;
    public static final int INDEX_EXTRA = 1;

    /**
     * Overwritten on every setPrimaryItem call and null until the pager picks a primary item.
     */
    private Fragment currentFragment;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case INDEX_HOME:
                return new HomeFragment();
            default:
                // Any position other than 0 yields null. With getCount at 1, the pager only asks
                // for position 0.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the position, so page 0 always has id 0 and the fragment manager can
        // find its existing fragment by that id.
        return position;
    }
}
