/*
 * Serves the news channel pages to a ViewPager from two lists kept in step by index: fragments for
 * the pages and channel maps for the titles.
 */
package cn.prilafen.news.wangfei.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.prilafen.news.wangfei.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The news channels as ViewPager pages: one fragment per channel, titled by its channel_name.
 * A channel change replaces all pages.
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {
    private List<Map<String, String>> channelBean = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();

    public NewsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setChannelBean(List<Map<String, String>> channelBean) {
        this.channelBean = channelBean;
    }

    /**
     * Only swaps the list; the pager changes once notifyDataSetChanged is called, so set both
     * lists first and then notify.
     */
    public void setFragments(List<BaseFragment> fragments) {
        this.fragments = fragments;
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
        return channelBean.get(position).get("channel_name");
    }

    /**
     * POSITION_NONE tells the ViewPager that every current page is gone, so on each
     * notifyDataSetChanged it removes them all and asks getItem again for every position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
