package cn.prilafen.news.wangfei.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import cn.prilafen.news.wangfei.BaseApp;

/**
 * The news backend's addresses and the app's shared helpers.
 * webserver: the API root (actions and /common/upload); webUrl: the site root (relative avatar paths,
 * share pages); weblogo: the default avatar. Tests and the start class point them at the stand-in.
 */
public class CommonUtil {
    public static String webUrl = "https://news.prilafen.cn";
    public static String webserver = webUrl + "/api";
    public static String weblogo = webUrl + "/logo.png";
    /** Seconds an opened article must be read before it counts. */
    public static int effectivetime = 10;

    /** The request URL: webserver with every param (v_act among them) as query, in the map's order. */
    public static String controlUrl(Map<String, String> params) {
        Uri.Builder builder = Uri.parse(webserver).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** Loads the logged-in user from the prefs into BaseApp's user map ("" when logged out). */
    public static void getUserInfoForLocal(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        Map<String, Object> usermap = BaseApp.getUsermap();
        for (String key : new String[]{"v_uid", "v_name", "v_tel", "v_mid"}) {
            usermap.put(key, preferences.getString(key, ""));
        }
    }

    public static int getColor(int colorRes) {
        return BaseApp.getContext().getResources().getColor(colorRes);
    }

    public static boolean isQQClientInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The simple name of a fully qualified class name. */
    public static String getClassName(String fqcn) {
        return fqcn.substring(fqcn.lastIndexOf('.') + 1);
    }

    public static int getStatusBarHeight(Context context) {
        return getDimen(context, "status_bar_height");
    }

    public static int getNavigationHeight(Context context) {
        return getDimen(context, "navigation_bar_height");
    }

    private static int getDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Gives a ListView inside a scrolling parent the height of all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
