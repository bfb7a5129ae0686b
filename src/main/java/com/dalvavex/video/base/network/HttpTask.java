/*
 * Links one OkHttp Call to a BaseRequest: start enqueues the call with this task as its callback.
 * Each outcome goes first to an optional RequestListener, then to the request. Failures become an
 * HttpError whose code tells a canceled call apart from other failures. Responses go to the
 * request's onResponse and are closed after it returns.
 */
package com.dalvavex.video.base.network;

import com.dalvavex.net.NetworkStatus;
import com.dalvavex.utils.Logger2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * http请求任务
 */

public  class HttpTask implements Callback {

    protected RequestListener     listener = null;
    protected BaseRequest         request;
    protected Call                call;

    /**
     * Returns false for a null call or when this task already holds a call, so each task runs at
     * most one call.
     */
    public boolean start(Call call) {
        if (call == null || this.call != null) {
            return false;
        }

        this.call = call;
        this.call.enqueue(this);

        return true;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public BaseRequest getRequest() {
        return request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.onRequestFailed(request, call, e);
        }

        // -500008 marks a canceled call and -500003 any other I/O failure. Logging is skipped for
        // canceled calls and when the network is down.
        boolean isCanceled = call != null && call.isCanceled();

        if (request != null) {
            int code;
            if (isCanceled) {
                code = -500008;
            }
            else {
                code = -500003;
            }
            request.dispatchFailure(call, new HttpError(e, code));
        }

        // 请求取消的，不记录异常
        if (!isCanceled && Logger2.isLogEnabled() && NetworkStatus.isNetworkConnected(true)) {

            String url = (request == null) ? "null" : request.getUrl();
            String error = (e == null) ? "null" : e.getMessage();
            Logger2.error(
                    "HttpTask",
                    "onFailure url: " + url + " error:" + error);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {

        if (listener != null) {
            listener.onRequestResponse(request, call, response);
        }

        // Without a call or a request, the response is only closed.
        if (call == null || request == null) {
            response.close();
            return;
        }

        try {
            if (!this.call.isCanceled()){
                request.onResponse(call, response);
            }
        } finally {
            response.close();
        }
    }

}
