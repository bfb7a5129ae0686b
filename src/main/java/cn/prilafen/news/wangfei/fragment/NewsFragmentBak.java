/*
 * Builds the same news tab screen as NewsFragment, but gets its channel list from a server request
 * instead of a fixed list. initView starts queryChannel. When the reply has code "1" and this is
 * the first run or no channels are saved, the reply's hot list is stored through ListDataSave
 * under myChannel and its all list under moreChannel; then initValidata and initListener build the
 * pager. Later runs read myChannel back in getDataFromSharedPreference. Returning from either
 * screen launched with request code 999 rebuilds the pages from that stored list through
 * notifyChannelChange.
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
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.ChannelManagerActivity;
import cn.prilafen.news.wangfei.activity.news.TwentyFourActivity;
import cn.prilafen.news.wangfei.adapter.NewsPagerAdapter;
import cn.prilafen.news.wangfei.dialog.GoldDialog;
import cn.prilafen.news.wangfei.fragment.news.NewsListFragmentBak;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ListDataSave;
import cn.prilafen.news.wangfei.utils.OKHttpsUtils;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalvavex.utils.thread.MainThreadExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NewsFragmentBak extends BaseFragment {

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
    private int tabPosition = 0;
    /**
     * Replaced, never edited in place: set from the stored myChannel list or from the reply's hot
     * list.
     */
    private List<Map<String, String>> channeltips = new ArrayList<>();
    private ListDataSave listDataSave;
    /**
     * Raw reply body, read in the network callback and parsed later inside the posted Runnable.
     */
    private String result = "";
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news, container, false);
        return mView;
    }

    /**
     * Both callbacks post their work through MainThreadExecutor before touching views or the
     * fields the views are built from.
     */
    public void queryChannel() {
        // A TreeMap keeps the request parameters sorted by key before they go to
        // CommonUtil.controlUrl.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/showNewsType");
        OKHttpsUtils.get(CommonUtil.controlUrl(map), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(e.getMessage());
                        // After a failure the pager is still built from stored channels, but only
                        // once isFirst is already false; on the very first run nothing is built.
                        if (!sharedPreferences.getBoolean("isFirst", true)) {
                            initValidata();
                            initListener();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before posting, and kept in the result field for the
                // Runnable.
                result = response.body().string();
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> mapresult = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                        });
                        // The code field is compared as text; any value other than "1" leaves the
                        // pager unbuilt.
                        if ("1".equals(mapresult.get("code").toString())) {
                            isFirst = sharedPreferences.getBoolean("isFirst", true);
                            channeltips = listDataSave.getDataList("myChannel");
                            // Server lists are used on the first run or when nothing is saved
                            // under myChannel; otherwise the saved list read just above is kept.
                            if (isFirst || channeltips == null || channeltips.size() == 0) {
                                Map<String, List<Map<String, String>>> datamap = (Map<String, List<Map<String, String>>>) mapresult.get("data");
                                // The all list is only saved; channeltips is then overwritten with
                                // hot, which becomes both the shown channels and the saved
                                // myChannel list.
                                channeltips = datamap.get("all");
                                listDataSave.setDataList("moreChannel", channeltips);
                                channeltips = datamap.get("hot");
                                listDataSave.setDataList("myChannel", channeltips);
                            }
                            // Each successful reply builds a new adapter and adds one more tab
                            // listener; initView calls queryChannel once.
                            initValidata();
                            initListener();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorAccent));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        // Opened before the request starts, because both callbacks read isFirst from these
        // preferences.
        sharedPreferences = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
        mNewsViewpager = (ViewPager) mView.findViewById(R.id.news_viewpager);
        mChange_channel = (ImageButton) mView.findViewById(R.id.change_channel);
        twenty_four = (ImageView) mView.findViewById(R.id.twenty_four);
        // Must exist before queryChannel, whose reply handler reads and writes channel lists
        // through it.
        listDataSave = new ListDataSave(getActivity(), "channel");
        queryChannel();


    }


    @Override
    public void initValidata() {
        // A new list and adapter each time; bindData puts the new adapter on the pager in place of
        // any earlier one.
        fragments = new ArrayList<>();
        newsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        mTabLayout.setupWithViewPager(mNewsViewpager);
        bindData();

    }

    @Override
    public void initListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Records the selected index for the TABPOSITION extra.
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
        getDataFromSharedPreference();
        newsPagerAdapter.setChannelBean(channeltips);
        newsPagerAdapter.setFragments(fragments);
        mNewsViewpager.setAdapter(newsPagerAdapter);
    }

    private void getDataFromSharedPreference() {

        //放入SharedPreference之中
        isFirst = sharedPreferences.getBoolean("isFirst", true);
        if (isFirst) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
            // Only on the first run: if the stored user value v_uid or v_tel equals an empty
            // string, a GoldDialog is shown.
            String id = (String) BaseApp.getUsermap().get("v_uid");
            String tel = (String) BaseApp.getUsermap().get("v_tel");
            if ("".equals(id) || "".equals(tel)) {
                GoldDialog goldDialog = new GoldDialog(getActivity());
                goldDialog.show();
            }
        } else {
            // On later runs the stored myChannel list replaces channeltips; on the first run the
            // list set in onResponse is kept.
            channeltips = listDataSave.getDataList("myChannel");
        }
        fragments.clear();
        // One NewsListFragmentBak per channel, created from its channel_id, in list order.
        for (int i = 0; i < channeltips.size(); i++) {
            baseFragment = NewsListFragmentBak.newInstance(channeltips.get(i).get("channel_id"));
            fragments.add(baseFragment);
        }
        // For example, 4 saved channels give fixed tabs that share the width, while 5 give
        // scrolling tabs.
        if (channeltips.size() <= 4) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the two screens launched with 999 triggers a reload, whatever resultCode
        // is; isFirst is false by then, so the list comes from myChannel storage.
        if (requestCode == 999) {
            notifyChannelChange();
        }
    }

    public void setCurrentChannel(int tabPosition) {
        mNewsViewpager.setCurrentItem(tabPosition);
        mTabLayout.setScrollPosition(tabPosition, 1f, true);
    }

    /**
     * Returns early while no channels or pages exist, such as before the server reply; otherwise
     * it moves the tab indicator to the pager's current page.
     */
    public void onDoubleClick() {
        if (channeltips == null || channeltips.size() <= 0 || fragments == null || fragments.size() <= 0) {
            return;
        }
        int position = mNewsViewpager.getCurrentItem();
        mTabLayout.setScrollPosition(position, 1f, true);
        mTabLayout.refreshDrawableState();
    }

    /**
     * Reuses the adapter created in initValidata, so it is meant to run only after the pager has
     * been built.
     */
    public void notifyChannelChange() {
        getDataFromSharedPreference();
        newsPagerAdapter.setChannelBean(channeltips);
        newsPagerAdapter.setFragments(fragments);
        newsPagerAdapter.notifyDataSetChanged();
    }
}
