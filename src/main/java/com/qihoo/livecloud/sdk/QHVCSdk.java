/*
 * Process-wide singleton that wires a built QHVCSdkConfig into plugin setup, native-library
 * loading, logging, network monitoring and app-start stats. init stores the application context
 * and config, which logInit, the network listener and getConfig all read afterwards, so it must
 * run before those are useful. Native log setup runs at once when Stats reports the native library
 * loaded, otherwise it is queued on RunnableManager. destroy only unregisters the network
 * listener, and updateDebugUtils changes logging at runtime.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.LogPrintCallBack;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.RunnableManager;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;

public class QHVCSdk {
    private static final String TAG = "QHVCSdk";

    private static final String ERROR_INIT_CONFIG_WITH_NULL = "QHVCSdk configuration can not be initialized with null";

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the volatile field makes the fully built object visible to other threads.
     */
    public static QHVCSdk getInstance() {
        if (instance == null) {
            synchronized (QHVCSdk.class) {
                if (instance == null) {
                    instance = new QHVCSdk();
                }
            }
        }
        return instance;
    }

    protected QHVCSdk() {
    }

    private static volatile QHVCSdk instance = null;

    private Context context = null;
    private QHVCSdkConfig config;

    public synchronized void init(@NonNull QHVCSdkConfig config) {
        if (config == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // The application context is kept so no activity is held by the singleton.
        this.context = config.getContext().getApplicationContext();
        // Must be assigned before logInit, which reads this.config for the debug settings and
        // context.
        this.config = config;
        PluginConfig.init(context);
        LocalSoLoadManager.getInstance().init(config.getContext());
        logInit();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "config: " + config.toString());

        // 监听网络变化
        NetworkStateMonitor.getInstance().registerNetworkChangeListener(config.getContext(), mNetworkChangeListener);
        Stats.coreOnAppStart(config.getContext(), config.getBusinessId(), config.getAppVersion(),
                config.getMachineId(), config.getControlUrl());
    }

    /**
     * Leaves config and context set, so getConfig still returns the last config after this call.
     */
    public synchronized void destroy() {
        // 取消监听网络变化
        if (config != null) {
            NetworkStateMonitor.getInstance().unRegisterNetworkChangeListener(config.getContext(),
                    mNetworkChangeListener);
        }
    }

    private void logInit() {
        final DebugUtils debugUtils = config.getDebugUtils();
        // native日志初始化（en：native log initialization）
        if (debugUtils != null && debugUtils.isWriteLogs()) {
            // Java-side logging is switched on at once, even when the native part below has to
            // wait for the library.
            Logger.enable();
        }

        // The runnable reads the config field when it runs, so a deferred run sees whatever config
        // is current at that time.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "logInit: runnable run");
                DebugUtils debugUtils = config.getDebugUtils();
                if (debugUtils != null && debugUtils.isWriteLogs()) {
                    if (config != null) {
                        LogEntry.logStart(config.getContext());
                        LogEntry.logSetLogLevel(LogEntry.logGetTransportId(), debugUtils.getTransportLogLevel());
                        LogEntry.logSetLogLevel(LogEntry.logGetPlayerId(), debugUtils.getPlayerLogLevel());
                    } else {
                        Logger.e(TAG, TAG + ", logInit failed, config is null....");
                    }
                }

                // The callback is installed whether or not writeLogs is set, so native lines
                // always reach Logger.
                LogEntry.logSetLogCb(new LogPrintCallBack() {
                    // maps native log levels onto Logger calls
                    @Override
                    public void logPrint(int type, int level, String line) {
                        // Native levels 0 to 3 go to v, d, i and w, 4 to 6 all go to e, and any
                        // other value falls back to d; for example level 5 becomes Logger.e under
                        // the tag LiveCloud.
                        switch (level) {
                            case 0:
                                Logger.v("LiveCloud", line);
                                break;
                            case 1:
                                Logger.d("LiveCloud", line);
                                break;
                            case 2:
                                Logger.i("LiveCloud", line);
                                break;
                            case 3:
                                Logger.w("LiveCloud", line);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                Logger.e("LiveCloud", line);
                                break;
                            default:
                                Logger.d("LiveCloud", line);
                                break;
                        }
                    }

                });
            }
        };

        if (Stats.isSoLoaded()) {
            runnable.run();
        } else {
            Logger.i(TAG, "logInit: no so");
            RunnableManager.getInstance().addRunnable(runnable);
        }
    }

    /**
     * Created with the object, before init; network changes arriving while config is still null
     * are only logged.
     */
    private NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {

        private int mLastNetworkType = 0;

        @Override
        public void onNetworkChange(NetworkInfo network, String type) {
            Logger.d(TAG, "onNetworkChange type= " + type);
            if (config != null) {
                config.setNetworkType(type);
            }
        }
    };

    public QHVCSdkConfig getConfig() {
        return config;
    }

    public String getVersion() {
        return Version.getPubLibVersion();
    }

    /**
     * Null is ignored; unlike logInit this calls userLogStart rather than logStart and applies
     * both levels even when writing is turned off.
     */
    public void updateDebugUtils(DebugUtils debugUtils) {
        if (debugUtils != null) {
            if (debugUtils.isWriteLogs()) {
                LogEntry.userLogStart();
                Logger.enable();
            } else {
                Logger.disable();
            }


            LogEntry.logSetLogLevel(LogEntry.logGetTransportId(), debugUtils.getTransportLogLevel());
            LogEntry.logSetLogLevel(LogEntry.logGetPlayerId(), debugUtils.getPlayerLogLevel());
        }
    }
}
