/*
 * Holds player SDK constants and manages the local caching server and the external storage
 * directories it and P2P use. The static block resolves appId from the app context when the class
 * is first loaded, so that context must already be set. startLocalServer initializes the server
 * with a cache directory and a cache size derived from free space, then marks it running;
 * stopLocalServer clears the flag before destroying it. The running flag is read and written under
 * the class lock.
 */
package com.dalvavex.video.player;

import android.os.Environment;

import com.dalvavex.common.AppIdHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.StorageUtils;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;

import net.renrira.videocloud.LocalServer;
import net.renrira.videocloud.LocalServerPlugin;

/**
 * 播放器相关配置项
 * <p/>
 */

public class PlayerConfig {

    public static final String sdkName = "qvideo_sdk_and";
    public static final String liveChannel = "qvod_xinxiliu_tv_q2";
    public static final String appId;

    // p2p缓存数据大小
    static volatile int p2pCacheSize = 100;
    private static boolean serverRunning = false;

    static {
        appId = String.valueOf(AppIdHelper.getAppId(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName()));
    }

    public static String getCacheDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qvideosdk" + File.separator + "LocalServerCache" + File.separator;
        FileUtils.createDir(dir);
        return dir;
    }

    public synchronized static boolean isServerRunning() {
        return serverRunning;
    }

    public synchronized static void setServerRunning(boolean isRunning) {
        serverRunning = isRunning;
    }

    public static void startLocalServer() {
        LocalServerPlugin.getInstance().setDefaultPluginInstalled(false);
        String imei2 = DeviceInfo.getImei2(AppContextHolder.getContext());

        LocalServer.initialize(AppContextHolder.getContext(), getCacheDir(), imei2, PlayerConfig.sdkName, null);

        // 设置本地服务器调试日志优先级
        if (Logger2.isDebug()) {
            LocalServer.setLogLevel(4);
        }
        LocalServer.setCacheSize(computeCacheSize());
        setServerRunning(true);
    }

    /**
     * Returns the cache size in MB: 200 when more than 400 MB is free, otherwise half the free
     * space but at least 1. Example: 150 MB free gives 75, while 1 MB free gives 0, which is
     * raised to 1.
     */
    public static int computeCacheSize() {
        final long sdFreeSize = StorageUtils.getAvailableSize() / 1024l / 1024l;
        if (sdFreeSize > 400) {
            Logger2.info("PlayerConst", "sdFreeSize = " + sdFreeSize + ", cacheSize = 200");
            return 200;
        }

        int cacheSize = (int) (sdFreeSize / 2);
        if (cacheSize <= 0) {
            cacheSize = 1;
        }
        Logger2.info("PlayerConst", "sdFreeSize = " + sdFreeSize + ", cacheSize = " + cacheSize);
        return cacheSize;
    }

    public static void stopLocalServer() {
        PlayerConfig.setServerRunning(false);
        LocalServer.destroy();
    }

    static String getP2pCacheDir() {
        String p2pDir = null;
        // Any exception while checking or creating the directory yields null, which enableP2p
        // treats as no directory to set.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                p2pDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qvideosdk" + File.separator + "p2pCache" + File.separator;
                FileUtils.createDir(p2pDir);
            }
        } catch (Exception e) {
            p2pDir = null;
        }
        return p2pDir;
    }

}
