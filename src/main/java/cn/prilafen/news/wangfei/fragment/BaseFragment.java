package cn.prilafen.news.wangfei.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.common.DefineView;

/**
 * Base of the app's pages: the DefineView steps, plus the time of each list's last refresh and the
 * last reply of each list URL, kept in the app's SharedPreferences (a reply may arrive after the page has left).
 */
public abstract class BaseFragment extends Fragment implements DefineView {

    public void saveUpdateTime(String key, long millis) {
        BaseApp.getContext().getSharedPreferences("update_time", Context.MODE_PRIVATE).edit().putLong(key, millis).apply();
    }

    public void saveCache(String url, String json) {
        BaseApp.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE).edit().putString(url, json).apply();
    }

    /** The reply last saved for the URL, or null. */
    public String getCache(String url) {
        return BaseApp.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE).getString(url, null);
    }
}
