/*
 * Loads paged JSON data over HTTP. The URL is taken from the ApiUrlBuilder at construction and
 * again on resetQuery. Each load adds pageNo and pageSize when paging is on, then sends a
 * JsonRequest tagged with this object's hash code. On reply the errno field is checked before the
 * page counter advances and the JSON goes to onResponse. Every failure sets FAILED and reaches
 * onError as an integer code, except an exception thrown while starting a load. The load methods
 * refuse to start while a load is running or after the last page; reload clears that.
 */
package com.dalvavex.video.base.dataloader;

import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class NetDataLoader extends DataLoader {
    public static final int FIRST_PAGE_NO = 0;
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final int DEFAULT_PAGE = 1;

    private ApiUrlBuilder urlBuilder;
    private String url;
    /**
     * Sent as pageNo. It returns to FIRST_PAGE_NO after the last page and moves ahead by pageStep
     * after every other successful page.
     */
    private int pageNo = FIRST_PAGE_NO;
    /**
     * Reread from QueryParams on each refreshUrl, so a value from setFetchAll is replaced by the
     * next resetQuery.
     */
    private boolean fetchAll = false;
    /**
     * Off by default, so no page parameters are appended unless setPaged(true) is called.
     */
    private boolean paged = false; // 是否提供分页信息
    protected boolean retryOnFailure;

    protected int pageStep = 1; // 加载下一页时页数+pageStep
    protected int pageSize = DEFAULT_PAGE_SIZE; // 每页数据个数
    private QueryParams queryParams;

    public NetDataLoader(ApiUrlBuilder builder, QueryParams parameters) {
        this.urlBuilder = builder;
        this.queryParams = parameters;
        refreshUrl();
    }

    public void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
    }

    public NetDataLoader(ApiUrlBuilder builder) {
        this(builder, QueryParams.create());
    }

    /**
     * Clears url first so that a failed build leaves it null. buildPageUrl then yields an empty
     * string, and requestPage fails with -500004 instead of reusing an old URL.
     */
    private void refreshUrl() {
        url = null;
        try {
            url = urlBuilder.getFullUrl();
        } catch (MissingRequiedParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        fetchAll = queryParams.get(QueryParams.FETCH_ALL_KEY, false);
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    protected void onBeforeLoad() {
    }

    /**
     * The page argument is not used in the URL, which takes the pageNo field; it is only handed
     * back to onResponse. The Integer hash-code tag is what cancel later matches.
     */
    protected void requestPage(final int page) {
        onBeforeLoad();
        String rawUrl = buildPageUrl();
        rawUrl = appendPageSize(rawUrl);
        // An empty URL means the builder produced none, so failure is reported right away and
        // nothing is sent.
        if (TextUtils.isEmpty(rawUrl)) {
            setLoadState(LOAD_STATE_FAILED);
            onError(-500004);
            return;
        }
        Logger2.debug("NetDataLoader", "this.hashCode:" + this.hashCode() + "\u3000\uff0c" + "\u3000raw rul:" + rawUrl);
        JsonRequest jsRequest = new JsonRequest(rawUrl, Integer.valueOf(this.hashCode()),
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // handleErrorResponse has already set FAILED and called onError, so
                        // nothing more is done.
                        if (handleErrorResponse(jsonObject)) {
                            return;
                        }
                        // On the last page the counter goes back to the first page, and FINISHED
                        // blocks further loads until reload.
                        if (isLastPage(jsonObject)) {
                            setLoadState(LOAD_STATE_FINISHED);
                            pageNo = FIRST_PAGE_NO;
                        } else {
                            setLoadState(LOAD_STATE_NORMAL);
                            pageNo += pageStep;
                        }
                        onResponse(jsonObject, page);
                    }

                    @Override
                    public void onError(HttpError httpError) {
                        setLoadState(LOAD_STATE_FAILED);
                        // A null HttpError falls back to -500000, the same as HttpError's default
                        // code.
                        NetDataLoader.this.onError(httpError != null ? httpError.getCode() : -500000);
                    }
                });
        jsRequest.setShouldRetry(retryOnFailure);
        HttpClient.addRequest(jsRequest, retryOnFailure);
    }

    // 返回true表示出错了
    protected boolean handleErrorResponse(JSONObject jsonObject) {
        boolean isError = true;
        if (jsonObject == null) {
            setLoadState(LOAD_STATE_FAILED);
            onError(-500006);
            return isError;
        }
        String errno = jsonObject.optString("errno", "0");
        if (errno.equals("0") || errno.equals("200004")) {
            isError = false;
        }
        if (isError) {
            setLoadState(LOAD_STATE_FAILED);
            handleErrorCode(errno);
        }
        return isError;
    }

    protected void handleErrorCode(String errorCodeString) {
        int errno;
        try {
            // A non-numeric errno such as abc cannot be parsed and becomes -500007.
            errno = Integer.valueOf(errorCodeString);
        } catch (Exception e) {
            errno = -500007;
        }
        onError(errno);
    }

    protected boolean isLastPage(JSONObject jsonObject) {
        // With fetchAll every response is the last page; otherwise errno 200004 marks the end.
        return fetchAll || jsonObject.optString("errno", "0").equals("200004");
    }

    @Override
    public void loadData() {
        // Stops a second request while one is in flight, and stops loading past the end.
        if (getLoadState() == LOAD_STATE_LOADING || getLoadState() == LOAD_STATE_FINISHED) {
            return;
        }
        pageStep = 1;
        pageSize = DEFAULT_PAGE_SIZE;
        startLoad(FIRST_PAGE_NO);
    }

    /**
     * The step and size set here stay for later calls. For example, step 2 and size 20 send
     * pageSize=20 and move pageNo through 0, 2, 4 on successive successful loads, until loadData
     * or loadWithDefaults resets them to 1 and 10.
     */
    public void loadPageWith(int step, int perPageSize, int page) {
        if (getLoadState() == LOAD_STATE_LOADING || getLoadState() == LOAD_STATE_FINISHED) {
            return;
        }
        pageStep = step;
        pageSize = perPageSize;
        startLoad(page);
    }

    public void loadWithDefaults(int page) {
        if (getLoadState() == LOAD_STATE_LOADING || getLoadState() == LOAD_STATE_FINISHED) {
            return;
        }
        pageStep = 1;
        pageSize = DEFAULT_PAGE_SIZE;
        startLoad(page);
    }

    /**
     * LOADING is set before sending so that the load methods reject overlapping calls. An
     * exception while building or sending leaves FAILED without calling onError.
     */
    protected void startLoad(final int page) {
        setLoadState(LOAD_STATE_LOADING);
        try {
            requestPage(page);
        } catch (Exception e) {
            setLoadState(LOAD_STATE_FAILED);
        }
    }

    @Override
    public void cancel() {
        // Cancels every queued, running or tracked call carrying this loader's tag; the load state
        // is left as it is.
        HttpClient.cancelRequests(Integer.valueOf(this.hashCode()));
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void resetQuery(ApiUrlBuilder apiUrlBuilder) {
        // A null builder is ignored. Otherwise the URL and fetchAll are rebuilt, while pageNo and
        // the load state are kept.
        if (apiUrlBuilder != null) {
            urlBuilder = apiUrlBuilder;
            refreshUrl();
        }
    }

    private String buildPageUrl() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // fetchAll takes precedence over paged, so no page parameters are added.
        if (fetchAll) {
            return url;
        }
        if (paged) {
            // For a url ending in ?id=7 with pageNo 2 this gives ?id=7&pageNo=2, and
            // appendPageSize then adds &pageSize=10.
            return url + "&pageNo=" + pageNo;
        }
        return url;
    }

    private String appendPageSize(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            return "";
        }
        if (fetchAll) {
            return rawUrl;
        }
        if (paged) {
            return rawUrl + "&pageSize=" + pageSize;
        }
        return rawUrl;
    }

    @Override
    public void reload() {
        // Setting NORMAL lifts the FINISHED or LOADING guard so that loadData runs; loadData then
        // puts step and size back to 1 and 10.
        pageNo = FIRST_PAGE_NO;
        setLoadState(LOAD_STATE_NORMAL);
        loadData();
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    protected abstract void onResponse(JSONObject jsonObject, int page);

    protected abstract void onError(int errno);

    public void setFetchAll(boolean fetchAll) {
        this.fetchAll = fetchAll;
    }

    public void setPaged(boolean paged) {
        this.paged = paged;
    }
}
