/*
 * A request whose result is the response body parsed as a JSONObject. Flags set here are read
 * elsewhere; signEnabled, for example, is checked by ParamsPreprocessor. Responses go through
 * status, body-read, empty-body and parse checks in that order, each with its own failure code.
 */
package com.dalvavex.video.base.network.request;

import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.exception.RetryException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 返回 JSON 对象的请求
 */
public class JsonRequest extends BaseRequest<JSONObject> {
    private boolean shouldCache;
    private boolean signEnabled;
    private boolean gzipEnabled;
    private int priority;

    public JsonRequest(String url, Object tag, ResultCallback callback) {
        this(0, url, tag, callback);
    }

    public JsonRequest(int type, String url, Object tag, ResultCallback callback) {
        super(type, url, tag, callback);
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public void setRetryEnabled(boolean retry) {
        // setRetryEnabled and setRetryOnError both set the same inherited shouldRetry flag.
        setShouldRetry(retry);
    }

    public void setRetryOnError(boolean retry) {
        setShouldRetry(retry);
    }

    public void setSignEnabled(boolean signEnabled) {
        this.signEnabled = signEnabled;
    }

    public boolean isSignEnabled() {
        return signEnabled;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setHighPriority(boolean high) {
        // High priority stores 2. Otherwise 0 is stored, the same as the field's default.
        setPriority(high ? 2 : 0);
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = resolveCode(response, 0);
        // A non-zero status code ends the request here, before any attempt to read the body.
        if (code != 0) {
            deliverFailure(call, new HttpError("http status " + code, code));
            return;
        }
        String body;
        try {
            body = readBody(response);
        } catch (RetryException e) {
            // Same read-failure code, -500002, as CustomRequest.
            deliverFailure(call, new HttpError(e, -500002));
            return;
        }
        if (body == null) {
            // A null body fails with -500006 before any parse is attempted.
            deliverFailure(call, new HttpError("empty response", -500006));
            return;
        }
        // This try also covers deliverSuccess, so an exception thrown by it is reported as failure
        // code -500007, the same as invalid JSON.
        try {
            deliverSuccess(call, new JSONObject(body));
        } catch (Exception e) {
            deliverFailure(call, new HttpError(e, -500007));
        }
    }
}
