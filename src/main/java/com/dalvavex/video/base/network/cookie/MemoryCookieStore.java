/*
 * Keeps cookies in memory for the life of the process, one per domain, path and name. Expired
 * cookies are dropped lazily on lookup.
 */
package com.dalvavex.video.base.network.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 进程内的 cookie 存储
 */
public class MemoryCookieStore {
    private final Map<String, Cookie> cookies = new HashMap<>();

    public synchronized void add(Cookie cookie) {
        // The key is, for example, "example.com/|sid". A later cookie with the same domain, path
        // and name replaces the stored one.
        cookies.put(cookie.domain() + cookie.path() + "|" + cookie.name(), cookie);
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            // Expired cookies are deleted from the map through the iterator while matches are
            // collected, so lookups also prune the store.
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
