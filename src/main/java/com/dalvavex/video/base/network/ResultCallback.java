package com.dalvavex.video.base.network;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {

    /**
     * 接口请求成功后回调
     */
    void onSuccess(T response);

    /**
     * 接口请求失败后回调
     */
    void onError(HttpError error);
}
