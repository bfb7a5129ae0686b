/*
 * Static helpers answer questions about the device's current connection: connected or not, Wi-Fi,
 * ethernet, mobile, LTE, roaming, metered, operator and local addresses. Most checks read the
 * active NetworkInfo through getNetworkInfo, which delegates to NetworkStatusManager and passes an
 * ignoreVpn flag. Some checks instead use the type and subtype held in NetStateHolder's NetConfig,
 * or the metered and hotspot tests of NetworkFeatures. A blocking HTTP probe (isNetworkRestricted,
 * fetchResponseCode, connectAndGetCode) turns every failure into an IOException. logNetInfo dumps
 * all of this to the debug log.
 */
package com.dalvavex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

public class NetworkStatus {

    private static final String TAG = "NetUtils";

    /**
     * Same as isNetworkConnected(false), so a VPN's network info counts as the active one.
     */
    public static boolean isConnected() {
        NetworkInfo networkInfo = getNetworkInfo(false);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkConnected(boolean ignoreVpn) {
        NetworkInfo networkInfo = getNetworkInfo(ignoreVpn);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnected(boolean ignoreVpn) {
        return isNetworkConnected(ignoreVpn);
    }

    public static boolean isNetworkAvailable(boolean ignoreVpn) {
        return isNetworkConnected(ignoreVpn);
    }

    /** Connected through a network that is not charged by volume (wifi or cable, no hotspot). */
    public static boolean isNetworkAllowed(boolean ignoreVpn) {
        // isDataNetwork ignores the ignoreVpn argument here, because it checks the active info
        // both with and without VPN filtering. The metered test runs only if the first two checks
        // pass.
        return isNetworkConnected(ignoreVpn) && !isDataNetwork() && !NetworkFeatures.isMeteredNetwork();
    }

    public static boolean isMobileNetwork() {
        return isDataNetwork();
    }

    /** A 2G connection. */
    public static boolean isWeakNetwork() {
        // Reads the subtype held in NetConfig rather than the live NetworkInfo. Values 4 and 5 are
        // the two codes that getNetTypeName labels as 2G WAP and 2G NET.
        int subNetType = getSubNetType();
        return subNetType == 4 || subNetType == 5;
    }

    public static boolean isFreeWifi(boolean ignoreVpn) {
        return isWifi(ignoreVpn) && !NetworkFeatures.isMeteredNetwork();
    }

    public static boolean isFreeWifiActive() {
        // Needs both the live check (VPN ignored) and a held netType of 1. If Wi-Fi is connected
        // and unmetered but NetConfig still holds netType 2, the result is false.
        return isFreeWifi(true) && getNetType() == 1;
    }

    public static boolean isWifi(boolean ignoreVpn) {
        NetworkInfo networkInfo = getNetworkInfo(ignoreVpn);
        // A Wi-Fi entry that exists but is not connected fails here and falls through to the
        // ethernet test.
        boolean isWiFi = networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected();
        if (!isWiFi) {
            // 如果wifi没有连接上，则判断是否是以太网
            isWiFi = isEthernet();
        }
        // Logs on every call, including each nested call made by isFreeWifi, isNetworkAllowed and
        // getLocalIp.
        Logger2.debug(TAG, "isWiFI " + isWiFi);
        return isWiFi;
    }

    private static boolean isEthernet() {
        // Always passes false for ignoreVpn, whatever flag the caller of isWifi used, so the
        // ethernet fallback never filters out a VPN.
        NetworkInfo networkInfo = getNetworkInfo(false);
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                && networkInfo.isConnected();
    }

    public static boolean is4G() {
        NetworkInfo networkInfo = getNetworkInfo(false);
        if (networkInfo == null) {
            return false;
        }
        // Only the LTE subtype of a mobile connection matches. Any other mobile subtype, or any
        // non-mobile type, returns false.
        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(false);
        boolean isDataNetwork = networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        // Roaming is reported only when the active network is mobile and a TelephonyManager
        // exists. A null service gives false instead of an exception.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return isDataNetwork
                && telephonyManager != null
                && telephonyManager.isNetworkRoaming();
    }

    public static int getOperatorType() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        try {
            // Catching Throwable covers a SecurityException when phone-state permission is missing
            // and a NullPointerException when tm is null. In both cases operator stays null.
            operator = tm.getSubscriberId();
        } catch (Throwable throwable) {
        }
        // Matching is by subscriber-ID prefix. An ID starting with "46001" returns 2, one starting
        // with "46003" returns 3, and the listed three prefixes return 1.
        if (operator != null) {
            if (operator.startsWith("46000") || operator.startsWith("46002")
                    || operator.startsWith("46007")) {
                return 1;
            }

            if (operator.startsWith("46001")) {
                return 2;
            }

            if (operator.startsWith("46003")) {
                return 3;
            }
        }
        // A null ID, a failed lookup and any prefix not listed all fall back to 1, so 1 cannot be
        // told apart from "unknown".
        return 1;
    }

    public static String getNetTypeName() {
        // The label is chosen from the subtype held in NetConfig, not from netType. -1 maps to the
        // no-connection label, and any value outside -1 and 1 through 7 maps to the unknown label.
        switch (getSubNetType()) {
            case 1:
                return "NET_TYPE_WIFI";

            case 2:
                return "NET_TYPE_MOBILE_3G_WAP";

            case 3:
                return "NET_TYPE_MOBILE_3G_NET";

            case 4:
                return "NET_TYPE_MOBILE_2G_WAP";

            case 5:
                return "NET_TYPE_MOBILE_2G_NET";

            case 6:
                return "NET_TYPE_DEFAULT";

            case 7:
                return "NET_TYPE_MOBILE_4G";

            case -1:
                return "NET_TYPE_NO_CONNECTION";

            default:
                return "NET_TYPE_UNKOWN";
        }
    }

    /**
     * The context argument is used only for TelephonyManager. Connectivity and hotspot lookups go
     * through AppContextHolder instead.
     */
    public static void logNetInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // ConnectivityManager.isActiveNetworkMetered exists from API 16, so older devices skip
        // these two lines.
        if (Build.VERSION.SDK_INT >= 16) {
            Logger2.debug(TAG, "TestNet() TestNetwifi " + cm.isActiveNetworkMetered());
            Logger2.debug(TAG, "TestNet() TestNetwifi " + NetworkFeatures.isHotspot(AppContextHolder.getContext()));
        }

        NetworkInfo info = getNetworkInfo(false);

        if (info != null) {
            Logger2.debug(TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable " + info.toString());

            Logger2.debug(TAG, "TestNet() ConnectivityManager: activeNetWork Type " + info.getType() + " "
                    + info.getTypeName());
            Logger2.debug(TAG, "TestNet() ConnectivityManager: activeNetWork Subtype " + info.getSubtype()
                    + " " + info.getSubtypeName());
            Logger2.debug(TAG, "TestNet() ConnectivityManager: activeNetWork isConnected "
                    + info.isConnected());
            Logger2.debug(TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable "
                    + info.isAvailable());
        } else {
            Logger2.debug(TAG, "TestNet() ConnectivityManager:  no activeNetWorkInfo");
        }

        // Looked up by type whether or not mobile is the active network, so on Wi-Fi this still
        // shows the cellular state.
        NetworkInfo infoMobile = getNetworkInfoByType(ConnectivityManager.TYPE_MOBILE);

        if (infoMobile != null) {
            Logger2.debug(TAG, "TestNet() ConnectivityManager: mobileNetWork Type "
                    + infoMobile.toString());
            Logger2.debug(TAG, "TestNet() ConnectivityManager: mobileNetWork Type "
                    + infoMobile.getType() + " " + infoMobile.getTypeName());
            Logger2.debug(TAG, "TestNet() ConnectivityManager: mobileNetWork Subtype "
                    + infoMobile.getSubtype() + " " + infoMobile.getSubtypeName());
            Logger2.debug(TAG, "TestNet() ConnectivityManager: activeNetWork isConnected "
                    + infoMobile.isConnected());
            Logger2.debug(TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable "
                    + infoMobile.isAvailable());
        } else {
            Logger2.debug(TAG, "TestNet() ConnectivityManager:  no mobile mobileNetWorkInfo");
        }

        TelephonyManager teleManager = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        // Device ID, line number and subscriber ID need phone-state permission. Only whether each
        // is non-null is logged, and a SecurityException ends the telephony block without stopping
        // the rest of the dump.
        try {
            Logger2.debug(TAG, "TestNet() TelephonyManager: getCallState "
                    + teleManager.getCallState());
            Logger2.debug(TAG, "TestNet() TelephonyManager: getDeviceId "
                    + (teleManager.getDeviceId() != null));
            Logger2.debug(TAG, "TestNet() TelephonyManager: getLine1Number "
                    + (teleManager.getLine1Number() != null));
            Logger2.debug(TAG, "TestNet() TelephonyManager: getSubscriberId "
                    + (teleManager.getSubscriberId() != null));
            Logger2.debug(TAG, "TestNet() TelephonyManager: getSimState "
                    + teleManager.getSimState()
                    + " " + teleManager.getSimCountryIso() + " " + teleManager.getSimOperatorName() + " "
                    + teleManager.getSimOperator());
            Logger2.debug(TAG, "TestNet() TelephonyManager: getNetworkType "
                    + teleManager.getNetworkType()
                    + " " + teleManager.getNetworkOperatorName());
        } catch (SecurityException e) {
            Logger2.debug(TAG, "TestNet() TelephonyManager: " + e.getMessage());
        }

        Logger2.debug(TAG, "getNetType(): " + getNetType());
        // Logged twice, first with VPN info counted and then with it ignored, so the two views can
        // be compared.
        Logger2.debug(TAG, "isFreeWifi(): " + (isFreeWifi(false)));
        Logger2.debug(TAG, "isFreeWifi(): " + (isFreeWifi(true)));
        Logger2.debug(TAG, "isNetMeteredByAndroid(): " + NetworkFeatures.isNetMeteredByAndroid());
        Logger2.debug(TAG, "isHotspot(): " + NetworkFeatures.isHotspot(AppContextHolder.getContext()));
        Logger2.debug(TAG, "isDataNetwork(): " + isDataNetwork());
    }

    public static int getActiveNetworkType(Context context) {
        // Any exception, including the NullPointerException from a null active network or a null
        // service, yields -1.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo.getType();
        } catch (Exception ignored) {
        }
        return -1;
    }

    public static String getActiveNetworkTypeName() {
        // Ignores the VPN, so the name describes the underlying network. With no active network it
        // returns a fixed text rather than null.
        NetworkInfo networkInfo = getNetworkInfo(true);
        if (networkInfo == null) {
            return "unknown network type";
        } else {
            return networkInfo.getTypeName();
        }
    }

    /***
     * 检测网络是否被劫持
     *
     * @return
     */
    public static boolean isNetworkRestricted() {
        // Blocking network I/O on the calling thread. fetchResponseCode returns only on 200 and
        // throws for every other outcome. So the result is false once a 200 arrives and true for
        // any IOException, timeouts included.
        try {
            int recode = fetchResponseCode("http://www.google.com");
            Logger2.debug(TAG, "recode:" + recode);
            return recode != HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.debug(TAG, "recode:" + e.getMessage());
            return true;
        }
    }

    private static HttpURLConnection openHttpConnection(URL url)
            throws IOException {
        URLConnection urlConn;
        // A NullPointerException from openConnection is rethrown as an IOException, so callers
        // handle only one exception type.
        try {
            urlConn = url.openConnection();
        } catch (NullPointerException npe) {
            //these are not URLs Java understands
            Logger2.warn(TAG, "Bad URI? " + url);
            throw new IOException(npe);
        }
        // A non-HTTP scheme, such as a file URL, gives another URLConnection subclass. It is
        // rejected here rather than failing on the cast.
        if (!(urlConn instanceof HttpURLConnection)) {
            //we don't know how to handle whatever came back
            throw new IOException();
        }
        return (HttpURLConnection) urlConn;
    }

    private static int fetchResponseCode(String url) throws IOException {

        // At most two requests are made. A first 302 replaces url with its Location and loops
        // once; a 302 on the second request leaves the loop and throws "Too many redirects".
        for(int j=0; j < 2; j++) {

            HttpURLConnection connection = openHttpConnection(new URL(url));
            connection.setInstanceFollowRedirects(true);  //continuously auto redirect unless hit https->http
            connection.setRequestProperty("Accept", "application/xhtml+xml,text/html,text/*,*/*");
            connection.setRequestProperty("Accept-Charset", "utf-8,*");

            connection.setRequestProperty("User-Agent", "Zhushou");

            // Ten seconds each for connect and read, so two attempts can block for about forty
            // seconds in the worst case.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);

            try {
                int status = connectAndGetCode(connection);

                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        return status;
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        //Redirect
                        url = connection.getHeaderField("Location");
                        if (url == null) {
                            throw new IOException("No Location");
                        }
                        break; //continue
                    default:
                        //anything else is failure
                        throw new IOException("Bad HTTP response: " + status);
                }
            }finally{
                // Runs on every exit, including the return of 200 and each throw, so no attempt
                // leaves its connection open.
                connection.disconnect();
            }
        }
        throw new IOException("Too many redirects");
    }

    /**
     * Converts the listed runtime exceptions from connect and getResponseCode into IOException.
     * Callers then treat malformed responses and platform errors the same as network failures.
     */
    private static int connectAndGetCode(HttpURLConnection connection) throws IOException {
        try {
            connection.connect();
        } catch (NullPointerException npe) {
            throw new IOException(npe);
        } catch (IllegalArgumentException iae) {
            throw new IOException(iae);
        } catch (IndexOutOfBoundsException ioobe) {
            throw new IOException(ioobe);
        } catch (SecurityException e) {
            throw new IOException(e);
        }

        try {
            return connection.getResponseCode();
        } catch (NullPointerException npe) {
            throw new IOException(npe);
        } catch (StringIndexOutOfBoundsException siooe) {
            throw new IOException(siooe);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static NetworkInfo getNetworkInfo(boolean ignoreVpn) {
        return NetworkStatusManager.getActiveNetworkInfo(ignoreVpn);
    }

    /**
     * Queries ConnectivityManager directly by type, bypassing NetworkStatusManager, and returns
     * the entry even when that network is not active.
     */
    public static NetworkInfo getNetworkInfoByType(int type) {
        return ((ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(type);
    }

    public static boolean isDataNetwork() {
        NetworkInfo info = getNetworkInfo(false);
        // First test: the active info, with VPN counted, is a connected mobile network.
        boolean isDataNetwork = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.isConnected();

        if (!isDataNetwork) {
            // 检查移动网络是否就是当前的活动网络
            NetworkInfo dataInfo = getNetworkInfoByType(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo activeInfo = getNetworkInfo(true);
            isDataNetwork = dataInfo != null && activeInfo != null
                    && activeInfo.getType() == dataInfo.getType() && dataInfo.isConnected();
        }

        return isDataNetwork;
    }

    public static boolean isNetTypeMatch(int otherType) {
        return NetTypeMatcher.matches(otherType);
    }

    public static int getNetType() {
        // Type and subtype come from the NetConfig held by NetStateHolder, not from a fresh
        // NetworkInfo query.
        return NetStateHolder.getNetConfig().netType;
    }

    public static int getSubNetType() {
        return NetStateHolder.getNetConfig().subNetType;
    }

    /**
     * 本地DNS服务器
     *
     * @param context
     * @return
     */
    public static Pair<String, String> getDnsServers(Context context) {
        // Reads DNS servers from the Wi-Fi DHCP lease. Any exception, such as a missing
        // WifiManager or null DhcpInfo, makes the method return null, so callers must check for
        // null.
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            return new Pair<>(ipToString(dhcpInfo.dns1), ipToString(dhcpInfo.dns2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String ipToString(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static String getLocalIp() {
        String ipaddress = "";
        try {
            // Wi-Fi that is real Wi-Fi uses WifiInfo. When isWifi is true only because of
            // ethernet, the code takes the interface scan below.
            if (isWifi(false) && !isEthernet()) {
                WifiManager wifiManager = (WifiManager) AppContextHolder.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int i = wifiInfo.getIpAddress();
                ipaddress = ipToString(i);
            } else {
                // Returns the first non-loopback address in the order the interfaces and their
                // addresses come back, which may be IPv6 or link-local.
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while (inet.hasMoreElements()) {
                        InetAddress ip = inet.nextElement();
                        if (!ip.isLoopbackAddress()) {
                            return ip.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {

        }

        // An empty string is returned when the scan finds nothing or a SocketException occurs.
        return ipaddress;
    }
}
