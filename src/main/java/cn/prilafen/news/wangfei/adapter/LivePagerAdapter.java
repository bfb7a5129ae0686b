/*
 * Feeds the video channel pages to a ViewPager: setFragments supplies the pages and refreshes the
 * pager, and setChannelBean supplies the titles, matched to the pages by index.
 */
package cn.prilafen.news.wangfei.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.prilafen.news.wangfei.fragment.BaseFragment;

import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频频道的 ViewPager 适配器：每个频道一页，标题是频道名
 */
public class LivePagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles by index; it must hold at least as many channels as there are fragments, in the same
     * order, or getPageTitle throws.
     */
    private List<CategoryInfoBase> channelBean = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();

    public LivePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Does not refresh the pager, so set the channels before setFragments, whose
     * notifyDataSetChanged then redraws the titles too.
     */
    public void setChannelBean(List<CategoryInfoBase> channelBean) {
        this.channelBean = channelBean;
    }

    public void setFragments(List<BaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channelBean.get(position).name;
    }
}
