/*
 * Helpers for loading native libraries and for reading device identifiers. Both loadLibrary
 * variants return false instead of throwing, and they send a SoErrorReport only when the failing
 * name is "transcore", case-insensitively. getM2 hashes the concatenation of getDeviceId1,
 * getAndroidId and getSerialNo with MD5. getDeviceId1 itself falls back from getImei to getWifiMac
 * to "default".
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SDKUtils {
    private static final String DEFAULT = "default";

    public static boolean loadLibrary(String libName) {
        try {
            Logger.d("loadLibrary", "loadLibrary : " + libName);
            System.loadLibrary(libName);
            return true;
        } catch (Throwable e) {
            Logger.e("loadLibrary", "loadLibrary %s : %s", libName, e.getMessage());
            if (!TextUtils.isEmpty(libName) && libName.compareToIgnoreCase("transcore") == 0) {
                // isSoInApk is true here, so SoErrorReport.report drops this report unless the
                // default plugin is marked installed.
                SoErrorReport.report(SoErrorReport.KEY_LOGENTRY_LOADLIBARAY, -1, false, true);
            }
            return false;
        }
    }

    public static boolean loadLibrary(Context ctx, String libName) {
        try {

            Logger.d("loadLibrary", "relinker context=" + ctx + ", loadLibrary : " + libName);
            if (ctx != null) {
                // With a context the library goes through this call rather than
                // System.loadLibrary, and the report below records that as relink=1.
                com.getkeepsafe.relinker.livecloud.b.a(ctx, libName);

            } else {
                System.loadLibrary(libName);
            }
            return true;
        } catch (Throwable e) {
            Logger.ef(LogEntry.logGetTransportId(), "loadLibrary", "relinker loadLibrary %s : %s", libName,
                    e.getMessage());
            if (!TextUtils.isEmpty(libName) && libName.compareToIgnoreCase("transcore") == 0) {
                SoErrorReport.report(SoErrorReport.KEY_LOGENTRY_LOADLIBARAY, -1, ctx != null, true);
            }
            return false;
        }
    }



    public static String getM2(Context context) {
        String m2 = "";
        try {
            String did = getDeviceId1(context);
            String androidid = getAndroidId(context);
            String serialno = getSerialNo();
            // A null piece is concatenated as the text "null". With a null context getAndroidId
            // throws, and the catch leaves m2 as the empty string.
            m2 = MD5.encryptMD5(did + androidid + serialno);
        } catch (Throwable e) {
            ;
        }

        return m2;
    }

    public static String getDeviceId1(Context context) {
        String result = null;
        if (context != null) {
            result = getImei(context);
            if (TextUtils.isEmpty(result)) {
                result = getWifiMac(context);
            }
        }
        // Reached with null or empty when the context is null or neither IMEI nor MAC is
        // available, so the returned value is never null or empty.
        if(TextUtils.isEmpty(result)){
            result = DEFAULT;
        }
        return result;
    }

    /**
     * get imei.
     *
     * @param context Context
     * @return imei's String
     */
    public static String getImei(Context context) {
        String Imei = null;
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    // Any exception here, such as a missing phone-state permission, leaves Imei
                    // null so getDeviceId1 moves on to the MAC.
                    Imei = telephonyManager.getDeviceId();
                }
                catch (Exception e) {

                }

            }
        }
        return Imei;
    }

    /**
     * get WIFI MAC.
     * @param context 上下文
     * @return WIFI MAC的String
     */
    public static String getWifiMac(Context context) {
        String wifiMac = null;
        if (context != null) {
            WifiManager wifiManager = null;
            WifiInfo wifiInfo = null;
            try {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        wifiMac = wifiInfo.getMacAddress();
                    }
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        return wifiMac;
    }

    /**
     * 获取AndroidID
     *
     * @param context 上下文
     * @return AndroidID的String
     */
    public static String getAndroidId(Context context) {
        String androidID = null;
        // The context is dereferenced without a null check, so callers must pass a non-null
        // context.
        androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return androidID;
    }


    /**
     * 获取序列号
     */
    public static String getSerialNo() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // SystemProperties is reached through reflection; any failure in lookup or invoke
            // keeps the empty-string default.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {

        }
        return serial;
    }

}
