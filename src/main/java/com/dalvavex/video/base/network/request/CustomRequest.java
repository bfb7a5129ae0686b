/*
 * A request whose result is the raw response body as a string. Status, read and retry failures are
 * reported as HttpError codes.
 */
package com.dalvavex.video.base.network.request;

import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.exception.RetryException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 返回原始字符串的请求
 */
public class CustomRequest extends BaseRequest<String> {

    public CustomRequest(String url, Object tag, ResultCallback callback) {
        this(0, url, tag, callback);
    }

    public CustomRequest(int type, String url, Object tag, ResultCallback callback) {
        super(type, url, tag, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A non-zero result from resolveCode ends the request as a failure carrying that same
        // code.
        int code = resolveCode(response, 0);
        if (code != 0) {
            deliverFailure(call, new HttpError("http status " + code, code));
            return;
        }
        try {
            // The body is delivered as read, with no empty check, unlike JsonRequest.
            deliverSuccess(call, readBody(response));
        } catch (RetryException e) {
            // A RetryException while reading the body becomes failure code -500002.
            deliverFailure(call, new HttpError(e, -500002));
        }
    }
}
