/*
 * Retries a failing request as many extra times as were bound to that request object beforehand. A
 * cancelled call stops the retries.
 */
package com.dalvavex.video.base.network.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 按请求绑定的次数重试失败的连接
 */
public class NetworkInterceptor implements Interceptor {
    private static final NetworkInterceptor instance = new NetworkInterceptor();
    /**
     * Weak keys, so bindings for requests that are never sent do not keep them in memory.
     */
    private final Map<Request, Integer> retryCounts = new WeakHashMap<>();

    public static NetworkInterceptor getInstance() {
        return instance;
    }

    public synchronized void bindRetryCount(Request request, int retryCount) {
        // Counts of zero or below are not stored, which leaves the request with no retries.
        if (retryCount > 0) {
            retryCounts.put(request, retryCount);
        }
    }

    private synchronized int takeRetryCount(Request request) {
        // Removes the binding, so a count is used by only one pass through intercept.
        Integer count = retryCounts.remove(request);
        return count == null ? 0 : count;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retries = takeRetryCount(request);
        while (true) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                // With retries = 2, the first failure leaves 1 and the second leaves 0. The third
                // failure finds 0 and throws, so the request is attempted 3 times in all.
                if (retries-- <= 0 || chain.call().isCanceled()) {
                    throw e;
                }
            }
        }
    }
}
