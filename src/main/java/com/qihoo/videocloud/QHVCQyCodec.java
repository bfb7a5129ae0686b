/*
 * Makes a native codec available either as a bundled library or as a downloadable plugin.
 * supportQy265dec first tries System.loadLibrary and records the outcome in the plugin singleton's
 * default-installed flag, falling back to the plugin's validity check. downloadAndInstall runs
 * initProxy one task at a time, guarded by sTaskDoing, and initProxy uses the bundled library,
 * loads an installed plugin, or installs and then loads it, reporting through the private
 * Callback. Logging goes through MyLog and stays silent unless setDebug(true) was called.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.util.Log;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class QHVCQyCodec {
    private static final String TAG = "QY_CODEC";
    private static final String PLUGIN = "qycodec";
    private static final String VERSION = "2.6.1.18042401";
    private static final String QY_CODEC = "qycodec";

    private static boolean sDebug = false;  // 打印调试开关

    /**
     * Set before initProxy starts and cleared on either callback outcome; while true, further
     * downloadAndInstall calls only log.
     */
    private static volatile boolean sTaskDoing = false;
    /**
     * Only a true result sticks; while false, each supportQy265dec call repeats the library and
     * plugin checks.
     */
    private static boolean sIsQyCodecValid = false;

    public static void downloadAndInstall(Context context) {
        MyLog.i(TAG, "download and install");
        if (!sTaskDoing) {
            sTaskDoing = true;
            initProxy(context, new Callback() {
                @Override
                public void onSuccess() {
                    MyLog.i(TAG, "on success");
                    sTaskDoing = false;
                }

                @Override
                public void onFailed(int ret) {
                    MyLog.i(TAG, "not init, because ret=" + ret);
                    sTaskDoing = false;
                }
            });
        } else {
            MyLog.i(TAG, "download and install. task doing...");
        }
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    private static void initProxy(Context context, final Callback cb) {
        final QHVCQyCodecPlugin qyCodecPlugin = QHVCQyCodecPlugin.getInstance();

        // When the bundled library is flagged as installed, success is reported at once and no
        // plugin is loaded.
        if (qyCodecPlugin.isDefaultPluginInstalled()) {
            MyLog.d(TAG, "default %s plugin installed", PLUGIN);
            cb.onSuccess();
        } else if (qyCodecPlugin.isPluginInstalled()) {
            // An installed plugin is loaded synchronously, and a nonzero load result is passed on
            // to onFailed.
            int loadRet = qyCodecPlugin.loadPlugin();
            if (loadRet == 0) {
                MyLog.d(TAG, "%s plugin valid, version=%s", PLUGIN,
                        qyCodecPlugin.getPluginVersion());
                cb.onSuccess();
            } else {
                MyLog.d(TAG, "%s plugin load failed, result=%d", PLUGIN, loadRet);
                cb.onFailed(loadRet);
            }
        } else {
            // Otherwise an install is started, and the callback's onComplete loads the plugin only
            // when the install result is 0.
            qyCodecPlugin.checkInstallPlugin(context,
                    new ILiveCloudPlugin.PluginCallback() {
                        @Override
                        public void onStart(Context context) {
                            MyLog.d(TAG, "%s plugin onStart", PLUGIN);
                        }

                        @Override
                        public void onProgress(Context context, int progress) {
                            MyLog.d(TAG, "%s plugin onProgress, progress=%d", PLUGIN,
                                    progress);
                        }

                        @Override
                        public void onComplete(Context context, boolean background,
                                               int result) {
                            MyLog.d(TAG, "%s plugin onComplete, background=%b, result=%d",
                                    PLUGIN, background, result);
                            if (result == 0) {
                                int loadRet = qyCodecPlugin.loadPlugin();
                                if (loadRet == 0) {
                                    MyLog.d(TAG, "%s plugin onComplete load success", PLUGIN);
                                    cb.onSuccess();
                                } else {
                                    MyLog.e(TAG, "%s plugin onComplete load failed, " +
                                                    "result=%d",
                                            PLUGIN, loadRet);
                                    cb.onFailed(loadRet);
                                }
                            } else {
                                MyLog.e(TAG, "%s plugin onComplete failed, result=%d",
                                        PLUGIN, result);
                                cb.onFailed(result);
                            }
                        }

                        @Override
                        public void onCancel(Context context) {
                            MyLog.d(TAG, "%s plugin onCancel", PLUGIN);
                            // Cancellation is reported as failure code 1, which also clears
                            // sTaskDoing.
                            cb.onFailed(1);
                        }
                    }
            );
        }
    }

    /**
     * 检查qycodec是否可用: 先加载系统库, 失败时检查插件是否有效。
     *
     * @return true 可用; false 不可用
     */
    public static boolean supportQy265dec(Context context) {
        if (!sIsQyCodecValid) {
            boolean ok = true;
            try {
                MyLog.i(TAG, "load library: qycodec");
                System.loadLibrary("qycodec");
                // Marks the bundled library as the default so initProxy takes its first branch and
                // skips the plugin.
                QHVCQyCodecPlugin.getInstance().setDefaultPluginInstalled(true);
            } catch (Throwable t) {
                ok = false;
            }

            if (!ok) {
                // 使用插件
                final QHVCQyCodecPlugin plugin = QHVCQyCodecPlugin.getInstance();
                // Clearing the flag makes initProxy use the plugin paths; here validity is checked
                // but nothing is loaded.
                plugin.setDefaultPluginInstalled(false);
                ok = plugin.isPluginValid();
            }
            sIsQyCodecValid = ok;
        }
        return sIsQyCodecValid;
    }

    private static class QHVCQyCodecPlugin extends ILiveCloudPlugin {
        private static QHVCQyCodecPlugin sInstance = null;

        QHVCQyCodecPlugin() {
            // Uses the plugin name with VERSION passed for both version arguments.
            super(PLUGIN, VERSION, VERSION, 448023L);
        }

        synchronized public static QHVCQyCodecPlugin getInstance() {
            if (sInstance == null) {
                sInstance = new QHVCQyCodecPlugin();
            }
            return sInstance;
        }
    }

    /**
     * Each method checks sDebug before formatting, so with debug off the format arguments are
     * never formatted.
     */
    private static class MyLog {
        public static void d(String tag, String msg) {
            if (sDebug)
                Log.d(tag, msg);
        }

        public static void d(String tag, String format, Object... args) {
            if (sDebug)
                Log.d(tag, String.format(format, args));
        }

        public static void i(String tag, String msg) {
            if (sDebug)
                Log.i(tag, msg);
        }

        public static void i(String tag, String format, Object... args) {
            if (sDebug)
                Log.i(tag, String.format(format, args));
        }

        public static void e(String tag, String msg) {
            if (sDebug)
                Log.e(tag, msg);
        }

        public static void e(String tag, String format, Object... args) {
            if (sDebug)
                Log.e(tag, String.format(format, args));
        }
    }

    /**
     * onFailed receives a load or install result code, or 1 when the install was cancelled.
     */
    private interface Callback {
        void onSuccess();

        void onFailed(int res);
    }
}
