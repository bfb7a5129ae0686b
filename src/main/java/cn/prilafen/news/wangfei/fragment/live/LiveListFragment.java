/*
 * Sets up a video tab for one channel. When the view is created, it reads a tab id and a column
 * from its arguments and logs an analytics event tagged with the column. It then initialises
 * VideoHelper with a default VideoOption and limits the helper to that single tab, and only after
 * that inflates the layout. While the view exists, a broadcast receiver for the video list action
 * re-runs the same setup on each broadcast. The receiver is unregistered in onDestroyView.
 */
package cn.prilafen.news.wangfei.fragment.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.common.DefineView;
import cn.prilafen.news.wangfei.fragment.BaseFragment;
import cn.prilafen.news.wangfei.utils.ToastUtils;

import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.sdk.VideoSwitcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：LiveListFragment  视频三级页面
 */
public class LiveListFragment extends BaseFragment implements DefineView {

    private final String TAG = LiveListFragment.class.getSimpleName();
    private static final String KEY_TID = "TID";
    private static final String KEY_COLUMN = "COLUMN";

    private View mView;
    private String tid;
    private String column;


    /**
     * Strings are Serializable, so values stored with putSerializable can be read back with
     * getString in initValidata.
     */
    public static LiveListFragment newInstance(String tid, String column) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TID, tid);
        bundle.putSerializable(KEY_COLUMN, column);
        LiveListFragment fragment = new LiveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // the tab filter is set before the layout's VideoTabFragement is created, which takes it
        initValidata();
        mView = inflater.inflate(R.layout.fragment_live_three,container,false);
        initView();
        bindData();
        initListener();
        IntentFilter intentFilter = new IntentFilter();
        //注册广播
        intentFilter.addAction("cn.prilafen.news.wangfei.broadclicklist.video");
        //设置BroadcastReceiver的优先级
        intentFilter.setPriority(Integer.MAX_VALUE);
        // Registered on the fragment's context for as long as the view lives, and paired with the
        // unregister call in onDestroyView.
        getContext().registerReceiver(myReceiver, intentFilter);
        return mView;
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtils.e("wf","123");
            // Re-reads the same arguments, so every broadcast reapplies the same tab filter.
            initValidata();
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void initView() {}

    @Override
    public void initValidata() {
        if (getArguments() != null) {
            tid = getArguments().getString(KEY_TID);
            column = getArguments().getString(KEY_COLUMN);
        }

        //统计结点处理
        MobclickAgent.onEvent(getContext(), "video_tips", column);

        final VideoOption option = new VideoOption();
        // Passes no VideoSwitcher and a freshly built default VideoOption on every call.
        VideoHelper.get().Init(BaseApp.getContext().getApplicationContext(), (VideoSwitcher) null, option);
        List<Integer> tabList = new ArrayList<>();
        // tid must be a numeric string: "5" gives the filter [5], while null or non-numeric text
        // throws NumberFormatException.
        tabList.add(Integer.parseInt(tid));
        VideoHelper.get().SetVideoTabFilter(tabList);
    }

    @Override
    public void bindData() {

    }

    @Override
    public void initListener() {

    }
}
