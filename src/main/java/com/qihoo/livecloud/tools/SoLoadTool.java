/*
 * Drives getting the tools native library loaded, trying in order: an already-loaded library, a
 * synchronous local load of "transcore", an installed plugin, then a plugin download. Whenever the
 * library is found loaded up front, the RunnableManager queue is drained at once; the plugin paths
 * rely on QHVCToolsPlugin.loadPlugin to drain it. mLibraryLoaded caches a true result so later
 * checks skip Stats.isSoLoaded.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class SoLoadTool {

    static String TAG = "LiveCloudPlugin";
    private static volatile boolean mLibraryLoaded = false;

    public static boolean isSoLoaded() {
        if (!mLibraryLoaded) {
            // Only a false cache is refreshed; once true it stays true for the process.
            mLibraryLoaded = Stats.isSoLoaded();
        }
        return mLibraryLoaded;
    }

    public static void verifyLibrary(final Context context) {

        // 若so库已加载，直接执行
        if (isSoLoaded()) {
            RunnableManager.getInstance().runAll();
            return;
        }

        // 尝试加载本地so
        final LocalSoLoadManager mgr = LocalSoLoadManager.getInstance();
        mgr.loadSoSync("transcore");
        // 本地so存在，优先使用本地so
        if (isSoLoaded()) {
            RunnableManager.getInstance().runAll();
            return;
        }

        final QHVCToolsPlugin qhvcToolsPlugin = QHVCToolsPlugin.getInstance();
        // mLibraryLoaded is false here unless another thread set it meanwhile. So this normally
        // marks the bundled library absent, which in QHVCToolsPlugin also cancels the pending
        // local "transcore" load.
        qhvcToolsPlugin.setDefaultPluginInstalled(mLibraryLoaded);

        if (mLibraryLoaded) {
            Logger.d(TAG, "tools library exist");

        } else {

            // 已下载插件，直接加载
            if (qhvcToolsPlugin.isPluginInstalled()) {
                // 直接加载已下载的插件
                int ret = qhvcToolsPlugin.loadPlugin();
                if (ret == 0) {
                    // Marking loaded only after a zero return lets the next verifyLibrary call
                    // take the fast path. A nonzero code, including 11 from loadPlugin, is
                    // reported with the installed-plugin key.
                    mLibraryLoaded = true;
                    Logger.d(TAG, "tools library load success");
                } else {
                    Logger.e(TAG, "tools library load failed, ret=" + ret);
                    SoErrorReport.report(SoErrorReport.KEY_PLUGIN_LAOD_INSTALLED_SO, ret, false, false);
                }

            } else {
                // 下载插件
                qhvcToolsPlugin.checkInstallPlugin(context, new ILiveCloudPlugin.PluginCallback() {
                    @Override
                    public void onStart(Context context) {
                        Logger.d(TAG, "tools library download start");
                    }

                    @Override
                    public void onProgress(Context context, int process) {
                        Logger.d(TAG, "tools library download progress, progress=" + process);
                    }

                    @Override
                    public void onComplete(Context context, boolean quiet, int result) {
                        Logger.i(TAG, "tools library download complete, background: " + quiet + ", result: " + result);
                        if (result == 0) {
                            // 下载插件成功后，直接加载
                            int ret = qhvcToolsPlugin.loadPlugin();
                            if (ret == 0) {
                                mLibraryLoaded = true;
                                Logger.d(TAG, "tools library load success");
                            } else {
                                Logger.e(TAG, "tools library load failed, ret=" + ret);
                                SoErrorReport.report(SoErrorReport.KEY_PLUGIN_DOWNLOAD_AND_LOAD_SO, ret, false, false);
                            }

                        } else {
                            // 下载插件失败
                            Logger.e(TAG, "tools library download failed, ret=" + result);
                            SoErrorReport.report(SoErrorReport.KEY_PLUGIN_DOWNLOAD_FAILED, result, false, false);
                        }

                    }

                    @Override
                    public void onCancel(Context context) {
                        Logger.d(TAG, "tools library download cancel");
                    }
                });
            }
        }
    }
}
