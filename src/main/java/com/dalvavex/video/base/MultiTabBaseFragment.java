/*
 * Inflates a layout holding a ViewPager and a PagerSlidingTab strip, styles the strip, and binds a
 * subclass adapter to both when loadAdapter is called. The strip takes this fragment as its
 * page-change listener, so the empty page callbacks are override points reached through the strip.
 */
package com.dalvavex.video.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.video.R;
import com.dalvavex.video.widget.PagerSlidingTab;

/**
 * 多Tab的ViewPager Fragment基类
 */
public abstract class MultiTabBaseFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    protected View mRoot;
    protected ViewPager mViewPager;

    protected PagerSlidingTab mPagerSlidingTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRoot = inflater.inflate(R.layout.common_multi_tab_wrapper, null);
        initView();
        return mRoot;
    }

    protected void initView()
    {
        mViewPager = (ViewPager) mRoot.findViewById(R.id.viewpager);

        initPageSlidingTab();
    }

    private void initPageSlidingTab()
    {
        // Re-binds when the field is unset or still points at a strip from an earlier inflation,
        // since onCreateView inflates a new layout each time.
        if (mPagerSlidingTab == null || mPagerSlidingTab != mRoot.findViewById(R.id.tabs))
        {
            mPagerSlidingTab = (PagerSlidingTab) mRoot.findViewById(R.id.tabs);
            mPagerSlidingTab.setOnPageChangeListener(this);

            // Zero dp is 0 px at any density. The 3 dp value is truncated by the int cast; for
            // example, 3 × 2.75 = 8.25 gives 8 px.
            int defaultPaddingLR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, getResources().getDisplayMetrics());
            mPagerSlidingTab.setUnderlineHeight(defaultPaddingLR);

            int tabMarginLR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics());
            mPagerSlidingTab.setIndicatorHeight(tabMarginLR);

            initPagerSlidingTab(mPagerSlidingTab);
        }
    }

    private void initPagerSlidingTab(PagerSlidingTab tab)
    {
        int selectColor = Color.parseColor("#d33d3e");
        int normalColor = Color.parseColor("#333333");
        tab.setSelectedTextColor(selectColor);
        tab.setTextColor(normalColor);
    }

    protected void loadAdapter()
    {
        // A null adapter leaves both pager and strip unbound; otherwise the pager gets its adapter
        // before it is handed to the strip. This must run after onCreateView, which sets
        // mViewPager.
        PagerAdapter adapter = getAdapter();
        if (adapter != null)
        {
            mViewPager.setAdapter(adapter);
            mPagerSlidingTab.setViewPager(mViewPager);
        }
    }

    protected abstract PagerAdapter getAdapter();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    protected String getPageId()
    {
        return null;
    }

    @Override
    protected boolean hasViewPagerChild()
    {
        return true;
    }
}
