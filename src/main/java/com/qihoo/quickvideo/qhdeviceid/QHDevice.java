package com.qihoo.quickvideo.qhdeviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 设备id sdk
 * 其中 M2是内部使用的识别码id：MD5(IMEI + AndroidID + SerialNo)
 */
public class QHDevice {
    /**
     * Ids sdk version.
     */
    public static final String SDK_VERSION = "2.0.0";

    /**
     * ID type enumeration
     */
    public enum DataType {
        /**
         * 国际移动电话设备识别码
         */
        IMEI,
        /**
         * 系统的AndroidID
         */
        AndroidID,
        /**
         * 序列号，优先读取系统属性ro.serialno，8.0以上能直接获取
         */
        SerialNo,
        /**
         * 无线网络设备的物理地址MAC码
         */
        MAC,

        /**
         * 内部组合md5
         */
        M2
    }

    private static DeviceIdStore imeiStore;
    private static DeviceIdStore androidIdStore;
    private static DeviceIdStore serialNoStore;
    private static DeviceIdStore macStore;
    private static DeviceIdStore m2Store;

    /**
     * gets a device id
     *
     * @param ctx  context
     * @param type id type
     * @return if can't get any id, return ""
     */
    public static String getDeviceId(Context ctx, DataType type) {
        return getDeviceId(ctx, type, false);
    }

    /**
     * gets a device id
     *
     * @param ctx           context.
     * @param type          id type.
     * @param onlyCacheKeys 仅对IMEI有效。false：读取缓存，如果缓存中没有再实时获取；true：直接实时获取。
     * @return <p>
     * if you read IMEI, in some devices, the system may not initialize,
     * at this point, it will return ""
     * </p>
     */
    public static String getDeviceId(Context ctx, DataType type, boolean onlyCacheKeys) {
        try {
            switch (type) {
                case AndroidID:
                    if (androidIdStore == null) {
                        androidIdStore = new DeviceIdStore();
                        androidIdStore.addSource(new DeviceIdStore.SettingsSource(ctx, true, "360DC_DeviceID"));
                        androidIdStore.addSource(new DeviceIdStore.PrefsSource(ctx, true, "360DC_DeviceID"));
                        androidIdStore.addSource(new DeviceIdStore.SdcardSource(true, ".iddata", null));
                        androidIdStore.sortSources();
                    }

                    String androidIdContent = combineIds(ctx, androidIdStore);
                    if (androidIdStore.needsRefresh(ctx, type)) {
                        androidIdStore.setId(androidIdContent);
                        putPref(ctx, "LastTime_" + type.name(), System.currentTimeMillis());
                    }

                    return androidIdContent;
                case IMEI:
                    if (imeiStore == null) {
                        imeiStore = new DeviceIdStore();
                        imeiStore.addSource(new DeviceIdStore.SettingsSource(ctx, false, "360DC_DeviceId_IMEI"));
                        imeiStore.addSource(new DeviceIdStore.PrefsSource(ctx, false, "IMEI"));
                        imeiStore.addSource(new DeviceIdStore.SdcardSource(false, ".deviceId", "IMEI"));
                        imeiStore.sortSources();
                    }

                    String imei = "";
                    if (onlyCacheKeys) {
                        imei = getImei(ctx);
                    } else {
                        imei = imeiStore.getId();
                    }
                    if (TextUtils.isEmpty(imei) && !onlyCacheKeys) {
                        imei = getImei(ctx);
                        if (!TextUtils.isEmpty(imei)) {
                            imei = md5(imei);
                        } else {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            if (elapsedRealtime < 600000) { // 开机不足10分钟
                                Log.e("QHDevice", "获取失败，系统可能未初始化");
                                return "";
                            }
                        }
                    }

                    if (imeiStore.needsRefresh(ctx, type)) {
                        imeiStore.setId(imei);
                        putPref(ctx, "LastTime_" + type.name(), System.currentTimeMillis());
                    }
                    return imeiStore.getId();
                case MAC:
                    if (macStore == null) {
                        macStore = new DeviceIdStore();
                        macStore.addSource(new DeviceIdStore.SettingsSource(ctx, false, "360DC_DeviceId_MAC"));
                        macStore.addSource(new DeviceIdStore.PrefsSource(ctx, false, "MAC"));
                        macStore.addSource(new DeviceIdStore.SdcardSource(false, ".deviceId", "MAC"));
                        macStore.sortSources();
                    }
                    String macId = macStore.getId();
                    if (TextUtils.isEmpty(macId)) {
                        macId = getMacAddress(ctx);
                        if (!TextUtils.isEmpty(macId)) {
                            macId = md5(macId);
                        }
                    }

                    if (macStore.needsRefresh(ctx, type)) {
                        macStore.setId(macId);
                        putPref(ctx, "LastTime_" + type.name(), System.currentTimeMillis());
                    }
                    return macId;
                case SerialNo:
                    if (serialNoStore == null) {
                        serialNoStore = new DeviceIdStore();
                        serialNoStore.addSource(new DeviceIdStore.SettingsSource(ctx, false, "360DC_DeviceId_SerialNo"));
                        serialNoStore.addSource(new DeviceIdStore.PrefsSource(ctx, false, "SerialNo"));
                        serialNoStore.addSource(new DeviceIdStore.SdcardSource(false, ".deviceId", "SerialNo"));
                        serialNoStore.sortSources();
                    }
                    String serialNoId = serialNoStore.getId();
                    if (TextUtils.isEmpty(serialNoId)) {
                        serialNoId = getSerialNo();
                        if (!TextUtils.isEmpty(serialNoId)) {
                            serialNoId = md5(serialNoId);
                        }
                    }

                    if (serialNoStore.needsRefresh(ctx, type)) {
                        serialNoStore.setId(serialNoId);
                        putPref(ctx, "LastTime_" + type.name(), System.currentTimeMillis());
                    }
                    return serialNoId;
                case M2:
                    if (m2Store == null) {
                        m2Store = new DeviceIdStore();
                        m2Store.addSource(new DeviceIdStore.SettingsSource(ctx, false, "360DC_DeviceId_M2"));
                        m2Store.addSource(new DeviceIdStore.PrefsSource(ctx, false, "M2"));
                        m2Store.addSource(new DeviceIdStore.SdcardSource(false, ".deviceId", "M2"));
                        m2Store.sortSources();
                    }
                    String m2 = m2Store.getId();
                    if (TextUtils.isEmpty(m2)) {
                        String androidId = "";
                        String serialNoId2 = "";
                        String macId2 = "";
                        try {
                            macId2 = getImei(ctx);
                        } catch (Exception e) {
                        }

                        try {
                            androidId = getAndroidId(ctx);
                        } catch (Exception e) {
                        }

                        try {
                            serialNoId2 = getSerialNo();
                        } catch (Exception e) {
                        }
                        m2 = md5(macId2 + androidId + serialNoId2);
                    }

                    if (m2Store.needsRefresh(ctx, type)) {
                        m2Store.setId(m2);
                        putPref(ctx, "LastTime_" + type.name(), System.currentTimeMillis());
                    }
                    return m2;
                default:
                    // 不会执行到这里，所有type均会被相关Store处理
                    break;
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * 融合所有id,可能由多个id拼接形成一个串：先去重，再字典顺序拼接
     */
    static String combineIds(Context ctx, DeviceIdStore store) {
        ArrayList<String> tempResult = new ArrayList<>();
        String androidId = getAndroidId(ctx);
        tempResult.add(androidId);
        Map<String, String> idsBySource = store.getIdsBySource();
        for (String path : idsBySource.keySet()) {
            String idStr = idsBySource.get(path);
            String[] idArr = idStr.split(",");
            for (String id : idArr) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (!tempResult.contains(id)) {
                    tempResult.add(id);
                }
            }
        }
        Collections.sort(tempResult);
        StringBuilder temp2 = new StringBuilder();
        for (String id : tempResult) {
            temp2.append(",");
            temp2.append(id);
        }
        if (temp2.length() > 0) {
            temp2 = new StringBuilder(temp2.substring(1));
        }
        if (temp2.length() <= 0) {
            temp2.append(androidId);
        }

        return temp2.toString();
    }

    private static String getImei(Context context) {
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (null == tm || null == tm.getDeviceId()) {
                return "";
            }
            return tm.getDeviceId();
        } catch (Throwable e) {
        }
        return "";
    }

    static String getAndroidId(Context ctx) {
        String androidId = "";

        androidId = Settings.System.getString(ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(ctx.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }

        return androidId == null ? "" : androidId;
    }

    private static String getSerialNo() throws Exception {
        String sn = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            sn = (String) c.getMethod("get", String.class).invoke(c,
                    "ro.serialno");
        } catch (Throwable ignore) {

        }
        // 如果还没有，而且如果os是8.0以后版本的，则直接调用方法
        if (TextUtils.isEmpty(sn) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sn = Build.getSerial();
        }
        return sn;
    }

    private static String getMacAddress(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                List<NetworkInterface> interfaces = Collections
                        .list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (null == macBytes) {
                            break;
                        }
                        StringBuilder res1 = new StringBuilder();
                        for (byte aByte : macBytes) {
                            res1.append(String.format("%02X:", aByte));
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        return res1.toString();
                    }
                }
            } catch (Exception ignore) {
            }

            // 读取 /sys/class/net/wlan0/address 的第一行
            String mac = "";
            String line = "";
            InputStreamReader ir = null;
            LineNumberReader input = null;
            Process pp = null;
            try {
                pp = Runtime.getRuntime().exec(
                        "cat /sys/class/net/wlan0/address ");
                ir = new InputStreamReader(pp.getInputStream());
                input = new LineNumberReader(ir);

                for (; null != line; ) {
                    line = input.readLine();
                    if (line != null) {
                        mac = line.trim();
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                FileUtils.closeQuietly(input);
                FileUtils.closeQuietly(ir);
                if (pp != null) {
                    pp.destroy();
                }
            }
            if (!mac.contains(":")) {
                mac = "";
            }

            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }

            // 尝试eth0
            if ("".equals(mac)) {
                try {
                    mac = readFile("/sys/class/net/eth0/address")
                            .toUpperCase().substring(0, 17);
                } catch (Exception ignored) {
                }
            }
            if (!mac.contains(":")) {
                mac = "";
            }
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }
        }

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiMgr) {
            return "";
        }

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null == wifiInfo) {
            return "";
        }

        String macAddr = wifiInfo.getMacAddress();
        if (null == macAddr) {
            macAddr = "";
        }
        if (macAddr.equals("02:00:00:00:00:00")) {
            throw new Exception("权限不足");
        }
        return macAddr;
    }

    private static String readFile(String path) throws Exception {
        FileReader fr = new FileReader(path);
        String content = readAll(fr);
        fr.close();
        return content;
    }

    private static String readAll(Reader in) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] tmp = new char[4096];
        int r = in.read(tmp);
        while (r >= 0) {
            sb.append(tmp, 0, r);
            r = in.read(tmp);
        }
        return sb.toString();
    }

    private static String md5(String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(source.getBytes("UTF-8"));


            byte[] temp = md.digest();

            StringBuilder sb = new StringBuilder(64);
            int i;
            for (i = 0; i < temp.length; ++i) {
                int b = temp[i];

                b &= 0x000000FF;
                if (b < 0x10) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(b));
            }

            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "md5error";
    }

    private static void putPref(final Context ctx, String key, Object value) {
        try {
            final SharedPreferences.Editor editor = getPrefs(ctx, "QH_DeviceSDK").edit();

            if (value == null) {
                editor.putString(key, null);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    private static SharedPreferences getPrefs(Context ctx, String sharePreName) {
        SharedPreferences prefs = null;
        if (Build.VERSION.SDK_INT >= 11) {
            prefs = ctx.getApplicationContext().getSharedPreferences(sharePreName, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = ctx.getApplicationContext().getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    static long getPrefLong(Context ctx, String key, long defValue) {
        try {
            final SharedPreferences prefs = getPrefs(ctx, "QH_DeviceSDK");

            return prefs.getLong(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
