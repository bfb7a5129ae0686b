/*
 * Tabbed category screen whose data loader is a VideoTypesLoader created once from initView. On
 * its first call that finds loader data, refreshViewpager loads the pager adapter, notifies it and
 * the tab strip, and shows page 0. getAdapter builds that TabPagerAdapter from the loader's
 * categories, filtered by ids from VideoHelper. Tab clicks update the tab's corner icon, tell the
 * adapter whether the same tab was hit again, scroll the tab fully into view and report a
 * statistic. A finished category query triggers refresh(true), and onDestroy removes this fragment
 * from CategoryManager's query listeners.
 */
package com.dalvavex.video.video;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.MultiTabDataLoadFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryManager;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdkconfig.TabPagerAdapter;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.VideoTypesLoader;
import com.dalvavex.video.video.corner.TabCornerManager;
import com.dalvavex.video.widget.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

public class TabCategoryFragment extends MultiTabDataLoadFragment implements
        CategoryQueryNotify, PagerSlidingTab.TabClickListener, PagerSlidingTab.TabScrollListener {
    private static final String TAG = "TabCategoryFragment";

    public TabPagerAdapter mPagerAdapter;
    public VideoTypesLoader mloader;
    /**
     * Read once per instance; null shows every category, and otherwise only categories whose mId
     * is listed are shown.
     */
    private final List<Integer> tabFilter = VideoHelper.get().GetVideoTabFilter();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter exists only after data has arrived, so visibility changes before then are
        // not forwarded.
        if (mPagerAdapter != null) {
            mPagerAdapter.setCurrentUserVisible(isVisibleToUser);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mPagerSlidingTab.setOnTabItemClickListener(this);
        mPagerSlidingTab.setOnTabScrollListener(this);
        initLoader();
    }

    protected void initLoader() {
        // Creates the loader only once; later calls keep the existing loader, which has this
        // fragment registered through Init.
        if (mloader != null) {
            return;
        }
        mloader = new VideoTypesLoader();
        if (mloader != null) {
            mloader.Init(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        CategoryManager.getInstance().removeQueryListener(this);
        super.onDestroy();
    }

    @Override
    protected DataLoader onCreateDataLoader() {
        // Returns null if asked before initView has run initLoader.
        return mloader;
    }

    @Override
    protected void refreshViewpager() {
        // Runs only until the adapter is first built, and only once the loader has data; after
        // that, calls change nothing.
        if (mPagerAdapter == null && mloader.HasData()) {
            loadAdapter();
            notifyDataSetChanged();
            // Zero or one tab hides the strip, and more than one shows it through showTabAnim.
            if (mPagerAdapter.getCount() <= 1) {
                mPagerSlidingTab.setVisibility(View.GONE);
            } else {
                showTabAnim();
            }

            setCurrentItem();
        }
    }

    private void setCurrentItem() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    private void showTabAnim() {
        final Animation animation = getTabAnimation();
        // getTabAnimation returns null here, so unless a subclass supplies an animation, the strip
        // keeps its current visibility.
        if (animation != null) {
            // Posted to the strip's queue, so it runs after the current call returns.
            mPagerSlidingTab.post(new Runnable() {
                public void run() {
                    mPagerSlidingTab.setVisibility(View.VISIBLE);
                    mPagerSlidingTab.startAnimation(animation);
                }
            });
        }
    }


    @Override
    protected PagerAdapter getAdapter() {
        if (mViewPager != null) {
            // Keeps up to two pages on each side of the current one alive in the ViewPager.
            mViewPager.setOffscreenPageLimit(2);
        }

        List<CategoryInfo> infos = new ArrayList<>();
        List<Integer> filters = tabFilter;
        List<CategoryInfo> categoryInfos = mloader.getCategoryInfos();
        if (filters == null) {
            infos = categoryInfos;
        } else {
            // Filtering keeps the loader's order: category ids 1, 2, 3, 5 with filter [2, 5] give
            // tabs 2 and 5.
            for (CategoryInfo info : categoryInfos) {
                if (filters.contains(info.mId)) {
                    infos.add(info);
                }
            }
        }
        mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), infos, this);
        return mPagerAdapter;
    }

    protected Animation getTabAnimation() {
        return null;
    }

    @Override
    public void onTabItemClickListener(View v, int lastTag, int tag) {
        if (v == null) {
            return;
        }

        // Each tab view carries its CategoryInfo as its tag.
        CategoryInfo info = (CategoryInfo) v.getTag();

        ImageView iconView = (ImageView) v.findViewById(R.id.tab_item_icon);
        if (iconView != null) {
            // Hiding with INVISIBLE rather than GONE keeps the icon's space in the tab.
            if (TabCornerManager.getInstance().isShowCornerAfterClick(info)){
                if (iconView.getVisibility() != View.VISIBLE) {
                    iconView.setVisibility(View.VISIBLE);
                }
            } else {
                if (iconView.getVisibility() == View.VISIBLE){
                    iconView.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (mPagerAdapter != null && mViewPager != null) {
            Logger2.debug(TAG, "lastPosition" + lastTag + ",newPosition:" + tag);
            // Clicking the tab that is already selected passes true, and switching to another tab
            // passes false.
            if (lastTag == tag) {
                mPagerAdapter.setCurrentListVisible(true);
            } else {
                mPagerAdapter.setCurrentListVisible(false);
            }

            scrollToShowWholeTab(v, tag);
        }

        // The corner mark is saved even when the adapter or pager is missing.
        TabCornerManager.getInstance().saveCornerMark(info);

        StatHelper.reportActionEvent(getActivity(), "scream_channel", "click");
    }

    @Override
    public void onTabScroll(boolean isScroll) {
        Logger2.debug(TAG, "onTabScroll scroll:" + isScroll);
        if (isScroll) {
            StatHelper.reportActionEvent(getActivity(), "scream_channel", "slip");
        }
    }

    private void notifyDataSetChanged() {
        Logger2.debug(TAG, "notifyDataSetChanged");

        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }

        if (mPagerSlidingTab != null) {
            mPagerSlidingTab.populateTabs();
        }
    }

    @Override
    public void onCategoryQueryFinish(boolean succeeded, List<CategoryInfoBase> infos) {
        // Success and failure both trigger refresh(true), and the infos list is not used here.
        refresh(true);
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    private void scrollToShowWholeTab(View child, int newPosition) {
        int tabsWidth = mPagerSlidingTab.getWidth();
        int childWidth = child.getWidth();
        int[] tabCoords = new int[2];
        mPagerSlidingTab.getLocationOnScreen(tabCoords);
        int[] childCoords = new int[2];
        child.getLocationOnScreen(childCoords);
        // delta is how far the tab's right edge on screen passes the strip's width: with a strip
        // 1080 wide and a tab at x 1000 that is 200 wide, delta is 120, so the strip scrolls by
        // 120.
        int delta = childCoords[0] + childWidth - tabsWidth;
        if (delta > 0) {
            mPagerSlidingTab.smoothScrollBy(delta, 0);
        }
        float relativeLeft = tabCoords[0];
        // A tab that starts left of the strip's on-screen left edge is scrolled back by that
        // negative offset: a tab at x 40 with the strip at x 100 scrolls by -60.
        float viewPostionLeft = childCoords[0] - relativeLeft;
        if (viewPostionLeft < 0) {
            mPagerSlidingTab.smoothScrollBy((int) viewPostionLeft, 0);
        }
    }
}
