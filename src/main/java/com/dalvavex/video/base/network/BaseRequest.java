/*
 * Holds the state of one HTTP call (URL, headers, form params, file paths, callback, retry and DES
 * flags) and turns it into OkHttp headers and bodies. Subclasses override onResponse and can read
 * the body through readBody, which decrypts it when a DES key is set. Results reach the
 * ResultCallback through deliverSuccess or deliverFailure, which post them to the main or a worker
 * thread and drop them if the Call was canceled. On failure, a request with shouldRetry set is
 * rebuilt once for the other of two fixed hosts, and retryWithSign rebuilds an encrypted request
 * without psw and sign. Both retry paths go through enqueueRetry, which copies this request's
 * state onto the new one and hands it to HttpClient.
 */
package com.dalvavex.video.base.network;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.des.DESException;
import com.dalvavex.utils.des.DesUtil;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.base.network.request.CustomRequest;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.base.network.exception.RetryException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * T is the type that deliverSuccess passes to ResultCallback.onSuccess.
 */
public abstract class BaseRequest<T> {
    public static final String TAG = "d";

    public static final int HTTP_OK = 200;

    public interface RequestCode {
        int CODE_NONE = -1;//没有code
        int CODE_0 = 0;
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
        int CODE_4 = 4;
        int CODE_5 = 5;
        int CODE_6 = 6;
        int CODE_7 = 7;
    }

    public final int requestType;//http请求类型
    private String url;//访问链接
    /**
     * Random DES key set by enableDes(true). When it is non-empty, readBody decrypts the body with
     * it; null means bodies are returned as read.
     */
    private String desKey;
    /**
     * Only retryWithSign reads this flag, and every retry copy has it cleared by enqueueRetry.
     */
    private boolean encrypted;
    public final ResultCallback<T> callback;//返回回调
    protected Object tag;//请求的标志
    /** 请求结果返回主线程 or 子线程 */
    protected boolean callbackOnMain = true;
    /** 是否已经重试过 */
    protected boolean retried = false;
    /** 是否第一次失败时、请求另外一台服务器 */
    protected boolean shouldRetry;
    /** 重试次数 */
    protected int retryCount;
    /** 请求的header参数 */
    protected HashMap<String, String> headers;
    /** 请求的参数 */
    protected HashMap<String, String> params;
    /** 上传文件参数 */
    protected HashMap<String, String> files;


    /**
     * The raw callback is stored as ResultCallback<T>. If it is null, deliverSuccess and
     * deliverFailure return without doing anything.
     */
    public BaseRequest(int type, String url, Object tag, ResultCallback callback) {
        this.requestType = type;
        this.url = url;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Leaves requestType at -1.
     */
    public BaseRequest(String url, Object tag, ResultCallback callback) {
        this(-1, url, tag, callback);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    public boolean isRetried() {
        return retried;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public String getDesKey() {
        return desKey;
    }

    /**
     * Each call with true draws a fresh random key. readBody decrypts with whatever key is set
     * when it runs, so the key must not change between sending and reading.
     */
    public void enableDes(boolean enabled) {
        if (enabled) {
            this.desKey = DesUtil.generateRandomKey();
        }
        else {
            desKey = null;
        }
    }

    public void setCallbackOnMain(boolean callbackOnMain) {
        this.callbackOnMain = callbackOnMain;
    }

    /**
     * HttpTask.onFailure calls this. deliverFailure may start a host retry instead of reporting
     * the error.
     */
    public void dispatchFailure(Call call, HttpError error) {
        deliverFailure(call, error);
    }


    /**
     * 获取请求结果
     *
     * @return 如果数据经过des加密，返回解密后的数据
     */
    protected String readBody(Response response) throws RetryException {
        String result = null;
        if (response == null) {
            Logger2.debug(TAG, "response is null");
            return result;
        }

        // OkHttp's string() consumes the body, so it can be read only once per response. A null
        // body throws here and falls into the generic catch, which returns null.
        try {
            result = response.body().string();

            Logger2.debug(TAG, "response body:" + result);

            String desKey = getDesKey();
            Logger2.debug(TAG, "des key:" + (TextUtils.isEmpty(desKey) ? desKey : "***"));
            // Decrypts only when both the key and the body are non-empty, so an empty body passes
            // through unchanged.
            if (!TextUtils.isEmpty(desKey) && !TextUtils.isEmpty(result)) {
                result = DesUtil.decrypt(desKey, result);
                Logger2.debug(TAG, "encrypt response body:" + result);
            }

        } catch (DESException desException) {
            // A decryption failure becomes RetryException so the caller can ask for another
            // attempt instead of getting null.
            Logger2.error(TAG, "getResponseBodyStr desException error", desException);
            throw new RetryException("retry request");
        } catch (Exception e) {
            Logger2.error(TAG, "getResponseBodyStr error", e);
            return null;
        }

        return result;
    }

    /**
     * 生成的签名错误，尝试删除参数中的psw和sign参数，重新生成签名，重新尝试
     * @return boolean true：发起重试
     */
    protected boolean retryWithSign() {
        boolean retry = false;
        // Returns false without doing anything unless the request is marked encrypted and is a
        // CustomRequest or JsonRequest. The copy gets psw and sign stripped from its URL and
        // shouldRetry set to true, so it can still fail over to the other host once, and it is
        // sent unencrypted through enqueueRetry.
        if (isEncrypted()) {
            String oldUrl = getUrl();
            String url = UrlUtils.removeQueryParam(oldUrl, "psw");

            String newUrl = UrlUtils.removeQueryParam(url, "sign");
            Logger2.debug(TAG, "newurl:"+ newUrl +",oldUrl:"+ oldUrl);

            if (this instanceof CustomRequest)
            {
                CustomRequest request = new CustomRequest(requestType, newUrl, getTag(), getCallback());
                request.shouldRetry = true;

                enqueueRetry(request);

                retry = true;
            }
            else if (this instanceof JsonRequest)
            {
                JsonRequest request = new JsonRequest(requestType, newUrl, getTag(), getCallback());
                request.shouldRetry = true;

                enqueueRetry(request);

                retry = true;
            }
        }
        return retry;
    }

    /**
     * 异常回调之后，尝试重新使用另一个域名再请求一次
     *
     * @return true 如果发起重试成功
     */
    protected boolean retryWithOtherHost() {
        String oldUrl = getUrl();
        // Only the two known hosts are swapped. Any other host, or a URL with no host (getHost
        // gives null), returns false and the error is delivered as is.
        String orgHost = Uri.parse(oldUrl).getHost();

        if (!"k-api.video.example".equals(orgHost) && !"k-rec.video.example".equals(orgHost)) {
            return false;
        }

        // Each host maps to the other, so a failover simply swaps them.
        String newHost = "k-rec.video.example".equals(orgHost) ?
                            "k-api.video.example" : "k-rec.video.example";

        // 删除psw和sign参数
        String oldUrlNoSign = UrlUtils.removeQueryParam(oldUrl, "sign");
        String newUrl = UrlUtils.removeQueryParam(oldUrlNoSign, "psw");

        newUrl = UrlUtils.replaceHost(newUrl, newHost);

        Logger2.debug(TAG, "invokeOnFailureRetry newUrl:" + newUrl + ", oldUrl:" + oldUrl);

        // 不再发起重试
        if (this instanceof CustomRequest)
        {
            CustomRequest request = new CustomRequest(requestType, newUrl, getTag(), getCallback());
            request.shouldRetry = false;
            // This header is merged over the original headers in enqueueRetry and tags the copy as
            // attempt 2 of 2.
            request.addHeader("X-REQ-TRY", "2/2");

            enqueueRetry(request);

            return true;
        }
        else if (this instanceof JsonRequest)
        {
            JsonRequest request = new JsonRequest(requestType, newUrl, getTag(), getCallback());
            request.shouldRetry = false;
            request.addHeader("X-REQ-TRY", "2/2");

            enqueueRetry(request);

            return true;
        }

        return false;
    }

    /**
     * The copy has encryption and DES turned off and keeps the thread choice. It shares the same
     * params and files map objects rather than copies. Headers are merged into a new map in which
     * the copy's own entries, such as X-REQ-TRY, override the originals. If this request had no
     * headers, the copy keeps only its own.
     */
    private void enqueueRetry(BaseRequest request) {
        if (request != null) {
            request.setEncrypted(false);
            request.enableDes(false);
            request.setParams(params);
            request.files = files;
            request.setCallbackOnMain(callbackOnMain);
            if (headers != null) {
                HashMap<String, String> retryHeaders = new HashMap<String, String>(headers);
                if (request.headers != null) {
                    retryHeaders.putAll(request.headers);
                }
                request.setHeaders(retryHeaders);
            }

            HttpClient.enqueue(request);
        }
    }

    protected void deliverFailure(Call call, final HttpError error) {
        if (callback == null) {
            return;
        }

        boolean retrying = false;
        if (shouldRetry) {
            // shouldRetry is cleared before the retry starts, so a second failure of this object
            // cannot fail over again.
            shouldRetry = false;

            retrying = retryWithOtherHost();

        }

        // When a retry was started, nothing is reported now. The copy carries the same callback
        // and reports the final outcome.
        if (!retrying) {
            postCallback(new Runnable() {

                @Override
                public void run() {
                    // The cancel check runs on the target thread, so a cancel between posting and
                    // running still suppresses onError.
                    if (!call.isCanceled()){
                        callback.onError(error);
                    }
                }
            });
        }

    }

    /**
     * Follows the same delivery rules as failure, without retry: nothing happens when callback is
     * null, and onSuccess is skipped if the call was canceled by the time the runnable runs.
     */
    protected void deliverSuccess(Call call, final T result) {
        if (callback == null) {
            return;
        }

        postCallback(new Runnable() {

            @Override
            public void run() {
                if (!call.isCanceled()){
                    callback.onSuccess(result);
                }
            }
        });

    }


    /**
     * Does nothing here. HttpTask calls it for each uncanceled response and closes the response
     * right after, so overrides must finish reading the body before returning.
     */
    public void onResponse(Call call, Response response){

    }

    /**
     * 构建普通的form表单<br>
     * 如果需要传递文件，参考{@link #buildMultipartBody()}
     */
    public RequestBody buildFormBody() {

        FormBody.Builder builder = new FormBody.Builder();

        HashMap<String, String> params = getParams();
        // Entries with empty keys are skipped and null values are sent as empty strings. With no
        // params the result is an empty form body.
        if (params != null && params.size() > 0) {
            Iterator<Entry<String, String>> iterable = params.entrySet()
                    .iterator();
            while (iterable.hasNext()) {
                Entry<String, String> entry = iterable.next();

                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }

                builder.add(key, value);
            }
        }

        return builder.build();
    }

    /**
     * 组合复杂的 Form 表单<br>
     * 如果需要简单的 Form 表单，参考 {@link #buildFormBody()}
     */
    public RequestBody buildMultipartBody() {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        /**  添加需要上传的文件 */
        HashMap<String, String> files = getFiles();
        // Files are added first, then params. A file entry is skipped silently when its key or
        // path is empty, or when the path is not an existing regular file. Each part has no media
        // type and uses the file's own name.
        if (files != null && files.size() > 0) {
            Iterator<Entry<String, String>> fileItor = files.entrySet().iterator();
            while (fileItor.hasNext()) {
                Entry<String, String> entry = fileItor.next();

                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String value = entry.getValue();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                File file = new File(value);
                if (file == null || !file.exists() || file.isDirectory()) {
                    continue;
                }

                /** 依次添加 */
                builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            }
        }

        /** 再添加参数 */
        HashMap<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            Iterator<Entry<String, String>> iterable = params.entrySet()
                    .iterator();
            while (iterable.hasNext()) {
                Entry<String, String> entry = iterable.next();

                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }

                builder.addFormDataPart(key, value);
            }
        }

        return builder.build();
    }

    /**
     * 构建请求头
     */
    public Headers buildHeaders() {

        Headers.Builder builder = new Headers.Builder();

        HashMap<String, String> headers = getHeaders();
        // Empty keys are skipped and null values become empty strings.
        if (headers != null && headers.size() > 0) {
            Iterator<Entry<String, String>> iterable = headers.entrySet()
                    .iterator();
            while (iterable.hasNext()) {
                Entry<String, String> entry = iterable.next();

                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }

                builder.add(key, UserAgentHelper.escapeUnicode(value));
            }
        }

        return builder.build();
    }

    /**
     * Replaces the whole map, which drops anything added earlier with addParam.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Creates the map on first use. An existing key has its value overwritten.
     */
    public void addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(key, value);
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void addFile(String key, String file){
        if(files == null) {
            files = new HashMap<String, String>();
        }

        files.put(key, file);
    }

    public HashMap<String, String> getFiles() {
        return this.files;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Creates the map on first use. retryWithOtherHost calls this on the copy before enqueueRetry
     * merges the original headers underneath.
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }

    protected void postCallback(Runnable runnable) {
        // The choice of thread comes from callbackOnMain, which retry copies inherit.
        if (callbackOnMain) {
            ThreadDispatcher.postToMain(runnable);
        }
        else {
            ThreadDispatcher.postToWorker(runnable);
        }
    }

    /**
     * Returns -500001 for a null response, the status for any non-200 response, and defaultCode
     * only on 200. For example, 404 gives 404, and 200 with defaultCode 3 gives 3.
     */
    protected int resolveCode(Response response, int defaultCode) {
        if (response == null)
            return -500001;

        return (response.code() != HTTP_OK) ? response.code() : defaultCode;
    }

}
