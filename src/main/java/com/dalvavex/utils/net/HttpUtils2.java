/*
 * Static helpers for recursive file deletion, HTTP GET downloads, MD5 digests and APK signature
 * checks, plus access to one named preferences file. downloadFile streams a response to disk, and
 * fetchUrl buffers a response into an HttpResult. Each opens and disconnects its own
 * HttpURLConnection, and the class keeps no mutable state. verifySignature chains
 * getSignatureAndPackage, md5String and md5File; toHex formats every digest and closeQuietly
 * closes every stream.
 */
package com.dalvavex.utils.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvavex.prefs.PrefsProvider;
import com.dalvavex.utils.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HttpUtils2
{
    private static final String TAG = "Utils";

    private static final String PREFS_NAME = "critical_service_config";

    /**
     * Deletes target and whatever filterMode lets listFiles see beneath it, depth-first, using
     * dirQueue as a stack. A missing target returns true at once, and a plain file returns false
     * untouched. Otherwise the result is whether target is gone, and the first failed delete stops
     * everything, leaving the rest in place.
     */
    public static boolean deleteRecursively(final File target, FileFilter filterMode) {
        if (!target.exists() || !target.isDirectory()) {
            return !target.exists();
        }
        // A directory stays on the stack under its pushed subdirectories and is deleted when it is
        // revisited empty. Example target/a/f: push a; delete f; a is now empty and deleted;
        // target is empty and deleted.
        LinkedList<File> dirQueue = new LinkedList<>();
        dirQueue.addLast(target);
        while (!dirQueue.isEmpty()) {
            File curFolder = dirQueue.getLast();
            File[] children = curFolder.listFiles(filterMode);

            boolean curFileDeleted = false;
            // A null listing is treated as empty. A directory whose entries are all hidden by the
            // filter also looks empty, so its delete fails and false is returned.
            if (children == null || children.length == 0) {
                curFileDeleted = curFolder.delete();
                dirQueue.removeLast();
                Logger2.debug(TAG, "deleted.succeed = " + curFileDeleted + ", file = " + curFolder);
                if (!curFileDeleted) {
                    return false;
                }
            } else {
                for (File file : children) {
                    if (file.isDirectory()) {
                        dirQueue.addLast(file);
                    } else {
                        curFileDeleted = file.delete();
                        Logger2.debug(TAG, "deleted.succeed = " + curFileDeleted + ", file = " + file);
                        if (!curFileDeleted) {
                            return false;
                        }
                    }
                }
            }
        }
        return !target.exists();
    }

    /**
     * splitter is a regular expression, so '.' or '|' need escaping, and trailing empty pieces are
     * dropped: "a,b,," with "," gives [a, b]. Null or empty input gives an empty list.
     */
    public static List<String> splitString(String namesContent, String splitter) {
        List<String> names = new ArrayList<String>();
        if (!TextUtils.isEmpty(namesContent)) {
            Collections.addAll(names, namesContent.split(splitter));
        }
        return names;
    }

    // 下载文件
    public static boolean downloadFile(String pUrl, int connTimeout, int readTimeout, File target) {
        // Saves a GET of pUrl into target and returns true only for a 200 response whose saved
        // file exists and matches any Content-Length. A malformed URL is logged and leaves url
        // null, so false is returned without connecting.
        URL url = null;
        try {
            url = new URL(pUrl);
        } catch (MalformedURLException e1) {
            Logger2.debug(TAG, "download", e1);
        }

        if (url != null) {
            HttpURLConnection conn = null;
            BufferedInputStream dataIn = null;
            BufferedOutputStream dataOut = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(connTimeout);
                conn.setReadTimeout(readTimeout);
                // Other statuses return false before target is opened, and the finally block still
                // disconnects.
                if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                    return false;
                }

                dataIn = new BufferedInputStream(conn.getInputStream());
                File fileParent = target.getParentFile();
                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }
                dataOut = new BufferedOutputStream(new FileOutputStream(target));

                byte[] buffer = new byte[8 * 1024];
                int len = 0;
                while ((len = dataIn.read(buffer)) != -1) {
                    dataOut.write(buffer, 0, len);
                }
                // Flushing must come before the length check, or bytes still in the 8 KB buffer
                // would make target.length() come up short.
                dataOut.flush();

                // -1 means there is no usable length, and then only existence is checked. For
                // example, a header of 1024 with a 1024-byte file gives true, and with 1000 bytes
                // gives false.
                int expectedLength = conn.getContentLength();
                return target.exists() && (expectedLength < 0 || target.length() == expectedLength);
            } catch (IOException e) {
                Logger2.error(TAG, "download", e);
            } finally {
                closeQuietly(dataIn);
                closeQuietly(dataOut);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return false;
    }

    /**
     * Null-safe; swallowing IOException lets finally blocks close streams without hiding the
     * method's own result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * For example, [a, b, c] with "," gives "a,b,c"; a null or empty list gives "", and null
     * elements print as "null".
     */
    public static String joinStrings(List<String> srcList, String separator) {
        StringBuilder sb = new StringBuilder();
        if (srcList != null && !srcList.isEmpty()) {
            sb.append(srcList.get(0));
            for (int i = 1, size = srcList.size(); i < size; i++) {
                sb.append(separator).append(srcList.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the archive's signing data without installing it and returns (lowercase signature
     * digest, package name), or null if the file is missing or unsigned.
     */
    public static Pair<String, String>
    getSignatureAndPackage(Context ctx, File apkFile) {
        String signature = null;
        String pkg = null;
        if (apkFile.exists()) {

            PackageInfo packageInfo =
                    ctx.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(),
                            PackageManager.GET_SIGNATURES);
            if (packageInfo == null
                    || packageInfo.signatures == null
                    || packageInfo.signatures.length <= 0) {
                return null;
            }

            // MD5 of the textual form of the first signature's bytes
            signature = Arrays.toString(packageInfo.signatures[0].toByteArray());
            signature = md5String(signature);
            if (!TextUtils.isEmpty(signature)) {
                signature = signature.toLowerCase();
            }
            pkg = packageInfo.applicationInfo.packageName;
            return new Pair<>(signature, pkg);
        }

        return null;
    }

    /**
     * True only when signatureExpected is non-empty and matches the signature digest, and md5
     * matches the whole-file digest, both ignoring case. The file is hashed only after the
     * signature check passes.
     */
    public static boolean
    verifySignature(Context ctx, File apkFile, String md5, String signatureExpected) {
        boolean verified = false;
        Pair<String, String> sp = getSignatureAndPackage(ctx, apkFile);
        if (sp != null) {
            String signature = sp.first;
            verified = !TextUtils.isEmpty(signatureExpected) && signatureExpected.equalsIgnoreCase(signature);
            if (verified) {
                verified = md5.equalsIgnoreCase(md5File(apkFile));
            }
        }
        return verified;
    }

    /**
     * Returns the lowercase hex MD5 of the default-charset bytes, 32 characters long, or null if
     * MD5 is unavailable; plainText must be non-null.
     */
    public static String md5String(String plainText) {
        String digest = null;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(plainText.getBytes());
            digest = toHex(algorithm.digest());
        } catch (NoSuchAlgorithmException ignored) {
        }
        return digest;
    }

    /**
     * Reads in 8 KB chunks so memory use does not grow with file size; any exception, a missing
     * file included, yields null.
     */
    public static String md5File(File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);

            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8 * 1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                algorithm.update(buffer, 0, len);
            }
            return toHex(algorithm.digest());
        } catch (Exception ignored) {
        } finally {
            closeQuietly(is);
        }

        return null;
    }

    /**
     * Two lowercase hex digits per byte, so a 16-byte MD5 digest becomes 32 characters; null gives
     * null.
     */
    public static String toHex(byte[] hash) {
        if (hash != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                // The 0xFF mask stops sign extension, so byte -1 prints ff, not ffffffff. A value
                // below 16, such as 10, prints a, so a 0 is prepended to get 0a.
                String hex = Integer.toHexString(0xFF & hash[i]);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Always returns a result. A malformed URL leaves statusCode 0, null headers and body, and
     * elapsedMillis 0. body is read only for status 200.
     */
    public static HttpResult fetchUrl(String pUrl, int connTimeout, int readTimeout, Map<String, String> requestProperties) {
        HttpResult result = new HttpResult();
        long startTimestamp = SystemClock.elapsedRealtime();
        URL url = null;
        try {
            url = new URL(pUrl);
        } catch (MalformedURLException ignored) {
        }
        if (url != null) {
            HttpURLConnection conn = null;
            BufferedInputStream dataIn = null;
            ByteArrayOutputStream dataOut = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                // Request properties are appended and, like the timeouts, must be set before
                // getResponseCode opens the connection.
                if (requestProperties != null) {
                    for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                        conn.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                conn.setConnectTimeout(connTimeout);
                conn.setReadTimeout(readTimeout);
                result.statusCode = conn.getResponseCode();
                Map<String, List<String>> responseHeaderFields = conn.getHeaderFields();

                Map<String, String> properties = new HashMap<>();
                StringBuilder nameValuesStringBuilder = null;
                // Multiple values of one header are joined with ";", e.g. Set-Cookie values a=1
                // and b=2 become "a=1;b=2".
                for (Map.Entry<String, List<String>> entry : responseHeaderFields.entrySet()) {
                    nameValuesStringBuilder = new StringBuilder();
                    List<String> values = entry.getValue();
                    nameValuesStringBuilder.append(values.get(0));
                    for (int i = 1, size = values.size(); i < size; i++) {
                        nameValuesStringBuilder.append(";").append(values.get(i));
                    }
                    properties.put(entry.getKey(), nameValuesStringBuilder.toString());
                }
                result.headers = properties;
                if (HttpURLConnection.HTTP_OK == result.statusCode) {
                    dataIn = new BufferedInputStream(conn.getInputStream());
                    dataOut = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8 * 1024];
                    int len = 0;
                    while ((len = dataIn.read(buffer)) != -1) {
                        dataOut.write(buffer, 0, len);
                    }
                    dataOut.flush();
                    result.body = dataOut.toByteArray();
                }
            } catch (Throwable ignored) {
                // any failure leaves the result with what was filled in so far
            } finally {
                closeQuietly(dataIn);
                closeQuietly(dataOut);
                if (conn != null) {
                    conn.disconnect();
                }
                // Measured with the monotonic elapsedRealtime clock inside finally, so failed
                // requests are timed too.
                result.elapsedMillis = SystemClock.elapsedRealtime() - startTimestamp;
            }
        }
        return result;
    }

    /**
     * 获取 Preference
     *
     * @return SharedPreferences 实例
     */
    public static SharedPreferences getPreferences(Context context) {
        // Opens the file named PREFS_NAME in private mode through PrefsProvider.
        return PrefsProvider.getSharedPreferences(context, PREFS_NAME, Context.MODE_PRIVATE);
    }
}
