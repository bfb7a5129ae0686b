/*
 * Loads a channel's video feed from a local cache or from the network, one request at a time, and
 * reports the result to a PageListener on the main thread. A caller sets the tab with initTab,
 * then calls loadFromCache or loadFromNetwork. Both build requestUrl and go through loadCache or
 * loadNetwork, which end in finishLoad and notifyListener. A cache hit fills videoResList, while
 * network responses fill the cached-video, subject and keyword data. Page numbers for the two tab
 * types are stored in Prefs and advanced on each network request.
 */
package com.dalvavex.video.datamanager.loader;

import android.text.TextUtils;

import com.dalvavex.utils.Prefs;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.keyword.KeywordLoader;
import com.dalvavex.video.datamanager.cache.CacheDataLoader;
import com.dalvavex.video.sdkconfig.UrlBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Loader for video resources.
 */
public class VideoResLoader {

    // Tab type
    protected final int TAB_VIDEO = 97;
    /**
     * Only tabs of these two types get page numbers; for any other tabType, requestUrl is sent
     * unchanged.
     */
    protected final int TAB_PREMIERE = 98;

    protected int tabType;
    protected String tabId;

    protected int videoPageNo;
    protected int premierePageNo;

    protected final int DEFAULT_PAGE = 0;
    /**
     * Page numbers wrap back to DEFAULT_PAGE after passing this value.
     */
    protected final int MAX_PAGE_NO = 9999;

    protected boolean loadingMore;

    // Error code
    protected int errorCode;

    protected String requestUrl;

    // Channel id
    protected int channelId;

    // Cache loader
    protected CacheDataLoader cacheLoader;

    // Listeners.
    protected PageListener listener;
    protected CacheChecker cacheChecker;

    // Data
    private List<VideoResInfo> videoResList;
    private List<VideoResInfo> cacheVideoResList;

    private List<SubjectVideoResInfo> subjectResList;

    /**
     * Written from the network callback and read by getters; volatile makes each new reference
     * visible to readers on other threads.
     */
    private volatile KeywordLoader keywordInfo;
    private volatile String keywordText;

    // Flags
    private AtomicBoolean isRequesting;
    /**
     * Set once any load finishes, success or failure, and cleared only by reset.
     */
    private AtomicBoolean isLoaded;
    private AtomicBoolean isFromCache;
    /**
     * True for loads started through loadFromCache, even when they end up going to the network.
     */
    private AtomicBoolean isCacheRequest;

    public VideoResLoader() {
        videoResList = Collections.synchronizedList(
                new ArrayList<VideoResInfo>());
        cacheVideoResList = Collections.synchronizedList(
                new ArrayList<VideoResInfo>());

        subjectResList = Collections.synchronizedList(
                new ArrayList<SubjectVideoResInfo>());

        isRequesting = new AtomicBoolean(false);
        isLoaded = new AtomicBoolean(false);
        isFromCache = new AtomicBoolean(false);
        isCacheRequest = new AtomicBoolean(false);
    }

    /**
     * Only the first call with a non-empty tab id takes effect. It restores the saved page number
     * for the matching tab type and creates the cache loader that loadCache depends on. A call
     * with an empty id sets the fields but leaves cacheLoader unset, so a later call can still
     * initialize the tab.
     */
    public void initTab(int tabType, String tabId) {
        if (!TextUtils.isEmpty(this.tabId)) {
            // Already init.
            return;
        }

        this.tabType = tabType;
        this.tabId = tabId;

        syncVideoPage(false);
        syncPremierePage(false);

        if (!TextUtils.isEmpty(this.tabId)) {
            cacheLoader = new CacheDataLoader(this.tabId);
        }
    }

    /**
     * With save true, the current page number is written to Prefs; with false, it is read back,
     * defaulting to DEFAULT_PAGE. Calls for any other tab type do nothing.
     */
    public void syncVideoPage(boolean save) {
        if (tabType != TAB_VIDEO) {
            return;
        }
        if (save) {
            Prefs.putInt("key_video_tab_page_no", videoPageNo);
        } else {
            videoPageNo = Prefs.getInt(
                    "key_video_tab_page_no", DEFAULT_PAGE);
        }
    }

    /**
     * Same as syncVideoPage, for the premiere tab and its own key.
     */
    public void syncPremierePage(boolean save) {
        if (tabType != TAB_PREMIERE) {
            return;
        }
        if (save) {
            Prefs.putInt("key_premiere_tab_page_no", premierePageNo);
        } else {
            premierePageNo = Prefs.getInt(
                    "key_premiere_tab_page_no", DEFAULT_PAGE);
        }
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void setCacheChecker(CacheChecker checker) {
        this.cacheChecker = checker;
    }

    /**
     * Loads data from cache first, falling back to the network when the cache is empty.
     */
    public boolean loadFromCache(boolean loadingMore, String path,
                                 String query, int channelId) {
        return loadInternal(loadingMore, path, query, channelId, false);
    }

    /**
     * Loads data from network directly.
     */
    public boolean loadFromNetwork(boolean loadingMore, String path,
                                   String query, int channelId) {
        return loadInternal(loadingMore, path, query, channelId, true);
    }

    public boolean isRequesting() {
        return isRequesting.get();
    }

    public boolean isLoaded() {
        return isLoaded.get();
    }

    public boolean isFromCache() {
        return isFromCache.get();
    }

    public boolean isCacheRequest() {
        return isCacheRequest.get();
    }

    /**
     * Clears the loaded data and the loaded flag but not isRequesting, so a request already in
     * flight still completes and can refill the lists.
     */
    public void reset() {
        isLoaded.set(false);
        videoResList.clear();
        cacheVideoResList.clear();
        subjectResList.clear();
        keywordInfo = null;
        keywordText = null;
    }
    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Returns a copy, so callers can iterate without holding the synchronized list's lock.
     */
    public List<VideoResInfo> getVideoResList() {
        return new ArrayList<VideoResInfo>(videoResList);
    }

    public List<VideoResInfo> getCacheVideoResList() {
        return new ArrayList<VideoResInfo>(cacheVideoResList);
    }

    public List<SubjectVideoResInfo> getSubjectResList() {
        return new ArrayList<SubjectVideoResInfo>(subjectResList);
    }

    public KeywordLoader getKeywordInfo() {
        return keywordInfo;
    }

    public String getKeywordText() {
        return keywordText;
    }

    /**
     * Returns true whether it starts a load or finds one already running; in the latter case the
     * new arguments are ignored. compareAndSet lets only one of several racing callers win, and
     * isRequesting stays set until finishLoad clears it.
     */
    private boolean loadInternal(boolean loadingMore, String path,
                                 String query, int channelId, boolean isNetwork) {
        if (!isRequesting.compareAndSet(false, true)) {
            return true;
        }
        this.channelId = channelId;
        // The query is appended to the channel URL built from path and tabType; the page number is
        // added later, for each network request.
        requestUrl = UrlUtils.appendQuery(
                UrlBuilder.buildChannelListUrl(path, tabType), query);
        setLoadingMore(loadingMore);
        isCacheRequest.set(!isNetwork);
        if (isNetwork) {
            loadNetwork();
        } else {
            loadCache();
        }
        return true;
    }

    /**
     * Advances the current tab's page counter before each request. For example, videoPageNo 4
     * becomes 5 and gives pageNo=5, while 9999 becomes 10000, exceeds MAX_PAGE_NO and resets to 0.
     * An empty URL returns early without touching the counter.
     */
    private String buildPageUrl(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return origin;
        }
        if (TAB_VIDEO == tabType) {
            videoPageNo++;
            if (videoPageNo < 0 || videoPageNo > MAX_PAGE_NO) {
                videoPageNo = DEFAULT_PAGE;
            }
            return UrlUtils.appendQueryParam(origin, "pageNo",
                    String.valueOf(videoPageNo));
        } else if (TAB_PREMIERE == tabType) {
            premierePageNo++;
            if (premierePageNo < 0 || premierePageNo > MAX_PAGE_NO) {
                premierePageNo = DEFAULT_PAGE;
            }
            return UrlUtils.appendQueryParam(origin, "pageNo",
                    String.valueOf(premierePageNo));
        }
        return origin;
    }

    /**
     * A null or empty cache result falls through to the network; otherwise the cached items
     * replace videoResList.
     */
    protected void loadCache() {
        cacheLoader.load(new CacheDataLoader.ResultCallback() {
            @Override
            public void onResult(List<VideoResInfo> dataList, boolean reachedEnd) {
                if (dataList == null || dataList.isEmpty()) {
                    loadNetwork();
                } else {
                    videoResList.clear();
                    videoResList.addAll(dataList);
                    // A checker returning true also triggers a network refresh. With no checker
                    // set, a non-empty cache ends the load here as a successful cache load.
                    if (cacheChecker != null && cacheChecker.isCacheValid()) {
                        loadNetwork();
                    } else {
                        finishLoad(true, true, 0);
                    }
                }
            }
        });
    }

    protected void loadNetwork() {
        JsonRequest request = new JsonRequest(
                buildPageUrl(requestUrl), Integer.valueOf(hashCode()),
                new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // First parse video list.
                List<VideoResInfo> videoResList =
                        VideoListParser.parseVideoList(result,
                                tabType, 0);
                // The three parses run independently. Each list is replaced only when the response
                // yields a non-empty one, so an empty or failed parse keeps the previous data.
                if (videoResList != null && !videoResList.isEmpty()) {
                    cacheVideoResList.clear();
                    cacheVideoResList.addAll(videoResList);
                }

                // Second parse subject list.
                List<SubjectVideoResInfo> subjectList =
                        SubjectListParser.parseSubjectList(
                                result, tabType, 0);
                if (subjectList != null && !subjectList.isEmpty()) {
                    subjectResList.clear();
                    subjectResList.addAll(subjectList);
                }

                // Third parse keywords.
                KeywordLoader loader = new KeywordLoader();
                keywordText = loader.parseKeywords(result);
                // keywordInfo is replaced only when keywords were found, but keywordText is always
                // overwritten, possibly with "".
                if (!TextUtils.isEmpty(keywordText)) {
                    keywordInfo = loader;
                }

                // Success is reported even if none of the three parses produced data.
                finishLoad(false, true, 0);
            }

            @Override
            public void onError(HttpError error) {
                // A null error object is reported with code -500000.
                finishLoad(false, false,
                        error != null ? error.getCode() : -500000);
            }
        });
        request.setShouldCache(true);
        HttpClient.addRequest(request, true);
        // The advanced page number is saved right after the request is queued, before its outcome
        // is known.
        if (TAB_VIDEO == tabType) {
            syncVideoPage(true);
        } else if (TAB_PREMIERE == tabType) {
            syncPremierePage(true);
        }
    }

    /**
     * Ignored when no request is in progress, so a late or repeated completion cannot notify
     * twice. The flags are set before the listener is posted, so isLoaded, isFromCache and
     * getErrorCode already reflect this load when the callback runs.
     */
    protected void finishLoad(boolean fromCache, boolean success, int error) {
        if (!isRequesting.get()) {
            return;
        }
        isFromCache.set(fromCache);
        isLoaded.set(true);
        isRequesting.set(false);
        errorCode = success ? 0 : error;
        notifyListener(fromCache, success);
    }

    /**
     * The runnable reads listener and errorCode when it runs on the main thread, not when it is
     * posted. A cache result reports onCacheLoaded; otherwise success picks onNetworkLoaded and
     * failure picks onLoadFailed.
     */
    public void notifyListener(final boolean fromCache, final boolean success) {
        // Notify the listener on the main thread
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fromCache) {
                    listener.onCacheLoaded();
                } else if (success) {
                    listener.onNetworkLoaded();
                } else {
                    listener.onLoadFailed(errorCode);
                }
            }
        });
    }
}
