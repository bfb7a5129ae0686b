/*
 * Builds and sends diagnostic reports about native library loading and plugin failures. report
 * collects several values into a string map: the SDK version, plugin install state, supported
 * ABIs, native version, the attributes of the app's files directory and the MD5 of the downloaded
 * libtranscore.so. It then merges caller extras and hands the map to Stats.notifyWithoutJni. It
 * calls QHVCToolsPlugin.getInstance, so reporting from inside that plugin's own loading relies on
 * the singleton already being assigned. The KEY_ constants are the fkey values callers pass to
 * name the failing step.
 */
package com.qihoo.livecloud.tools;

import android.text.TextUtils;

import com.qihoo.livecloud.plugin.core.PluginAbiHelper;
import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.plugin.core.PluginDownloadHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SoErrorReport {

    public static final String KEY_GPWEBRTCSETTING_LOADLIBARAY = "GPWebrtcSettingsLoadLibrary";
    public static final String KEY_STATS_LOADLIBARAY = "StatsloadLibrary";
    public static final String KEY_LOGENTRY_LOADLIBARAY = "LogEntryLoadLibrary";
    public static final String KEY_LOG_START = "logstart";
    public static final String KEY_LOG_SET_LOGPATH = "logsetlogpath";
    public static final String KEY_LOG_SET_LOG_DISPLAY = "logsetlogdisplay";
    public static final String KEY_CORE_ON_APP_START = "coreOnAppStart";

    // 插件相关错误上报
    public static final String KEY_PLUGIN_DOWNLOAD_CONFIG = "pluginDownloadConfig";
    public static final String KEY_PLUGIN_DOWNLOAD_ZIP = "pluginDownloadZip";
    public static final String KEY_PLUGIN_CHECKSOINAPK = "checkSoInApk";
    public static final String KEY_PLUGIN_DECIPHERING = "deciphering";
    public static final String KEY_PLUGIN_TOOLS_LOAD_SO = "pluginToolsLoadSo";
    public static final String KEY_PLUGIN_DOWNLOAD_AND_LOAD_SO = "pluinDownloadAndLoadSo";
    public static final String KEY_PLUGIN_LAOD_INSTALLED_SO = "pluinLoadInstalledSo";
    public static final String KEY_PLUGIN_DOWNLOAD_FAILED = "pluinDownloadFailed";

    static String TAG = "SoErrorReport";

    public static void report(String fkey, int code, boolean relink, boolean isSoInApk) {
        report(fkey, code, relink, isSoInApk, null);
    }

    public static void report(String fkey, int code, boolean relink, boolean isSoInApk, Map<String, String> others) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("module", "tools");
            map.put("sdk_ver", Stats.getVersion());

            QHVCToolsPlugin plugin = QHVCToolsPlugin.getInstance();

            // When the bundled library counts as installed, the report is always sent with
            // soinapk=1. Otherwise a report flagged isSoInApk is dropped, and the rest carry the
            // plugin's install state and version.
            if (plugin.isDefaultPluginInstalled()) {
                map.put("soinapk", "1");
            } else {
                if (isSoInApk) {
                    return;
                }

                boolean isInstalled = plugin.isPluginInstalled();
                map.put("isInstall", isInstalled ? "1" : "0");

                if (isInstalled) {
                    map.put("pluginver", plugin.getPluginVersion());
                }
            }

            String[] abis = PluginAbiHelper.getSystemSupportAbis();
            String abi = "";
            if (abis != null) {
                // Each ABI is followed by a dot, so ["arm64-v8a", "armeabi-v7a"] gives
                // "arm64-v8a.armeabi-v7a." and a null list gives "".
                for (int i = 0; i < abis.length; i++) {
                    abi += abis[i];
                    abi += ".";
                }
            }

            map.put("sover", Stats.getNativeVersion());
            map.put("fkey", fkey);
            map.put("relink", relink ? "1" : "0");
            map.put("abi", abi);
            map.put("filesAttri", getFilesAttri());

            try {
                String sopath = PluginDownloadHelper.getPluginDir("tools") + "/libtranscore.so";
                File sofile = new File(sopath);
                if (sofile.exists()) {
                    String md5 = MD5.encryptMD5(sofile);
                    map.put("libmd5", md5);
                }
            } catch (Throwable e) {
                // A missing or unreadable plugin library only omits libmd5; the report still goes
                // out.
                ;
            }

            if (others != null) {
                // Extras are added last, so a caller key such as "abi" replaces the computed
                // value.
                map.putAll(others);
            }
            Stats.notifyWithoutJni("debug", "soload", "405", code, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private static String getFilesAttri() {
        String filesAttri = "";
        InputStreamReader ir = null;
        BufferedReader br = null;
        Process p = null;
        try {
            File filesDir = PluginConfig.getAppContext().getFilesDir();
            // The listing is of the parent of getFilesDir, so the files directory appears there as
            // one entry.
            String dir = filesDir.getParentFile().getAbsolutePath();

            p = Runtime.getRuntime().exec("ls  -l " + dir);
            ir = new InputStreamReader(p.getInputStream());
            br = new BufferedReader(ir);
            String lineStr;
            while ((lineStr = br.readLine()) != null) {
                // 获得命令执行后在控制台的输出信息
                if (!TextUtils.isEmpty(lineStr) && lineStr.contains("files")) {
                    // The first 10 characters of an ls -l line are the file type and permission
                    // bits, e.g. "drwxrwx--x". A matching line shorter than that throws, is
                    // caught, and leaves the empty string.
                    filesAttri = lineStr.substring(0, 10);
                    break;
                }
            }

        } catch (Throwable ignored) {

        } finally {
            try {
                if (ir != null) {
                    ir.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Destroying the process after closing both readers releases the child even when
            // reading stopped early at the break.
            if (p != null) {
                p.destroy();
            }
        }
        return filesAttri;
    }
}
