package cn.prilafen.news.wangfei.utils;

import android.util.Log;
import android.widget.Toast;

import cn.prilafen.news.wangfei.BaseApp;

/**
 * Short toasts on the application context, and the app's log lines.
 */
public class ToastUtils {

    public static void showShort(String msg) {
        Toast.makeText(BaseApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
