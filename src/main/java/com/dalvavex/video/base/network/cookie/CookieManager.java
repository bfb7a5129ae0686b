/*
 * OkHttp's cookie hooks. Cookies from each response are stored in the MemoryCookieStore, then
 * every registered listener is notified. Requests are served whatever the store still holds for
 * their URL.
 */
package com.dalvavex.video.base.network.cookie;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * okhttp 的 CookieJar，保存到 {@link MemoryCookieStore}
 */
public class CookieManager implements CookieJar {
    private final MemoryCookieStore store;
    /**
     * A copy-on-write list, so listeners can be added or removed while a notification loop is
     * running.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    public CookieManager(MemoryCookieStore store) {
        this.store = store;
    }

    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        // Stores all cookies before notifying anyone, so listeners already see them in the store.
        for (Cookie cookie : cookies) {
            store.add(cookie);
        }
        for (NetworkListener listener : listeners) {
            listener.onCookiesSaved(url, cookies);
        }
    }

    public void addListener(NetworkListener listener) {
        // Null listeners and ones already registered are ignored, so each listener is called at
        // most once per save.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
