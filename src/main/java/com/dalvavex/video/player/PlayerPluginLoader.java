/*
 * Makes the local server and player plugins ready to use, in that order, by loading each one if it
 * is already installed or else requesting installation and loading it once that completes. Both
 * paths follow the same steps: clear the default-installed flag, check it, then load or fetch.
 * Every outcome is only logged, so callers get no result and a failure leaves that plugin
 * unloaded. The install path is asynchronous, so initPlugins can return before either plugin is
 * loaded.
 */
package com.dalvavex.video.player;

import android.content.Context;

import com.dalvavex.utils.Logger2;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import net.renrira.videocloud.LocalServerPlugin;

/**
 * 远程插件加载器
 *      目前只有本地服务器和播放器的插件
 * <p/>
 */

public class PlayerPluginLoader {

    private static final String logTag = "PlayerPluginLoader";

    /**
     * The local server plugin is handled before the player plugin, but their install callbacks may
     * finish later and in any order.
     */
    public static void initPlugins(Context context) {
        initLocalServerPlugin(context);
        initPlayerPlugin(context);
    }

    private static void initLocalServerPlugin(Context context) {
        final Context applicationContext = context.getApplicationContext();

        final LocalServerPlugin localServerPlugin = LocalServerPlugin.getInstance();
        // The flag is cleared just before the check, so the default branch runs only if
        // isDefaultPluginInstalled still reports true after this call.
        localServerPlugin.setDefaultPluginInstalled(false);
        boolean isDefaultInstalled = localServerPlugin.isDefaultPluginInstalled();
        if (isDefaultInstalled) {
            Logger2.info(logTag, "initLocalServerPlugin default plugin installed");

        } else {
            boolean isPluginInstaled = localServerPlugin.isPluginInstalled();
            if (isPluginInstaled) {
                // An already installed plugin is loaded right away on the calling thread; a
                // non-success code is logged and not retried.
                final int loadResult = localServerPlugin.loadPlugin();
                if (loadResult == LocalServerPlugin.ERROR_SUCCESS) {
                    Logger2.info(logTag, "initLocalServerPlugin is installed");

                } else {
                    Logger2.info(logTag, "initLocalServerPlugin loadPluginFail resul = " + loadResult);
                }

            } else {
                // When the plugin is not installed, the SDK checks for it and installs it,
                // reporting through these callbacks; loading happens only in onComplete on
                // success.
                localServerPlugin.checkInstallOrUpdatePlugin(applicationContext, new LocalServerPlugin.PluginCallback() {
                    @Override
                    public void onStart(Context host) {
                        Logger2.info(logTag, "initLocalServerPlugin onStart");
                    }

                    @Override
                    public void onProgress(Context host, int progress) {
                        Logger2.info(logTag, "initLocalServerPlugin onProgress, progress = " + progress);
                    }

                    @Override
                    public void onComplete(Context host, boolean isBackground, int result) {
                        Logger2.info(logTag, "initLocalServerPlugin onComplete, background = " + isBackground + " result = " + result);
                        // Loading runs only after a successful install; a failed or cancelled
                        // install leaves the plugin unloaded until initPlugins is called again.
                        if (result == LocalServerPlugin.ERROR_SUCCESS) {
                            int loadRet = localServerPlugin.loadPlugin();
                            if (loadRet == LocalServerPlugin.ERROR_SUCCESS) {
                                Logger2.info(logTag, "initLocalServerPlugin plugin onComplete load success");
                            } else {
                                Logger2.info(logTag, "initLocalServerPlugin plugin onComplete load failed, result = " + loadRet);
                            }

                        } else {
                            Logger2.info(logTag, "initLocalServerPlugin plugin onComplete failed, result = " + result);
                        }
                    }

                    @Override
                    public void onCancel(Context host) {
                        Logger2.info(logTag, "initLocalServerPlugin plugin onCancel");
                    }
                });
            }
        }
    }

    private static void initPlayerPlugin(Context context) {
        // Follows the same flow as the local server plugin, but here success is compared against
        // the literal 0 rather than a named constant.
        final QHVCPlayerPlugin playerPlugin = QHVCPlayerPlugin.getInstance();
        playerPlugin.setDefaultPluginInstalled(false);
        boolean isDefaultInstalled = playerPlugin.isDefaultPluginInstalled();
        if (isDefaultInstalled) {
            Logger2.info(logTag, "initPlayerPlugin default plugin installed");

        } else {
            boolean isPluginInstalled = playerPlugin.isPluginInstalled();
            if (isPluginInstalled) {
                int loadResult = playerPlugin.loadPlugin();
                if (loadResult == 0) {
                    Logger2.info(logTag, "initPlayerPlugin plugin valid");

                } else {
                    Logger2.info(logTag, "initPlayerPlugin plugin load failed, result = " + loadResult);
                }

            } else {
                // The second argument is passed as null; the callback logs progress and loads the
                // plugin only when the result is 0.
                playerPlugin.checkInstallOrUpdatePlugin(context, null, new ILiveCloudPlugin.PluginCallback() {
                    @Override
                    public void onStart(Context host) {
                        Logger2.info(logTag, "initPlayerPlugin plugin onStart");
                    }

                    @Override
                    public void onProgress(Context host, int progress) {
                        Logger2.info(logTag, "initPlayerPlugin plugin onProgress, progress = " + progress);
                    }

                    @Override
                    public void onComplete(Context host, boolean isBackground, int result) {
                        Logger2.info(logTag, "initPlayerPlugin plugin onComplete, background=" + isBackground + ", result = " + result);
                        // A result of 0 is treated as success both for the install and for
                        // loadPlugin.
                        if (result == 0) {
                            int loadResult = playerPlugin.loadPlugin();
                            if (loadResult == 0) {
                                Logger2.info(logTag, "initPlayerPlugin plugin onComplete load success");

                            } else {
                                Logger2.info(logTag, "initPlayerPlugin plugin onComplete load failed, result = " + loadResult);
                            }

                        } else {
                            Logger2.info(logTag, "initPlayerPlugin plugin onComplete failed, result = " + result);
                        }
                    }

                    @Override
                    public void onCancel(Context host) {
                        Logger2.info(logTag, "initPlayerPlugin plugin onCancel");

                    }
                });
            }
        }
    }
}
