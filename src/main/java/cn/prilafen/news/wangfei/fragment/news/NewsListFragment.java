/*
 * Shows one channel's feed of content items, loaded page by page through ContentAD, with
 * pull-to-refresh and load-more on an IRecyclerView. Before each loadAD call, the request methods
 * set status (0 first load, 1 refresh, 2 more). The SDK callbacks read that status to choose a
 * Handler message. The Handler then changes the UI on the thread that created the fragment: 11
 * binds the adapter and shows the list, 13 merges a new page, and 12 or 15 report failures.
 * contentAdDataList is the displayed list, shared between the callbacks and the merge step.
 */
package cn.prilafen.news.wangfei.fragment.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.adapter.NewsListAdapter;
import cn.prilafen.news.wangfei.fragment.BaseFragment;
import cn.prilafen.news.wangfei.utils.ADUtils;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ThreadManager;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.irecyclerview.IRecyclerView;
import cn.prilafen.news.wangfei.view.irecyclerview.OnLoadMoreListener;
import cn.prilafen.news.wangfei.view.irecyclerview.OnRefreshListener;
import cn.prilafen.news.wangfei.widget.ClassicRefreshHeaderView;
import cn.prilafen.news.wangfei.widget.DividerGridItemDecoration;
import cn.prilafen.news.wangfei.widget.LoadMoreFooterView;
import cn.prilafen.news.wangfei.widget.LoadingPage;

import com.qq.e.ads.ContentAdType;
import com.qq.e.ads.contentad.ContentAD;
import com.qq.e.ads.contentad.ContentAdData;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：NewsListFragment
 */
public class NewsListFragment extends BaseFragment implements ContentAD.ContentADListener {

    private final String TAG = NewsListFragment.class.getSimpleName();
    /**
     * Argument key for the channel id, stored as a String and parsed to an int.
     */
    private static final String KEY = "TID";

    private View mView;
    public ThreadManager.ThreadPool mThreadPool;
    private IRecyclerView mIRecyclerView;
    private LoadMoreFooterView mLoadMoreFooterView;
    /**
     * contentAdDataList holds what is displayed, and the first load assigns the SDK's list itself.
     * newlist holds the page returned by the latest refresh or load-more.
     */
    private List<ContentAdData> contentAdDataList,newlist;
    private LoadingPage mLoadingPage;
    /**
     * Page number sent to loadAD: reset to 1 by first load and refresh, and raised by each
     * load-more, so two load-mores after the first load request page 3.
     */
    private int mStartIndex=1;//默认加载第几页
    private int channel=0;//频道id
    /**
     * Nothing here sets this to true, so a first-load failure always reaches the error page.
     */
    private boolean isShowCache = false;//是否加载过了本地缓存
    /**
     * True after a refresh result (new items go in front), false after a load-more result (new
     * items are appended).
     */
    private boolean isPullRefresh;
    private NewsListAdapter mNewsListAdapter;
    private int status = 0;//默认刷新状态 0普通加载  1下拉刷新  2上拉加载
    //广点通参数
    private ContentAD contentAD;




    //用于获取Fragment,传递参数数据
    public static NewsListFragment newInstance(String key) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY,key);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * initView must run first, because it builds the list views and the loading page before
     * initValidata starts the request. bindData is not called here; it runs on message 11, once
     * data has arrived.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news_list,container,false);
        initView();
        initValidata();
        initListener();
        ToastUtils.d(TAG,"调用了onCreateView"+channel);
        return mView;
    }

    @Override
    public void initView() {
        mLoadingPage= (LoadingPage) mView.findViewById(R.id.loading_page);
        mIRecyclerView = (IRecyclerView)mView. findViewById(R.id.iRecyclerView);
        //ListView的样式
        mIRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mIRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        // The footer is kept so load-more can switch it between LOADING, GONE and ERROR.
        mLoadMoreFooterView = (LoadMoreFooterView) mIRecyclerView.getLoadMoreFooterView();
        ClassicRefreshHeaderView header = new ClassicRefreshHeaderView(getActivity());
        // Header height is 80 dp converted to pixels for the current screen.
        header.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getActivity(),80)));
        mIRecyclerView.setRefreshHeaderView(header);
        showLoadingPage();
    }

    @Override
    public void initValidata() {
        if(getArguments()!=null){
            // Without arguments, channel stays 0; otherwise the argument must be numeric, for
            // example "3" becomes 3.
            channel = Integer.parseInt(getArguments().getString(KEY));
        }

        mThreadPool = ThreadManager.getThreadPool();
        requestData();
    }

    /**
     * 从第一页开始加载内容
     */
    public void requestData(){
        status = 0;
        mStartIndex = 1;
        // The ContentAD is created lazily once and then reused by all three request methods,
        // always with this fragment as listener.
        if (contentAD == null) {
            contentAD = new ContentAD(getContext(), ADUtils.APPID, ADUtils.CONTENT_AD_POS_ID, this);// appid,广告位id
        }
        contentAD.loadAD(mStartIndex, channel, true);
    }

    @Override
    public void bindData() {
        //适配器
        mNewsListAdapter = new NewsListAdapter(BaseApp.getContext(), (ArrayList<ContentAdData>) contentAdDataList);
        mIRecyclerView.setIAdapter(mNewsListAdapter);
        //点击监听
        mNewsListAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    @Override
    public void initListener() {
        //刷新监听
        mIRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                DownToRefresh();//下拉刷新
            }
        });
        //加载更多监听
        mIRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asking for an empty adapter prevents a page-2 request before any first page is
                // shown.
                if (mLoadMoreFooterView.canLoadMore() &&
                        mNewsListAdapter.getItemCount() > 0) {
                    PullUpToRefresh();//上拉加载更多
                }
            }
        });
    }
    /**
     * 下拉刷新
     */
    public void  DownToRefresh(){
        status = 1;
        if (contentAD == null) {
            contentAD = new ContentAD(getContext(), ADUtils.APPID,
                    ADUtils.CONTENT_AD_POS_ID, this);// appid,广告位id
        }
        mStartIndex = 1;
        contentAD.loadAD(mStartIndex, channel, true);
    }

    /**
     * 加载更多
     */
    public void PullUpToRefresh(){
        // The footer shows loading before the request; isPullRefreshView sets it to GONE on
        // success, and message 15 sets ERROR on failure.
        mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        status = 2;
        mStartIndex++;
        if (contentAD == null) {
            contentAD = new ContentAD(getContext(), ADUtils.APPID,
                    ADUtils.CONTENT_AD_POS_ID, this);// appid,广点通联盟广告位页面id
        }
        contentAD.loadAD(mStartIndex, channel, true);
    }
    /**
     * Runs the UI changes posted by the load callbacks. Returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {//首次加载成功后的处理
                    bindData();
                    showNewsPage();
                } break;
                case 12: {//加载网络数据失败后的处理
                    // msg.obj must be a String, as sendErrorMessage guarantees.
                    ToastUtils.showShort((String) msg.obj);
                    if (!isShowCache) {
                        showErroPage();
                    }
                } break;
                case 13: {
                    DataChange();
                } break;
                case 15: {
                    ToastUtils.showShort((String) msg.obj);
                    // The same failure path serves both refresh and load-more, so it stops the
                    // spinner and also marks the footer as failed.
                    mIRecyclerView.setRefreshing(false);
                    mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                } break;
            }
            return false;
        }
    });


    /**
     * 数据变化后的操作
     */
    private void DataChange() {
        // The callback sets newlist before posting 13, so the else branch is only reached if a 13
        // arrives without a page.
        if (newlist != null) {
            isPullRefreshView();
            ToastUtils.showShort("数据已更新");
        }else {
            ToastUtils.showShort("数据请求失败");
        }
        mIRecyclerView.setRefreshing(false);//关闭刷新状态
    }

    /**
     * 下拉刷新和加载更多的视图处理
     */
    public void isPullRefreshView() {
        // On refresh the new page goes in front: old [a,b] and new [c] end as [c,a,b]. Items are
        // not deduplicated, and newlist itself is also grown.
        if (isPullRefresh) {
            newlist.addAll(contentAdDataList);
            contentAdDataList.removeAll(contentAdDataList);
            contentAdDataList.addAll(newlist);
            mNewsListAdapter.notifyDataSetChanged();
        }else {
            // On load-more the page is appended, for example [a,b] plus [c] gives [a,b,c], and the
            // footer is hidden.
            contentAdDataList.addAll(newlist);
            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }
        mNewsListAdapter.notifyDataSetChanged();
    }


    /**
     * 用于异常处理
     */
    public void sendErrorMessage(int what,String obj){
        // Routing through the Handler keeps the toast and view changes off the SDK callback path.
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    /**
     *显示新闻页
     */
    private void showNewsPage() {
        mIRecyclerView.setVisibility(View.VISIBLE);
        mLoadingPage.setSuccessView();
    }

    /**
     * 加载视图
     */
    private void showLoadingPage() {
        mIRecyclerView.setVisibility(View.INVISIBLE);
        mLoadingPage.setLoadingView();
    }
    private void showEmptyPage() {
        mIRecyclerView.setVisibility(View.INVISIBLE);
        mLoadingPage.setEmptyView();
    }

    /**
     * 显示错误的页面
     */
    private void showErroPage() {
        mIRecyclerView.setVisibility(View.INVISIBLE);
        mLoadingPage.setErrorView();
        // Retry restarts from page 1 with status 0, so a success goes through message 11 and
        // rebinds the list.
        mLoadingPage.setLoadingClickListener(new LoadingPage.LoadingClickListener() {
            @Override
            public void clickListener() {
                requestData();
            }
        });
    }

    @Override
    public void onContentADLoaded(List<ContentAdData> list) {
        // An empty result is treated the same as a failed load.
        if (list.size() > 0) {

            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

            // The branches are exclusive, because status holds exactly one of 0, 1 or 2 at a time.
            if (status == 0) {
                contentAdDataList  = list;
                for (int i = 0; i < list.size(); i++) {
                    switch (list.get(i).getType()) {
                        case INFORMATION:
                            break;
                    }
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 11;
                mHandler.sendMessage(msg);

                // The load time is recorded under the channel id as a string, for example channel
                // 3 gives "3".
                saveUpdateTime(""+channel,System.currentTimeMillis());

            }
            if (status == 1) {
                isPullRefresh = true;
                Message msg = mHandler.obtainMessage();
                msg.what = 13;
                newlist = list;
                mHandler.sendMessage(msg);

                saveUpdateTime(""+channel,System.currentTimeMillis());

            }
            // Load-more results do not record an update time, unlike first load and refresh.
            if (status == 2) {
                isPullRefresh = false;
                Message msg = mHandler.obtainMessage();
                msg.what = 13;
                newlist = list;
                mHandler.sendMessage(msg);
            }
        } else {
            Log.i(TAG,"NOADReturn");
            sendLoadFailure("数据请求失败");
        }
    }

    /**
     * 按当前加载状态发送失败消息
     */
    private void sendLoadFailure(String obj) {
        // A first load failing (status 0) sends 12 and the error page; a refresh or load-more
        // failing sends 15, a toast and the footer error.
        sendErrorMessage(status == 0 ? 12 : 15, obj);
    }

    @Override
    public void onNoContentAD(int errorCode) {
        Log.i(TAG,"ON"+"NoAD:" + errorCode);
        sendLoadFailure("数据请求失败");
    }

    /**
     * Errors on single items are only logged, and the list stays as it is.
     */
    @Override
    public void onContentADError(ContentAdData adData, int errorCode) {
        Log.i(TAG,"onContentADError:" + errorCode);
    }

    @Override
    public void onADVideoLoaded(ContentAdData adData) {
        // Only items of type AD are cast to NativeMediaADData.
        if (adData.getType() == ContentAdType.AD) {
            NativeMediaADData data = (NativeMediaADData) adData;
            Log.i(TAG,data.getTitle() + " ---> 视频素材加载完成");
        }
    }

    @Override
    public void onContentADStatusChanged(ContentAdData adData) {
        if (adData.getType() == ContentAdType.AD) {
            NativeMediaADData data = (NativeMediaADData) adData;
        }
    }
}
