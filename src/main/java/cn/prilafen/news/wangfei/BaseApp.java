/*
 * Keeps the application context and one shared user map in static fields so any class can reach
 * them without a Context of its own. onCreate sets the context before calling
 * CommonUtil.getUserInfoForLocal, which SettingActivity also calls after clearing the saved login.
 */
package cn.prilafen.news.wangfei;

import android.app.Application;
import android.content.Context;

import cn.prilafen.news.wangfei.utils.CommonUtil;

import com.dalvavex.utils.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the context and the logged-in user (v_uid, v_name, v_tel; "" when logged out).
 */
public class BaseApp extends Application {
    private static Context context;
    /**
     * One mutable map for the whole process; getUsermap returns this same instance, so a write
     * through it is seen by every screen.
     */
    private static final Map<String, Object> usermap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppContextHolder.setContext(context);
        CommonUtil.getUserInfoForLocal(context);
    }

    public static Context getContext() {
        return context;
    }

    public static Map<String, Object> getUsermap() {
        return usermap;
    }
}
