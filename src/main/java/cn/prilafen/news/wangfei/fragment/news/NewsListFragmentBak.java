/*
 * Shows one news category as a scrolling list with pull-to-refresh, load-more paging and native
 * ads placed between news items. Setup draws a cached copy of the page when there is one, then
 * requests fresh data over the network. The list object mNewsListNormalBeanList is shared with the
 * adapter and is either rebuilt or changed in place. A boolean request lock, isConnectState, lets
 * only one of the initial, refresh or paging requests run at a time. Ads are loaded only after an
 * initial request succeeds, because they are placed by index into the list that request filled.
 */
package cn.prilafen.news.wangfei.fragment.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.news.NewsInfoActivity;
import cn.prilafen.news.wangfei.adapter.NewsListAdapterBak;
import cn.prilafen.news.wangfei.fragment.BaseFragment;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.ADUtils;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import com.dalvavex.net.NetworkStatus;
import cn.prilafen.news.wangfei.utils.ThreadManager;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.irecyclerview.IRecyclerView;
import cn.prilafen.news.wangfei.view.irecyclerview.OnLoadMoreListener;
import cn.prilafen.news.wangfei.view.irecyclerview.OnRefreshListener;
import cn.prilafen.news.wangfei.widget.ClassicRefreshHeaderView;
import cn.prilafen.news.wangfei.widget.DividerGridItemDecoration;
import cn.prilafen.news.wangfei.widget.LoadMoreFooterView;
import cn.prilafen.news.wangfei.widget.LoadingPage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NewsListFragmentBak extends BaseFragment {

    private final String TAG = NewsListFragmentBak.class.getSimpleName();
    /**
     * Argument key for the category id; newInstance stores it as a Serializable and initValidata
     * reads it back with getString, which works because the value is a String.
     */
    private static final String KEY = "TID";
    private LoadingPage mLoadingPage;
    private IRecyclerView mIRecyclerView;
    private String mUrl;
    /**
     * Taken from ThreadManager in initValidata but not used by any request in this class.
     */
    public ThreadManager.ThreadPool mThreadPool;
    private View mView;
    /**
     * Raw "data" array from the JSON response, parsed by fastjson. News items are Maps; the
     * adapter holds this same list, so the clear and addAll calls in isPullRefreshView change what
     * it shows.
     */
    private List<Object> mNewsListNormalBeanList;
    private NewsListAdapterBak mNewsListAdapter;
    private LoadMoreFooterView mLoadMoreFooterView;
    /**
     * Result of the latest refresh or load-more request. It is set to null before each parse, so a
     * null here means that request failed or its code was not "1".
     */
    private List<Object> newlist;
    /**
     * Tells DataChange and isPullRefreshView whether newlist replaces the list (refresh) or is
     * appended to it (load more).
     */
    private boolean isPullRefresh = true;
    private String tid;
    /**
     * Set once cached data is on screen, so later network failures show a toast instead of
     * replacing that content with the error page.
     */
    private boolean isShowCache = false;
    //请求锁
    private boolean isConnectState = false;

    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();// 用来存放广告View和其在列表中对应的position
    private NativeExpressAD mADManager;
    /**
     * Ad views from the last onADLoaded; each placed view also has a key in mAdViewPositionMap.
     */
    private List<NativeExpressADView> mAdViewList;


    /**
     * The title argument is stored under KEY and becomes the "type" request parameter, so it must
     * be the category id the server expects.
     */
    public static NewsListFragmentBak newInstance(String title) {
        Bundle args = new Bundle();
        args.putSerializable(KEY, title);
        NewsListFragmentBak fragment = new NewsListFragmentBak();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news_list, group, false);
        initView();
        // Builds the request URL and shows cached data before starting the network request, so
        // initView must run first to create the views it fills.
        initValidata();
        initListener();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // The receiver scrolls this list back to the top and reloads it. Priority affects only the
        // order among receivers of ordered broadcasts.
        intentFilter.addAction("cn.prilafen.news.wangfei.broadclicklist.news");
        intentFilter.setPriority(Integer.MAX_VALUE);
        getContext().registerReceiver(myReceiver, intentFilter);
        return mView;
    }

    /**
     * A broadcast does not reset isShowCache, and requestData returns at once while another
     * request holds the lock.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //设置要显示的页面位置
            mIRecyclerView.smoothScrollToPosition(0);
            //请求数据
            initValidata();
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it, each view rebuild would leave
        // one more registered receiver holding this fragment.
        getContext().unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    private void initNativeExpressAD() {
        //设置广告尺寸
        ADSize size = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // Full-width, auto-height native express ads; ADUtils.AD_COUNT ads are requested at once,
        // and results arrive in the listener below.
        mADManager = new NativeExpressAD(getActivity(), size, ADUtils.APPID, ADUtils.NativeExpressPosID, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                //填充广告数据
                if (mNewsListNormalBeanList == null || mNewsListAdapter == null) {
                    return;
                }
                mAdViewList = list;
                for (int i = 0; i < mAdViewList.size(); i++) {
                    //添加到list中，下面是位置
                    int position = ADUtils.FIRST_AD_POSITION + ADUtils.ITEMS_PER_AD * i;
                    if (position < mNewsListNormalBeanList.size()) {
                        // Remembered so that onADClosed can find the index to remove the view
                        // from.
                        mAdViewPositionMap.put(mAdViewList.get(i), position); // 把每个广告在LIST中的位置记录下来
                        mNewsListAdapter.addADViewToPosition(position, mAdViewList.get(i));
                    }
                }
                mNewsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
            }

            @Override
            public void onADClicked(NativeExpressADView view) {

            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                if (mNewsListAdapter != null) {
                    // Looks up the index recorded in onADLoaded. If the list changed after
                    // placement, that index may no longer match the view's row.
                    int viewposition = mAdViewPositionMap.get(view);
                    mNewsListAdapter.removeADView(viewposition, view);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView view) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView view) {

            }
        });
        mADManager.loadAD(ADUtils.AD_COUNT);
    }


    @Override
    public void initView() {
        mLoadingPage = (LoadingPage) mView.findViewById(R.id.loading_page);
        mIRecyclerView = (IRecyclerView) mView.findViewById(R.id.iRecyclerView);
        mIRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mIRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        // The footer is kept so that listeners and callbacks can set its LOADING, ERROR and GONE
        // states.
        mLoadMoreFooterView = (LoadMoreFooterView) mIRecyclerView.getLoadMoreFooterView();
        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(getActivity());
        // Header height is 80dp converted to pixels for this device's screen density.
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getActivity(), 80)));
        mIRecyclerView.setRefreshHeaderView(refreshHeaderView);
        //显示加载页面
        showLoadingPage();
    }

    @Override
    public void initValidata() {
        // Without arguments tid stays null, and null goes into both the analytics event and the
        // "type" parameter.
        if (getArguments() != null) {
            tid = getArguments().getString(KEY);
        }
        MobclickAgent.onEvent(getContext(), "news_tips", tid);
        mThreadPool = ThreadManager.getThreadPool();
        // A TreeMap keeps parameters in key order, so the same category always yields the same
        // URL, and that URL is the cache key in getNewsFromCache.
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/news/index");
        params.put("type", tid);
        params.put("startkey", "");
        // An empty startkey asks for the first page of 30 items; PullUpToRefresh sends the last
        // item's id here instead.
        params.put("num", "30");
        mUrl = CommonUtil.controlUrl(params);
        getNewsFromCache();
    }

    private void getNewsFromCache() {
        String cache = getCache(mUrl);
        if (cache != null) {
            // The cache holds the raw response JSON saved after a successful request, so only its
            // "data" array is read.
            mNewsListNormalBeanList = (List<Object>) JSON.parseObject(cache, new TypeReference<Map<String, Object>>() {
            }).get("data");
            if (mNewsListNormalBeanList != null) {
                bindData();
                showNewsPage();
                isShowCache = true;
            }
        }
        // Even after the cache is shown, a network request runs if one is possible; the error page
        // appears only when nothing was drawn.
        if (NetworkStatus.isConnected()) {
            requestData();
        } else {
            ToastUtils.showShort("没有网络");
            if (!isShowCache) {
                showErroPage();
            }
        }
    }

    public void requestData() {
        // Request lock shared with DownToRefresh and PullUpToRefresh; each callback releases it,
        // and while it is held the call does nothing.
        if (!isConnectState) {
            isConnectState = true;
            HttpUtils.getClient().url(mUrl).onExecute(new StringCallBack() {
                @Override
                public void onFailed(Throwable throwable) {
                    ToastUtils.showShort(throwable.getMessage());
                    if (!isShowCache) {
                        showErroPage();
                    }
                    isConnectState = false;
                }

                @Override
                public void onSucceed(String resultJson) {
                    Map<String, Object> map = JSON
                            .parseObject(resultJson,
                                    new TypeReference<Map<String, Object>>() {
                                    });
                    // A missing "data" array leaves the current screen as it is, but the lock is
                    // still released and ads are still requested.
                    mNewsListNormalBeanList = (List<Object>) map.get("data");
                    if (mNewsListNormalBeanList != null) {
                        //填充数据
                        bindData();
                        //显示页面
                        showNewsPage();
                        //存储更新日期
                        saveUpdateTime(tid, System.currentTimeMillis());
                        //设置缓存
                        saveCache(mUrl, resultJson);
                    }
                    isConnectState = false;
                    // Runs on every successful response, including retries from the error page and
                    // reloads from the broadcast.
                    initNativeExpressAD();
                }
            });
        }
    }

    @Override
    public void bindData() {
        // Each bind creates a new adapter over the current list and the shared ad position map,
        // replacing any earlier one.
        mNewsListAdapter = new NewsListAdapterBak(BaseApp.getContext(), mNewsListNormalBeanList, mAdViewPositionMap);
        mIRecyclerView.setIAdapter(mNewsListAdapter);
        mNewsListAdapter.setOnItemClickListener(new NewsListAdapterBak.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check guards against a stale click after the list has shrunk.
                if (mNewsListNormalBeanList.size() > position && position >= 0) {
                    Object obj = mNewsListNormalBeanList.get(position);
                    // Rows that are not Maps, such as ad entries, do not open the detail screen.
                    if (obj instanceof Map) {
                        Map<String, Object> pic1 = (Map<String, Object>) mNewsListNormalBeanList.get(position);
                        // Each news Map must have url, id, type and topic, because toString on a
                        // missing key throws.
                        String url = pic1.get("url").toString();
                        String id = pic1.get("id").toString();
                        String type = pic1.get("type").toString();
                        String topic = pic1.get("topic").toString();
                        //获取到id了以后进行页面跳转
                        Intent intent = new Intent(getActivity(), NewsInfoActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("id", id);
                        intent.putExtra("type", type);
                        intent.putExtra("title", topic);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void initListener() {
        mIRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                DownToRefresh();
            }
        });
        mIRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging is skipped when the footer blocks it (for example while loading or after
                // an error) or when the adapter has no items.
                if (mLoadMoreFooterView.canLoadMore() && mNewsListAdapter.getItemCount() > 0) {
                    PullUpToRefresh();
                }
            }
        });
    }

    public void DownToRefresh() {
        if (!isConnectState) {
            Map<String, String> params = new TreeMap<>();
            params.put("v_act", "/news/index");
            params.put("type", tid);
            params.put("startkey", "");
            params.put("num", "30");
            // The URL is rebuilt because PullUpToRefresh overwrites mUrl with a paged URL, and the
            // first-page URL is also the cache key.
            mUrl = CommonUtil.controlUrl(params);
            isConnectState = true;
            HttpUtils.getClient().url(mUrl).onExecute(new StringCallBack() {
                @Override
                public void onFailed(Throwable throwable) {
                    ToastUtils.showShort(throwable.getMessage());
                    mIRecyclerView.setRefreshing(false);
                    mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    isConnectState = false;
                }

                @Override
                public void onSucceed(String resultJson) {
                    isPullRefresh = true;
                    newlist = null;
                    // Only a non-empty body with code "1" fills newlist; otherwise DataChange
                    // reports failure and the list stays as it was.
                    if (!"".equals(resultJson)) {
                        Map<String, Object> result = JSON
                                .parseObject(resultJson,
                                        new TypeReference<Map<String, Object>>() {
                                        });
                        if ("1".equals(result.get("code").toString())) {
                            //刷新数据列表
                            newlist = (List<Object>) result.get("data");
                        }
                    }
                    // Called after both success and failure, so the refresh header is always
                    // dismissed.
                    DataChange();
                    isConnectState = false;
                    //存储更新日期
                    saveUpdateTime(tid, System.currentTimeMillis());
                    //设置缓存
                    if (newlist != null) {
                        // The cache is written only when the response gave data, so an empty or
                        // failed body never replaces a good cached page.
                        saveCache(mUrl, resultJson);
                    }
                }
            });
        }
    }

    /**
     * Requests the next 30 items after the id of the last news item and appends them through
     * DataChange.
     */
    public void PullUpToRefresh() {
        if (!isConnectState) {
            isConnectState = true;
            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            Map<String, String> params = new TreeMap<>();
            params.put("v_act", "/news/index");
            params.put("type", tid);
            String newkey = "";
            // Finds the paging key. If the last element is a Map its id is used; otherwise the one
            // before it is used. Example: with 12 elements ending in a non-Map, element 10's id is
            // sent. With one element the key stays empty and the first page is requested again.
            if (mNewsListNormalBeanList.size() > 1) {
                Object obj = mNewsListNormalBeanList.get(mNewsListNormalBeanList.size() - 1);
                if (obj instanceof Map) {
                    if (mNewsListNormalBeanList.size() > 1) {
                        newkey = ((Map<String, Object>) mNewsListNormalBeanList.get(mNewsListNormalBeanList.size() - 1)).get("id").toString();
                    }
                } else {
                    if (mNewsListNormalBeanList.size() > 2) {
                        newkey = ((Map<String, Object>) mNewsListNormalBeanList.get(mNewsListNormalBeanList.size() - 2)).get("id").toString();
                    }
                }
            }
            // 获取集合中的最后一个数据的ID
            params.put("startkey", newkey);
            params.put("num", "30");
            // This paged URL stays in mUrl, so requestData from the error page and the refresh
            // cache key use it until DownToRefresh or initValidata rebuilds it.
            mUrl = CommonUtil.controlUrl(params);
            HttpUtils.getClient().url(mUrl).onExecute(new StringCallBack() {
                @Override
                public void onFailed(Throwable throwable) {
                    ToastUtils.showShort(throwable.getMessage());
                    mIRecyclerView.setRefreshing(false);
                    mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    isConnectState = false;
                }

                @Override
                public void onSucceed(String resultJson) {
                    // Marks this result as an append before DataChange reads the flag.
                    isPullRefresh = false;
                    newlist = null;
                    if (!"".equals(resultJson)) {
                        Map<String, Object> result = JSON
                                .parseObject(resultJson,
                                        new TypeReference<Map<String, Object>>() {
                                        });
                        if ("1".equals(result.get("code").toString())) {
                            //刷新数据列表
                            newlist = (List<Object>) result.get("data");
                        }
                    }
                    // On failure with isPullRefresh false, DataChange hides the footer instead of
                    // leaving it in LOADING.
                    DataChange();
                    isConnectState = false;
                }
            });
        }
    }

    /**
     * Applies newlist, if present, through isPullRefreshView and shows a toast either way; for
     * failed load-more requests the footer is hidden.
     */
    private void DataChange() {
        if (newlist != null) {
            isPullRefreshView();
            ToastUtils.showShort("数据已更新");
        } else {
            ToastUtils.showShort("数据请求失败");
            if (!isPullRefresh) {
                mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
            }
        }
        //完成刷新
        mIRecyclerView.setRefreshing(false);
    }

    public void isPullRefreshView() {
        if (isPullRefresh) {
            // The list is cleared and refilled in place, not replaced, because the adapter keeps
            // its own reference to this list object.
            mNewsListNormalBeanList.clear();
            mNewsListNormalBeanList.addAll(newlist);
            mNewsListAdapter.notifyDataSetChanged();

        } else {
            // Appending keeps existing rows and any ads already placed at their indexes; new ads
            // are placed only by onADLoaded.
            mNewsListNormalBeanList.addAll(newlist);
            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }
        mNewsListAdapter.notifyDataSetChanged();
    }



    /**
     * 显示新闻页面
     */
    private void showNewsPage() {
        // LoadingPage switches to its success state while the recycler view becomes visible.
        mIRecyclerView.setVisibility(View.VISIBLE);
        mLoadingPage.setSuccessView();
    }

    /**
     * 显示加载页面
     */
    private void showLoadingPage() {
        // The list stays hidden until showNewsPage makes it visible.
        mIRecyclerView.setVisibility(View.INVISIBLE);
        mLoadingPage.setLoadingView();
    }

    /**
     * 显示数据为空页面
     */
    private void showEmptyPage() {
        // Hides the list and shows LoadingPage's empty state.
        mIRecyclerView.setVisibility(View.INVISIBLE);
        mLoadingPage.setEmptyView();
    }

    /**
     * 显示网络加载失败页面
     */
    private void showErroPage() {
        mIRecyclerView.setVisibility(View.INVISIBLE);
        mLoadingPage.setErrorView();
        // Tapping the error view retries with requestData, which reuses the current mUrl and does
        // nothing while another request holds the lock.
        mLoadingPage.setLoadingClickListener(new LoadingPage.LoadingClickListener() {
            @Override
            public void clickListener() {
                requestData();
            }
        });
    }

}
