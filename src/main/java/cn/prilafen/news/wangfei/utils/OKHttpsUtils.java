package cn.prilafen.news.wangfei.utils;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A plain okhttp GET whose callback runs on okhttp's thread (the caller moves to the UI thread itself).
 */
public class OKHttpsUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
