package cn.prilafen.news.wangfei.http;

/**
 * Result of an HttpUtils request, delivered on the main thread: the reply body, or the failure.
 */
public interface StringCallBack {
    void onSucceed(String result);

    void onFailed(Throwable throwable);
}
