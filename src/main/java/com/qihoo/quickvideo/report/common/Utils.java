/*
 * Shared low-level helpers: debug-only logging gated by QHStatAgent.isDebugMode (logError always
 * logs), text coding of packages, bit tests on config masks, a connectivity check, and opening an
 * HTTP connection with a form body.
 */
package com.qihoo.quickvideo.report.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qihoo.quickvideo.report.QHStatAgent;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Utils {
    public static void log(String tag, String msg) {
        if (QHStatAgent.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable ex) {
        if (QHStatAgent.isDebugMode()) {
            Log.d(tag, msg, ex);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Form-encodes a package for the "content" field of an upload.
     */
    public static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * The text of a stored package.
     */
    public static String decode(byte[] data) throws Exception {
        return new String(data, "UTF-8");
    }

    /**
     * Two lowercase hex digits per byte; the 0xff mask keeps negative bytes positive, so -1 prints
     * as "ff" and {1, -1} gives "01ff".
     */
    public static String dump(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    public static String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Example: value 5 (binary 101) gives true for bits 0 and 2 and false for bit 1.
     */
    public static boolean isBitSet(long value, int bit) {
        return ((value >> bit) & 1L) == 1L;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens a connection to url and, for a POST, writes data as a form body in charset. The caller
     * reads the response and disconnects.
     */
    public static HttpURLConnection openConnection(String url, String method, String data, String charset) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s each for connect and read; a stalled server raises SocketTimeoutException to the
        // caller.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        if (data != null) {
            byte[] body = data.getBytes(charset);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            // Fixed-length mode sends the body's byte count as Content-Length and streams the body
            // without buffering it; it has to be set before getOutputStream.
            conn.setFixedLengthStreamingMode(body.length);
            try {
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                conn.disconnect();
                throw e;
            }
        }
        // Without data nothing has been sent yet; the request goes out when the caller first reads
        // the response.
        return conn;
    }
}
