/*
 * Sends requests through OkHttp using a process-wide singleton that owns two clients sharing one
 * in-memory cookie manager. The default client has 15-second timeouts; the short client has
 * 5-second timeouts and is chosen when a caller asks for retry on failure. Every request goes
 * through buildRequest, which runs the preprocessor, swaps in the preferred API host, and copies
 * the URL, tag, headers, user agent, body and cookies. Asynchronous calls run through HttpTask,
 * are tracked by weak reference and can be cancelled by tag, and their responses come back to
 * onRequestResponse so that cookies get stored.
 */
package com.dalvavex.video.base.network;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.base.network.cookie.CookieManager;
import com.dalvavex.video.base.network.cookie.MemoryCookieStore;
import com.dalvavex.video.base.network.cookie.NetworkListener;
import com.dalvavex.video.base.network.interceptor.NetworkInterceptor;
import com.dalvavex.video.base.network.preprocess.RequestPreprocessor;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient implements RequestListener {
    public static final int SHORT_CONNECT_TIMEOUT_MS = 5000;
    public static final int SHORT_WRITE_TIMEOUT_MS = 5000;
    public static final int SHORT_READ_TIMEOUT_MS = 5000;
    public static final int LONG_TIMEOUT_MS = 15000;
    public static String userAgentHeader = "User-Agent";
    public static String cookieHeader = "Cookie";

    /**
     * Created eagerly when the class loads, so both clients are built before the first request.
     */
    private static HttpClient instance = new HttpClient();
    private OkHttpClient defaultClient;
    private OkHttpClient shortClient;
    /**
     * Held by weak reference so that a finished call can be collected without an explicit removal;
     * dead entries are pruned in trackCall. Access is guarded by synchronizing on the set itself.
     */
    private final Set<WeakReference<Call>> activeCalls = new HashSet<>();
    /**
     * Used as the cookie jar by both clients, so a cookie saved through one is available to the
     * other.
     */
    private CookieManager cookieManager = new CookieManager(new MemoryCookieStore());

    public HttpClient() {
        defaultClient = createDefaultClient();
        shortClient = createShortClient();
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public static void addRequest(BaseRequest baseRequest) {
        addRequest(baseRequest, false);
    }

    /**
     * retryOnFailure picks the short client and marks the request with an X-REQ-TRY header of 1/2;
     * otherwise the default client is used. A null request is ignored. The logged URL is the one
     * before preprocessing and host replacement. The call is tracked before it starts, so
     * cancelRequests can reach it from then on.
     */
    public static void addRequest(BaseRequest baseRequest, boolean retryOnFailure) {
        if (baseRequest == null) {
            return;
        }
        OkHttpClient client;
        if (retryOnFailure) {
            baseRequest.addHeader("X-REQ-TRY", "1/2");
            client = getInstance().getShortClient();
        } else {
            client = getInstance().getDefaultClient();
        }
        Logger2.info("HttpClient", "HttpClient.addRequest url = " + baseRequest.getUrl());
        Call call = client.newCall(buildRequest(baseRequest));
        HttpTask httpTask = new HttpTask();
        httpTask.setRequest(baseRequest);
        getInstance().trackCall(call);
        httpTask.setListener(getInstance());
        httpTask.start(call);
    }

    public static void enqueue(BaseRequest baseRequest) {
        addRequest(baseRequest);
    }

    public static void enqueue(BaseRequest baseRequest, boolean retryOnFailure) {
        addRequest(baseRequest, retryOnFailure);
    }

    /**
     * Replaces the request's host with UrlUtils.getApiHost() when that host is set and differs.
     * The comparison uses the encoded authority, so host and port must match exactly for the URL
     * to be left alone.
     */
    private static void applyProxyHost(BaseRequest request) {
        if (request == null) {
            return;
        }
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String newUrl = url;
        Uri uri = Uri.parse(url);
        String currentHost = uri.getEncodedAuthority();
        String preferedHost = UrlUtils.getApiHost();
        if (TextUtils.isEmpty(preferedHost) || preferedHost.equals(currentHost)) {
            return;
        }
        newUrl = UrlUtils.replaceHost(url, preferedHost);
        request.setUrl(newUrl);
    }

    private static void rewriteKApiHost(BaseRequest request) {
            String url = request.getUrl();
            if (url.startsWith("http://k-api.video.example/")){
                url = "http://10.143.139.93/" + url.substring("http://k-api.video.example/".length());
                request.setUrl(url);
                request.addHeader("Host", "k-api.video.example");
            }
    }

    public static ResponseWrapper executeSync(BaseRequest baseRequest) {
        return executeSync(baseRequest, false);
    }

    /**
     * Blocks the calling thread on call.execute(). Unlike addRequest, it adds no X-REQ-TRY header
     * and does not track the call. An IOException yields null, the same as a null request.
     */
    public static ResponseWrapper executeSync(BaseRequest baseRequest, boolean retryOnFailure) {
        if (baseRequest == null) {
            return null;
        }
        OkHttpClient okHttpClient;
        if (retryOnFailure) {
            okHttpClient = getInstance().getShortClient();
        } else {
            okHttpClient = getInstance().getDefaultClient();
        }
        Call call = okHttpClient.newCall(buildRequest(baseRequest));
        try {
            return new ResponseWrapper(call.execute());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks four places, queued and running calls on each client, then the tracked calls too.
     * Tags are compared with equals, so an Integer tag matches any equal Integer. A null tag does
     * nothing.
     */
    public static void cancelRequests(Object tag) {
        if (tag == null) {
            return;
        }

        for (Call call : getInstance().getDefaultClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getInstance().getDefaultClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getInstance().getShortClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getInstance().getShortClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        getInstance().cancelTrackedCalls(tag);
    }

    /**
     * Stores one cookie for the domain directly in the shared cookie manager, where both clients
     * can use it. Any null argument makes it a no-op.
     */
    public static void setCookie(String domain, String name, String value) {
        if (domain == null || name == null || value == null || getInstance().cookieManager == null) {
            return;
        }
        List<Cookie> cookies = new ArrayList<>();
        cookies.add(HttpHelper.buildCookie(domain, name, value));
        getInstance().cookieManager.saveCookies(HttpHelper.buildHttpUrl(domain), cookies);
    }

    public static void addNetworkListener(NetworkListener listener) {
        if (getInstance().cookieManager != null) {
            getInstance().cookieManager.addListener(listener);
        }
    }

    public static void removeNetworkListener(NetworkListener listener) {
        if (getInstance().cookieManager != null) {
            getInstance().cookieManager.removeListener(listener);
        }
    }

    /**
     * Order matters: preprocessing and host replacement change the request URL before it is
     * copied, and cookies are then looked up for that final URL. Any User-Agent among the
     * request's headers is replaced. requestType 0 is GET; 1 is POST, with a multipart body when
     * files are present and a form body otherwise; any other value throws RuntimeException.
     */
    private static Request buildRequest(BaseRequest request) {
        if (request == null) {
            return null;
        }
        preprocess(request);
        applyProxyHost(request);
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        builder.tag(request.getTag());
        builder.headers(request.buildHeaders());
        builder.removeHeader(userAgentHeader).addHeader(userAgentHeader, UserAgentHelper.getUserAgent());

        switch (request.requestType) {
            case 0: // GET
                builder.get();
                break;
            case 1: // POST
                if (request.getFiles() != null && !request.getFiles().isEmpty()) {
                    builder.post(request.buildMultipartBody());// Multipart 方式上传
                } else {
                    builder.post(request.buildFormBody());
                }
                break;
            default:
                throw new RuntimeException("Unsupported http method.");
        }
        applyCookies(builder, request);
        Request built = builder.build();
        // The retry count is bound to this built Request instance, which is the one handed to
        // newCall.
        NetworkInterceptor.getInstance().bindRetryCount(built, request.getRetryCount());
        return built;
    }

    private static void preprocess(BaseRequest request) {
        RequestPreprocessor.getInstance().process(request);
    }

    /**
     * Cookies come from the default client's jar, which is the manager the short client shares; an
     * empty result adds no header. Exceptions from addHeader, such as one for an illegal header
     * character, are swallowed and printed only when Logger2.isDebug() is true.
     */
    private static Request.Builder applyCookies(Request.Builder builder, BaseRequest request) {
        HttpUrl httpUrl = HttpHelper.toHttpUrl(request.getUrl());
        String cookie = HttpHelper.getCookieHeader(getInstance().getDefaultClient(), httpUrl);
        if (TextUtils.isEmpty(cookie)) {
            return builder;
        }
        try {
            builder.addHeader(cookieHeader, cookie);
        } catch (Exception e) {
            if (Logger2.isDebug()) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    /**
     * Collected entries are pruned here under the lock before the new call is added.
     */
    public void trackCall(Call call) {
        if (call == null) {
            return;
        }

        synchronized (activeCalls) {
            for (Iterator<WeakReference<Call>> it = activeCalls.iterator(); it.hasNext(); ) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
            activeCalls.add(new WeakReference<Call>(call));
        }

    }

    public void cancelTrackedCalls(Object tag) {
        // Iterates over a snapshot taken under the lock, so other threads can keep tracking calls
        // while this loop cancels.
        Set<WeakReference<Call>> calls = copyCalls(activeCalls);
        for (WeakReference<Call> weakReference : calls) {
            if (weakReference == null) {
                continue;
            }
            Call call = weakReference.get();
            if (call == null) {
                continue;
            }
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private Set<WeakReference<Call>> copyCalls(Set<WeakReference<Call>> calls) {
        synchronized (activeCalls) {
            return new HashSet<>(calls);
        }
    }

    /**
     * Long timeouts for connect, read and write; OkHttp's own retry on connection failure is off.
     * The shared interceptor and cookie manager are attached.
     */
    private OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);
        builder.addInterceptor(NetworkInterceptor.getInstance());
        builder.cookieJar(cookieManager);
        return builder.build();
    }

    /**
     * Same as the default client, except that connect, read and write each time out after 5
     * seconds.
     */
    private OkHttpClient createShortClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(SHORT_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(SHORT_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(SHORT_WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);
        builder.addInterceptor(NetworkInterceptor.getInstance());
        builder.cookieJar(cookieManager);
        return builder.build();
    }

    protected OkHttpClient getDefaultClient() {
        return defaultClient;
    }

    protected OkHttpClient getShortClient() {
        return shortClient;
    }

    @Override
    public void onRequestResponse(BaseRequest request, Call call, Response response) {
        if (request == null || response == null) {
            return;
        }
        HttpUrl httpUrl = HttpHelper.toHttpUrl(request.getUrl());
        List<Cookie> cookies = Cookie.parseAll(httpUrl, response.headers());
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        getDefaultClient().cookieJar().saveFromResponse(httpUrl, cookies);
    }

    @Override
    public void onRequestFailed(BaseRequest request, Call call, IOException e) {

    }
}
