/*
 * Supplies one video list page per category to a pager and gives the tab strip each position's
 * title, corner icon and category data. setPrimaryItem tracks which page is in front. It hides the
 * previous fragment and shows the new one with the parent fragment's visibility. It also cancels
 * the old list's loads and schedules the new one's. The tracked current fragment is then the
 * target of setCurrentUserVisible, setCurrentListVisible and refreshCurrentList. The category list
 * is held by reference, not copied here.
 */
package com.dalvavex.video.sdkconfig;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.video.VideoListScrollCallback;
import com.dalvavex.video.video.corner.TabCornerManager;
import com.dalvavex.video.widget.PagerSlidingTab;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTab.TabInfoProvider{
    private List<CategoryInfo> categories;
    private Fragment parentFragment;
    /**
     * -1 matches no real position, so the first setPrimaryItem call always runs.
     */
    private int currentPosition = -1;

    private Fragment currentFragment;

    public TabPagerAdapter(FragmentManager fm, List<CategoryInfo> categories,
                           Fragment parentFragment) {
        super(fm);
        this.categories = categories;
        this.parentFragment = parentFragment;
    }

    /**
     * The pager may call this many times for the same page, and the position check makes the swap
     * run only when the position changes. Example: moving from page 0 to page 2 hides the page-0
     * fragment and cancels its loads, then schedules loading on page 2.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;

        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                // The new page is user-visible only if the parent fragment currently is, so a
                // hidden parent keeps its child pages hidden.
                fragment.setUserVisibleHint(parentFragment.getUserVisibleHint());
            }
            if (currentFragment instanceof BaseVideoListFragment){
                ((BaseVideoListFragment) currentFragment).cancelAllLoads();
            }

            if (fragment instanceof BaseVideoListFragment) {
                ((BaseVideoListFragment) fragment).scheduleLoad();
            }
            currentFragment = fragment;
        }
    }

    public void setCurrentUserVisible(boolean userVisibleHint) {
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(userVisibleHint);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        if (categories != null && position < categories.size()) {
            // The fourth argument is position + 1, so the first tab passes 1. Positions past the
            // list get a blank Fragment.
            return VideoListFragment.newInstance(categories.get(position).mId, categories.get(position).name, categories.get(position).columns, position + 1, categories.get(position).topics);
        } else {
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (categories != null && position < categories.size()){
            return categories.get(position).name;
        }
        // Fallback title for positions outside the category list.
        return "\u63a8\u8350";
    }

    /**
     * Returning POSITION_NONE for every object makes a data-set change rebuild all pages through
     * getItem instead of keeping old fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Forwards only when the current page implements VideoListScrollCallback. Any other fragment
     * is left alone.
     */
    public void setCurrentListVisible(boolean visible) {
        if (currentFragment != null && currentFragment instanceof VideoListScrollCallback){
            ((VideoListScrollCallback) currentFragment).onChannelSelected(visible);
        }

    }

    /**
     * Delivers onPageHidden to the current page when it implements VideoListScrollCallback.
     */
    public void refreshCurrentList() {
        if (currentFragment != null && currentFragment instanceof VideoListScrollCallback){
            ((VideoListScrollCallback) currentFragment).onPageHidden();
        }
    }

    /**
     * Returns 0 for out-of-range positions, including negative ones. It also returns 0 for
     * categories that TabCornerManager does not mark for a corner. Otherwise it returns the
     * resource id for the category's cornerMark.
     */
    @Override
    public int getTabIconResId(int position) {
        CategoryInfo categoryInfo = null;
        if(categories!= null && position < categories.size() && position >= 0 ){
            categoryInfo = categories.get(position);
        }

        if (null == categoryInfo) {
            return 0;
        }

        if (TabCornerManager.getInstance().isShowCornerInit(categoryInfo)) {
            return TabCornerManager.getInstance().getCornerResId(categoryInfo.cornerMark);
        } else {
            return 0;
        }
    }

    @Override
    public int getTabIconWidth(int position) {
        return 0;
    }

    @Override
    public CategoryInfo getTabInfo(int position) {
        if(categories!= null && position < categories.size() && position >= 0 ) {
            return categories.get(position);
        }
        return null;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
