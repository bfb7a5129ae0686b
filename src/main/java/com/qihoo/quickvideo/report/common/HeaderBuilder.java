package com.qihoo.quickvideo.report.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.qihoo.quickvideo.qhdeviceid.QHDevice;
import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.core.SessionStore;

import org.json.JSONObject;

/**
 * The header each uploaded package carries: app key, device id (m2), sdk and app versions,
 * device, channel, user and session.
 */
public class HeaderBuilder {
    public static JSONObject build(Context context, String appKey, boolean isException) {
        JSONObject header = new JSONObject();
        JsonUtil.put(header, "k", appKey);
        JsonUtil.put(header, "m2", QHDevice.getDeviceId(context, QHDevice.DataType.M2));
        JsonUtil.put(header, "sv", Config.getVersion());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JsonUtil.put(header, "av", info.versionName);
        } catch (Throwable ex) {
            Utils.log("HeaderBuilder", "", ex);
        }
        JsonUtil.put(header, "os", "android");
        JsonUtil.put(header, "ov", Build.VERSION.RELEASE);
        JsonUtil.put(header, "md", Build.MODEL);
        JsonUtil.put(header, "ch", QHStatAgent.getChannel(context));
        JsonUtil.put(header, "u", DataStore.getString(context, "extra_uid", null));
        JsonUtil.put(header, "sid", SessionStore.getSessionId(context));
        if (isException) {
            addExceptionInfo(context, appKey, header);
        }
        return header;
    }

    /**
     * Adds what a crash report needs besides the header: the version last sent and free memory.
     */
    public static void addExceptionInfo(Context context, String appKey, JSONObject header) {
        JsonUtil.put(header, "lv", DataStore.getString(context, "LastVersion", ""));
        JsonUtil.put(header, "mem", Runtime.getRuntime().freeMemory());
    }
}
