/*
 * Tabbed video screen. It asks VideoTypesLoader for categories, then builds one LiveListFragment
 * per category inside a ViewPager linked to a scrollable TabLayout. The loader and the video SDK
 * are set up in onCreateView, while the views and the adapter are created in onViewCreated. The
 * category callback uses both of those, so it has to arrive after onViewCreated.
 */
package cn.prilafen.news.wangfei.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.adapter.LivePagerAdapter;
import cn.prilafen.news.wangfei.fragment.live.LiveListFragment;

import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.sdk.VideoSwitcher;
import com.dalvavex.video.sdk.VideoTypesLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment implements CategoryQueryNotify {
    private TabLayout mTabLayout;
    private ViewPager mNewsViewpager;
    private List<BaseFragment> fragments;
    private VideoTypesLoader mTabLoader;
    private LivePagerAdapter livePagerAdapter;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers this fragment as the CategoryQueryNotify listener before loadData is called,
        // so the result comes back to onCategoryQueryFinish.
        mTabLoader = new VideoTypesLoader();
        mTabLoader.Init(this);

        //初始化视频sdk
        VideoOption option = new VideoOption();
        VideoSwitcher switcher = new VideoSwitcher();
        VideoHelper.get().Init(getContext(), (String) null, option);

        //获取视频分类类型
        mTabLoader.loadData();
        mView = inflater.inflate(R.layout.fragment_live,container,false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        // Views are looked up in mView, the root returned from onCreateView. initValidata and
        // initListener then rely on these fields being set.
        mTabLayout = (TabLayout)mView. findViewById(R.id.tab_layout);
        mNewsViewpager = (ViewPager) mView.findViewById(R.id.news_viewpager);
        initValidata();
        initListener();
    }

    @Override
    public void initValidata() {
        // The adapter uses the child fragment manager, so the page fragments are owned by this
        // fragment and not by the activity.
        livePagerAdapter = new LivePagerAdapter(getChildFragmentManager());
    }

    @Override
    public void initListener() {
        mNewsViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void bindData() {

    }

    @Override
    public void onCategoryQueryFinish(boolean isSuccess, List<CategoryInfoBase> list) {
        fragments = new ArrayList<>();

        for(CategoryInfoBase base : list){
            LiveListFragment itemFragment = LiveListFragment.newInstance(base.mId + "", base.name);
            fragments.add(itemFragment);
        }
        livePagerAdapter.setChannelBean(list);
        livePagerAdapter.setFragments(fragments);
        mTabLayout.setupWithViewPager(mNewsViewpager);
        mNewsViewpager.setAdapter(livePagerAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }
}
