/*
 * Gathers device facts: build identifiers, screen size and orientation, navigation keys, status
 * bar height, system properties and device identifiers. Most getters keep their first result in
 * static fields, so later calls skip the system lookups. The identifiers build on each other.
 * getImei persists a Base64 copy in SharedPrefsUtils. getEncryptedImei caches its
 * DigestUtil.digest in memory. getImei2 digests imei, android_id and the serial number together
 * and persists the result. getUniqueId digests a fixed prefix with android_id and the serial
 * number and keeps it only in memory.
 */
package com.dalvavex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dalvavex.video.VideoHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class DeviceInfo {

    /**
     * Build.VERSION.SDK_INT
     */
    private static final int sdkInt = Build.VERSION.SDK_INT;
    /**
     * Build.PRODUCT
     */
    private static final String product = Build.PRODUCT.toLowerCase();
    /**
     * Build.MODEL
     */
    private static final String model = Build.MODEL.toLowerCase();
    /**
     * Build.BRAND
     */
    private static final String brand = Build.BRAND.toLowerCase();
    /**
     * Build.MANUFACTURER
     */
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    /**
     * Build.HOST
     */
    private static final String host = Build.HOST.toLowerCase();
    /**
     * Build.DISPLAY
     */
    private static final String display = Build.DISPLAY.toLowerCase();
    /**
     * Build.FINGERPRINT
     */
    private static final String fingerprint = Build.FINGERPRINT.toLowerCase();
    /**
     * screen dimens
     */
    public static int screenWidth = 0;
    /**
     * Both screen fields double as caches where 0 means "not read yet". They are shared by the
     * cached getters and getScreenAspectRatio, so whichever runs first fills them for the others.
     */
    public static int screenHeight = 0;
    /**
     * Compares against Build.PRODUCT lowercased at class load, so any product string containing
     * m3note counts.
     */
    public static boolean isM3Note() {
        return product.contains("m3note");
    }

    /**
     * Requires non-empty values that equal the lowercase literals exactly; a model such as "pro 7
     * plus 2" does not match.
     */
    public static boolean isMeizuPro7Plus() {
        return !TextUtils.isEmpty(manufacturer)
                && !TextUtils.isEmpty(model)
                && "meizu".equals(manufacturer.toLowerCase())
                && "pro 7 plus".equals(model.toLowerCase());
    }

    /**
     * Reads FLAG_DEBUGGABLE from this app's own package info through AppContextHolder. Any
     * failure, such as a missing package entry, is printed and reported as false.
     */
    public static boolean isDebuggable() {

        boolean debuggable = false;

        try {
            PackageInfo packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);

            debuggable = (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return debuggable;
    }

    /**
     * Returns width divided by height from the shared cache, e.g. 1080 / 1920 = 0.5625 for a
     * portrait phone. It falls back to 9/16 when either side still reads 0.
     */
    public static float getScreenAspectRatio(Context context) {
        if (screenWidth == 0) {
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
        if (screenHeight == 0) {
            screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }
        if (screenHeight == 0 || screenWidth == 0) {
            return 9f / 16f;
        }
        return (float) screenWidth / screenHeight;
    }

    public static int getScreenWidthCached(Context context) {
        if (screenWidth == 0) {
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
        return screenWidth;
    }

    /**
     * Uncached variant: queries the default display on every call and never touches screenWidth.
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static int getScreenHeightCached(Context context) {
        if (screenHeight == 0) {
            screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }

    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Tri-state cache for hasOnScreenNavigation: -1 means unchecked, 1 means on-screen navigation,
     * 0 means none.
     */
    private static int navigationKeyState = -1;

    public static boolean hasOnScreenNavigation(Context context) {
        if (navigationKeyState != -1) {
            return navigationKeyState == 1;
        }
        try {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            // Only when neither a permanent menu key nor a back key is reported does the device
            // count as having on-screen navigation.
            if (!hasMenuKey && !hasBackKey) {
                // no hardware menu or back key
                navigationKeyState = 1;
                return true;
            }
        } catch (Exception ex) {
        }
        // Reached when a hardware key exists or the query threw; both outcomes are cached as 0, so
        // the check never reruns.
        navigationKeyState = 0;
        return false;

    }

    /**
     * imei的key
     */
    private static final String imeiStoreKey0 = "hot_vedio_imei0_new";
    /**
     * Returned by getImei when no id is stored or readable. It is never persisted, so the next
     * call tries the lookup again.
     */
    private static final String defaultImei = "360_DEFAULT_IMEI";
    private static String cachedImei = null;
    private static final String imeiStoreKey = "hot_vedio_imei";
    private static String cachedUniqueId = null;

    /**
     * Prefers the Base64 copy stored under imeiStoreKey0. Otherwise it asks TelephonyManager for
     * the device id and stores it for next time. An empty id or any exception leads to
     * defaultImei.
     */
    public static String getImei(Context context) {
        try {
            String imei = (String) SharedPrefsUtils.get(context, imeiStoreKey0, "");
            if (!TextUtils.isEmpty(imei)) {
                // Decodes with the platform default charset, mirroring getBytes() used when the
                // value was stored.
                return new String(Base64.decode(imei, Base64.DEFAULT));
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei2 = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei2)) {
                SharedPrefsUtils.put(context, imeiStoreKey0, Base64.encodeToString(imei2.getBytes(), Base64.DEFAULT));
                return imei2;
            }
        } catch (Exception ex) {
        }
        return defaultImei;
    }

    /**
     * The digest is cached in memory, including the digest of defaultImei. On an exception "" is
     * returned and the cache stays empty, so the next call retries.
     */
    public static String getEncryptedImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        try {
            cachedImei = DigestUtil.digest(getImei(context));
            return cachedImei;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Once computed, the value is stored under imeiStoreKey and returned unchanged on later calls,
     * even if the inputs change.
     */
    public static String getImei2(Context context) {
        // stored
        String sImei2 = (String) SharedPrefsUtils.get(context, imeiStoreKey, "");
        if (!TextUtils.isEmpty(sImei2)) {
            return sImei2;
        }

        // compute new one
        String sImei = getImei(context);
        // A null android_id or imei concatenates as the text "null" into the digest input, while a
        // failed serial lookup adds "".
        String sAndroidId = Settings.System.getString(context.getContentResolver(), "android_id");
        String sSerialNo = getSerialNumber();
        sImei2 = DigestUtil.digest(sImei + sAndroidId + sSerialNo);
        Logger2.debug("getIMEI2", "imei = " + sImei + ", androidId = " + sAndroidId + ", serialNo = " + sSerialNo + ", sImei2 = " + sImei2);
        SharedPrefsUtils.put(context, imeiStoreKey, sImei2);
        return sImei2;
    }

    /**
     * Unlike getImei2, this leaves out the imei and is never persisted, so it is recomputed once
     * per process.
     */
    public static String getUniqueId(Context context) {
        if (TextUtils.isEmpty(cachedUniqueId)) {
            cachedUniqueId = DigestUtil.digest("lightsky" + Settings.System.getString(context.getContentResolver(), "android_id") + getSerialNumber());
        }
        return cachedUniqueId;
    }

    @SuppressLint("PrivateApi")
    private static String getSerialNumber() {
        Class<?> c;
        String SerialNumber = "";
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class<?>[]{String.class});
            SerialNumber = (String) get.invoke(c, new Object[]{"ro.serialno"});
        } catch (Exception e) {
            // ignore all exceptions
        }
        return SerialNumber;
    }

    private static String cachedDeviceKey = null;

    /**
     * Encodes Build.MODEL in its original case, not the lowercased model field, e.g. a space
     * becomes "+". It returns null only if the UTF-8 encoding throws.
     */
    public static String getEncodedModel() {
        String model = null;
        try {
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return model;
    }

    private static final String channelIdKey = "channel_id";
    private static final String defaultChannel = "10001";

    /**
     * Takes the channel from VideoHelper's settings and substitutes defaultChannel "10001" when it
     * is null or empty.
     */
    public static String getChannel(Context context) {
        String channel = VideoHelper.get().getSetting().getChanel();
        if (TextUtils.isEmpty(channel)) {
            channel = defaultChannel;
        }
        return channel;
    }

    private static int cachedStatusBarHeight = 0;

    /**
     * A cached value of 0 means unknown. If the platform dimen is missing, 0 is returned and the
     * lookup is repeated on the next call.
     */
    public static int getStatusBarHeight(Context context) {
        if (cachedStatusBarHeight != 0) {
            return cachedStatusBarHeight;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            cachedStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return cachedStatusBarHeight;
    }

    /**
     * A null activity or window manager defaults to portrait.
     */
    public static boolean isPortrait(Activity activity) {
        if (activity == null) {
            return true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        if (windowManager == null) {
            return true;
        }
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Strictly taller than wide: a square display counts as landscape.
        return height > width;
    }

    /**
     * Compares the lowercased ro.build.display.id lexically with the lowercased argument, e.g.
     * "flyme 7.0.1" against "flyme 6" gives true because '7' > '6'. Ids without "flyme" give
     * false.
     */
    public static boolean isFlymeAtLeast(String flymeVersion) {
        if (TextUtils.isEmpty(flymeVersion)) {
            return false;
        }
        String fullDisplayId = getSystemProperty("ro.build.display.id", "");
        if (!TextUtils.isEmpty(fullDisplayId)) {
            if (fullDisplayId.contains("flyme") || fullDisplayId.toLowerCase().contains("flyme")) {
                return fullDisplayId.toLowerCase().compareTo(flymeVersion.toLowerCase()) >= 0;
            }
        }
        return false;
    }

    /**
     * Uses the two-argument SystemProperties.get by reflection. It returns defValue or the
     * property when the call succeeds, and null when reflection fails.
     */
    private static String getSystemProperty(String propName, String defValue) {
        String value = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, propName, defValue));
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return value;
    }

    private static boolean testChannelChecked = false;
    private static boolean testChannelResult = false;

    /**
     * The result is cached only after the channel parses as an integer.
     */
    public static boolean isTestChannel(Context context) {
        if (testChannelChecked) {
            return testChannelResult;
        }

        String chl = getChannel(context);
        try {
            int valChl = Integer.parseInt(chl);
            // Channels 50000 through 50100 inclusive count as test channels, e.g. "50042" gives
            // true and the default "10001" gives false.
            testChannelResult = valChl >= 50000 && valChl <= 50100;
            testChannelChecked = true;
            return testChannelResult;
        } catch (Exception e) {
        }

        // A non-numeric channel returns false without caching, so the parse is attempted again on
        // every call.
        return false;
    }
}
