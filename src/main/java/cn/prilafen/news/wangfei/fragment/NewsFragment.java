/*
 * Builds a news tab screen from a fixed list of 25 channels, each a map holding a channel_id and a
 * channel_name. onCreateView fills that list, then onViewCreated runs initView, which finds the
 * views and calls initValidata and then initListener. bindData turns each channel into a
 * NewsListFragment keyed by its id and hands both lists to one NewsPagerAdapter, so channel i,
 * fragment i and tab i line up. The selected tab index is kept in tabPosition and sent to
 * ChannelManagerActivity and TwentyFourActivity when either is launched.
 */
package cn.prilafen.news.wangfei.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.ChannelManagerActivity;
import cn.prilafen.news.wangfei.activity.news.TwentyFourActivity;
import cn.prilafen.news.wangfei.adapter.NewsPagerAdapter;
import cn.prilafen.news.wangfei.fragment.news.NewsListFragment;
import cn.prilafen.news.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseFragment {

    /**
     * One page per entry of channeltips, in the same order; rebuilt on each call to
     * getDataFromSharedPreference.
     */
    private List<BaseFragment> fragments;
    private ViewPager mNewsViewpager;
    private ImageButton mChange_channel;
    private TabLayout mTabLayout;
    private NewsPagerAdapter newsPagerAdapter;
    private ImageView twenty_four;
    private SharedPreferences sharedPreferences;
    //true：第一次打开全部频道；false：为非第一次打开全部频道
    private boolean isFirst;
    private BaseFragment baseFragment;
    /**
     * Zero-based index of the selected tab, written in onTabSelected and sent as the TABPOSITION
     * extra.
     */
    private int tabPosition = 0;
    /**
     * Shared by fragment creation and the adapter; each map has the keys channel_id and
     * channel_name.
     */
    private List<Map<String, String>> channeltips = new ArrayList<>();
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news, container, false);
        // The fragment instance, and so this field, can outlive its view, so clearing first keeps
        // a recreated view from doubling the 25 entries.
        channeltips.clear();
        // Entries are added in display order, so this first map becomes tab 0.
        Map<String, String> map = new HashMap<>();
        map.put("channel_id", "98");
        map.put("channel_name", "推荐");
        channeltips.add(map);
        Map<String, String> map1 = new HashMap<>();
        map1.put("channel_id", "100");
        map1.put("channel_name", "时事");
        channeltips.add(map1);
        Map<String, String> map2 = new HashMap<>();
        map2.put("channel_id", "103");
        map2.put("channel_name", "军事");
        channeltips.add(map2);
        Map<String, String> map3 = new HashMap<>();
        map3.put("channel_id", "104");
        map3.put("channel_name", "财经");
        channeltips.add(map3);
        Map<String, String> map4 = new HashMap<>();
        map4.put("channel_id", "105");
        map4.put("channel_name", "汽车");
        channeltips.add(map4);
        Map<String, String> map5 = new HashMap<>();
        map5.put("channel_id", "106");
        map5.put("channel_name", "体育");
        channeltips.add(map5);
        Map<String, String> map6 = new HashMap<>();
        map6.put("channel_id", "107");
        map6.put("channel_name", "娱乐");
        channeltips.add(map6);
        Map<String, String> map7 = new HashMap<>();
        map7.put("channel_id", "108");
        map7.put("channel_name", "房产");
        channeltips.add(map7);
        Map<String, String> map8 = new HashMap<>();
        map8.put("channel_id", "109");
        map8.put("channel_name", "科技");
        channeltips.add(map8);
        Map<String, String> map9 = new HashMap<>();
        map9.put("channel_id", "110");
        map9.put("channel_name", "教育");
        channeltips.add(map9);
        Map<String, String> map10 = new HashMap<>();
        map10.put("channel_id", "111");
        map10.put("channel_name", "时尚");
        channeltips.add(map10);
        Map<String, String> map11 = new HashMap<>();
        map11.put("channel_id", "112");
        map11.put("channel_name", "人文");
        channeltips.add(map11);
        Map<String, String> map12 = new HashMap<>();
        map12.put("channel_id", "113");
        map12.put("channel_name", "摄影");
        channeltips.add(map12);
        Map<String, String> map13 = new HashMap<>();
        map13.put("channel_id", "115");
        map13.put("channel_name", "旅游");
        channeltips.add(map13);
        Map<String, String> map14 = new HashMap<>();
        map14.put("channel_id", "116");
        map14.put("channel_name", "健康");
        channeltips.add(map14);
        Map<String, String> map15 = new HashMap<>();
        map15.put("channel_id", "117");
        map15.put("channel_name", "星座命理");
        channeltips.add(map15);
        Map<String, String> map16 = new HashMap<>();
        map16.put("channel_id", "118");
        map16.put("channel_name", "美食");
        channeltips.add(map16);
        Map<String, String> map17 = new HashMap<>();
        map17.put("channel_id", "119");
        map17.put("channel_name", "家居");
        channeltips.add(map17);
        Map<String, String> map18 = new HashMap<>();
        map18.put("channel_id", "122");
        map18.put("channel_name", "育儿");
        channeltips.add(map18);
        Map<String, String> map19 = new HashMap<>();
        map19.put("channel_id", "123");
        map19.put("channel_name", "科普");
        channeltips.add(map19);
        Map<String, String> map20 = new HashMap<>();
        map20.put("channel_id", "128");
        map20.put("channel_name", "动漫");
        channeltips.add(map20);
        Map<String, String> map21 = new HashMap<>();
        map21.put("channel_id", "136");
        map21.put("channel_name", "图片");
        channeltips.add(map21);
        Map<String, String> map22 = new HashMap<>();
        map22.put("channel_id", "143");
        map22.put("channel_name", "生活");
        channeltips.add(map22);
        Map<String, String> map23 = new HashMap<>();
        map23.put("channel_id", "1002");
        map23.put("channel_name", "社会");
        channeltips.add(map23);
        Map<String, String> map24 = new HashMap<>();
        map24.put("channel_id", "10001");
        map24.put("channel_name", "国际");
        channeltips.add(map24);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so the status bar gets the accent colour each time
        // the fragment comes back.
        CommonUtil.setWindowStatusBarColor(getActivity(), R.color.colorAccent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned mView, which initView searches for its child views.
        initView();
    }

    @Override
    public void initView() {
        mTabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
        mNewsViewpager = (ViewPager) mView.findViewById(R.id.news_viewpager);
        mChange_channel = (ImageButton) mView.findViewById(R.id.change_channel);
        twenty_four = (ImageView) mView.findViewById(R.id.twenty_four);
        // initValidata needs the tab layout and pager found above, and initListener attaches to
        // the same views, so this order is required.
        initValidata();
        initListener();
    }


    @Override
    public void initValidata() {
        // The isFirst flag lives in the app-private Setting preferences file.
        sharedPreferences = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        fragments = new ArrayList<>();
        newsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        // Done before any adapter exists; the tab strip takes its titles from the pager's adapter
        // once bindData sets it.
        mTabLayout.setupWithViewPager(mNewsViewpager);
        bindData();
    }

    @Override
    public void initListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the index is stored; nothing else reacts to a selection here.
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mChange_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChannelManagerActivity.class);
                // Both launch buttons use request code 999 and pass the current tab index under
                // TABPOSITION.
                intent.putExtra("TABPOSITION", tabPosition);
                startActivityForResult(intent, 999);
            }
        });

        twenty_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TwentyFourActivity.class);
                intent.putExtra("TABPOSITION", tabPosition);
                startActivityForResult(intent, 999);
            }
        });
    }

    @Override
    public void bindData() {
        // Must run first, because it rebuilds fragments and sets the tab mode from channeltips
        // before the adapter gets them.
        getDataFromSharedPreference();
        newsPagerAdapter.setChannelBean(channeltips);
        newsPagerAdapter.setFragments(fragments);
        // Set last, so the pager and tab strip read lists that are already filled.
        mNewsViewpager.setAdapter(newsPagerAdapter);
    }

    private void getDataFromSharedPreference() {
        //放入SharedPreference之中
        isFirst = sharedPreferences.getBoolean("isFirst", true);
        // On the first run the flag is stored as false with commit, a synchronous write, so later
        // reads get false.
        if (isFirst) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
        }
        // Cleared so a repeat call from notifyChannelChange replaces the pages instead of adding a
        // second set.
        fragments.clear();
        for (int i = 0; i < channeltips.size(); i++) {
            // Each page receives only its channel_id; the 25 channels above give 25 fragments.
            baseFragment = NewsListFragment.newInstance(channeltips.get(i).get("channel_id"));
            fragments.add(baseFragment);
        }
        // Up to 4 tabs share the width in fixed mode, and 5 or more scroll; with the 25 built-in
        // channels the mode is always scrollable.
        if (channeltips.size() <= 4) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Moves both the pager page and the tab indicator to tabPosition, a zero-based index into
     * channeltips.
     */
    public void setCurrentChannel(int tabPosition) {
        mNewsViewpager.setCurrentItem(tabPosition);
        mTabLayout.setScrollPosition(tabPosition, 1f, true);
    }

    /**
     * Rebuilds the pages from channeltips and tells the adapter already on the pager to refresh,
     * instead of creating a new adapter as initValidata does.
     */
    public void notifyChannelChange() {
        getDataFromSharedPreference();
        newsPagerAdapter.setChannelBean(channeltips);
        newsPagerAdapter.setFragments(fragments);
        newsPagerAdapter.notifyDataSetChanged();
    }
}
