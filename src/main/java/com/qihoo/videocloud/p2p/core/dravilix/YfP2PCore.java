/*
 * Wraps the native Yfnet P2P engine behind the IP2PCore and IP2PServer interfaces. initialize
 * loads the native library, hands the engine the application context, and calls JInit with a
 * config folder beside the cache folder. Only a successful JInit sets mInit, and every other
 * operation checks it and returns 1002 without it. createTask runs JCreateTask and JRunTask off
 * the main thread while holding this object's lock, and records the URL-to-hash mapping that the
 * per-URL calls (cancel, duration, task info, cached size) look up, answering 1001 when no hash is
 * known. Engine callbacks of type 0 mark a hash as finished for getTaskInfo, and getRet translates
 * every native result code.
 */
package com.qihoo.videocloud.p2p.core.dravilix;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;
import com.dravilix.net.IYfCallBack;
import com.dravilix.net.YFTaskInfo;
import com.dravilix.net.Yfnet;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

public class YfP2PCore implements IP2PCore, IP2PServer {
    public static final String SO_NAME = "yfnet_360";
    public static final String TOKEN = "YOUR_DRAVILIX_TOKEN";
    private static final String TAG = "P2PServer";

    public static final String SO_VER = "201804191558";

    private boolean mInit = false;
    private Context mContext = null;

    private final Yfnet mYfp2p = new Yfnet();
    /**
     * Maps each original URL to the engine task hash from JCreateTask. Access goes through
     * synchronized helpers, and destroy empties it.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();
    /**
     * Holds hashes the engine reported as finished. cancelTask drops one hash and destroy drops
     * all of them.
     */
    private HashSet<String> mCacheFinshSet = new HashSet<>();

    private IYfCallBack mCallback = new IYfCallBack() {
        @Override
        public void CallBack(int type, String param) {
            P2PLogger.v(TAG, "dravilix IYfCallBack type = " + type + "value = " + param);
            // Type 0 treats param as a task hash and records it as finished; other types are only
            // logged.
            if(0 == type) {
                saveFinishCache(param);
            }
        }
    };

    @Override
    public synchronized int initialize(Context context, String cacheDir) {
        P2PLogger.v(TAG, "dravilix initialize cacheDir = " + cacheDir);
        // A repeated call returns success without touching the engine again.
        if(mInit) {
            return 0;
        }

        if(TextUtils.isEmpty(cacheDir)) {
            P2PLogger.e(TAG, "dravilix cacheDir is empty!");
            // 1000 reports a bad argument; 1003 below reports a cache or config folder that cannot
            // be created, read or written.
            return 1000;
        }

        File cache = new File(cacheDir);

        if (!cache.exists()) {
            cache.mkdirs();
            if (!cache.exists()) {
                return 1003;
            }
        }

        if (!cache.canRead() || !cache.canWrite()) {
            return 1003;
        }

        // yunfan底层需要保存配置文件，放在缓存目录的上一级目录下
        File confDir = new File(cache.getParentFile(), "P2PConfig");
        if (!confDir.exists()) {
            confDir.mkdirs();
            if (!confDir.exists()) {
                return 1003;
            }
        }

        // Keeps the application context rather than the caller's context for the engine's
        // lifetime.
        mContext = context.getApplicationContext();
        // The library must be loaded before any Yfnet native call, so this precedes JSetAppContext
        // and JInit.
        Util.loadLibrary(mContext, SO_NAME);

        // 设置上下文
        Yfnet.JSetAppContext(mContext);

        int ret = mYfp2p.JInit(confDir.getAbsolutePath(),
                cacheDir, TOKEN, mCallback);

        P2PLogger.v(TAG, "dravilix JInit ret = " + ret);

        // Only results 0 or 1 set mInit. Any other result leaves it false, so a later initialize
        // tries again.
        if(isYfOk(ret)) {
            P2PLogger.v(TAG, "dravilix initialize ok ");
            mInit = true;
        }

        return getRet(ret);
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public synchronized void destroy() {
        if(mInit) {
            clearHashByUrl();
            clearFinishCache();
            int ret = mYfp2p.JClear();
            P2PLogger.v(TAG, "dravilix JClear ret = " + ret);
            mContext = null;
            mInit = false;
        }
    }

    @Override
    public int setCacheSize(int size) {
        if(mInit) {
            try {
                // Zero or a negative size returns 1000 without calling the engine.
                if(size > 0) {
                    // dravilix p2p里函数是非公开的
                    Class<?> cls = Yfnet.class;
                    // getDeclaredMethod throws when the method is absent rather than returning
                    // null, so that case lands in the catch and yields -1. The null receiver in
                    // invoke means the method is static.
                    Method fun = cls.getDeclaredMethod("SetSpaceCanUse", int.class);
                    if(fun != null) {
                        fun.setAccessible(true);
                        int ret = (int) fun.invoke(null, size);
                        P2PLogger.v(TAG, "dravilix SetSpaceCanUse cacheSize = " +
                                size + " ret = " + ret);
                        return getRet(ret);
                    }
                } else {
                    return 1000;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Reached after any exception from the reflective lookup or call.
            return -1;
        }
        return 1002;
    }

    @Override
    public int clearCache() {
        if(mInit) {
            int ret = mYfp2p.JCleanCache();
            P2PLogger.v(TAG, "dravilix JCleanCache ret = " + ret);
            return getRet(ret);
        }
        return 1002;
    }

    @Override
    public int enableUpload(boolean enablUpload) {
        if(mInit) {
            int ret = mYfp2p.JEnableUpload(enablUpload);
            P2PLogger.v(TAG, "dravilix JEnableUpload enablUpload = " +
                    enablUpload + " ret = " + ret);
            return getRet(ret);
        }
        return 1002;
    }

    @Override
    public void createTask(String url, CreateTaskCallback callback) {
        P2PLogger.v(TAG, "dravilix getPlayUrl origin url = " + url);

        // Returns at once; the result arrives through the callback from onPostExecute or
        // onCancelled. AsyncTask.execute has to be called on the main thread.
        AsyncCreateTask task = new AsyncCreateTask(callback);
        if(task != null) {
            task.execute(url);
        }
    }

    @Override
    public void cancelTask(String url, CancelTaskCallback callback) {
        if(mInit) {
            String hash = getHashByUrl(url);

            P2PLogger.v(TAG, "dravilix cancelTask hash = " + hash + " url = " + url);

            // An unknown URL answers 1001 without calling the engine. The URL stays mapped after a
            // pause, so later lookups still find its hash.
            if(TextUtils.isEmpty(hash)) {
                if(callback != null) {
                    callback.onCallback(1001, "dravilix");
                }
                return;
            }

            int ret = mYfp2p.JPauseTask(hash);

            if(callback != null) {
                // Clears the finished mark before the result is reported.
                removeFinishCache(hash);
                callback.onCallback(getRet(ret), "dravilix");
            }

            P2PLogger.v(TAG, "dravilix JPauseTask ret = " + ret);
        } else {
            if(callback != null) {
                callback.onCallback(1002, "dravilix");
            }
        }
    }

    @Override
    public int setVideoDuration(String url, int duration) {
        if(mInit) {
            String hash = getHashByUrl(url);

            P2PLogger.v(TAG, "dravilix getFileCachedSize hash = " + hash + " url = " + url);

            if(TextUtils.isEmpty(hash)) {
                return 1001;
            }

            int ret = mYfp2p.JSetVideoDuration(hash, duration);

            P2PLogger.v(TAG, "dravilix JSetVideoDuration ret = " + ret);
            return getRet(ret);
        }
        return 1002;
    }

    @Override
    public int getTaskInfo(String url, TaskInfo info) {
        if(mInit) {
            String hash = getHashByUrl(url);

            if(TextUtils.isEmpty(hash)) {
                return 1001;
            }

            // A one-element array serves as an out-parameter that the native call fills.
            YFTaskInfo []yfInfo = new YFTaskInfo[1];
            yfInfo[0] = new YFTaskInfo();

            int ret = mYfp2p.JGetTaskInfo(hash, yfInfo);

            // Fields are copied only on success with a non-null info; the mapped code is returned
            // either way.
            if(isYfOk(ret) && null != info) {
                info.downSpeed = yfInfo[0].downSpeed;
                info.p2pDownSpeed = yfInfo[0].p2pDownSpeed;
                info.cdnDownSpeed = yfInfo[0].cdnDownSpeed;

                info.p2pDownSize = yfInfo[0].p2pDownSize;
                info.cdnDownSize = yfInfo[0].cdnDownSize;

                // cachedSize takes the continuous cache size, not the total downloaded bytes.
                info.cachedSize = yfInfo[0].continuousCacheSize;
                info.totalSize = yfInfo[0].totalSize;

                // The finished flag comes from the local set fed by the engine callback, not from
                // YFTaskInfo.
                boolean isFinish = isCacheFinish(hash);
                if(info.cacheFinish != isFinish) {
                    info.cacheFinish = isFinish;
                }
            }

            return getRet(ret);
        }
        return 1002;
    }

    /**
     * Returns the raw engine value without getRet. Both an uninitialized core and an unknown URL
     * give 0.
     */
    @Override
    public long getContinuousCacheSizeFromPos(String url, long pos) {
        if(mInit) {
            String hash = getHashByUrl(url);

            if(TextUtils.isEmpty(hash)) {
                return 0;
            }

            long ret = mYfp2p.JGetContinuousCacheSizeFromPos(hash, pos);

            P2PLogger.v(TAG, "dravilix JGetContinuousCacheSizeFromPos ret = " +
                    ret);

            return ret;
        }
        return 0;
    }

    /**
     * Never returns null: a missing or empty mapping becomes "", which callers test with isEmpty.
     */
    private synchronized String getHashByUrl(String url) {
        String ret = mHashMap.get(url);

        if(!TextUtils.isEmpty(ret)) {
            return ret;
        }

        return "";
    }

    private synchronized void saveHashByUrl(String url, String hash) {
        mHashMap.put(url, hash);
    }

    private synchronized void clearHashByUrl() {
        mHashMap.clear();
    }

    private synchronized boolean isCacheFinish(String hash) {
        return mCacheFinshSet.contains(hash);
    }

    private synchronized void saveFinishCache(String hash) {
        mCacheFinshSet.add(hash);
    }

    private synchronized void removeFinishCache(String hash) {
        mCacheFinshSet.remove(hash);
    }

    private synchronized void clearFinishCache() {
        mCacheFinshSet.clear();
    }

    /**
     * Native 0 and 1 both become 0. Listed negatives map into the 2000 range, for example -10 to
     * 2003, with -19, -20 and -21 all giving 2009. Any other value, including other positives,
     * gives -1.
     */
    private int getRet(int ret) {
        switch (ret) {
            case 0:
            case 1:
                ret = 0;
                break;
            case -5:
                ret = 2000;
                break;
            case -9:
                ret = 2001;
                break;
            case -10:
                ret = 2003;
                break;
            case -12:
                ret = 2004;
                break;
            case -13:
                ret = 2005;
                break;
            case -14:
                ret = 2006;
                break;
            case -17:
                ret = 2007;
                break;
            case -18:
                ret = 2008;
                break;
            case -19:
                ret = 2009;
                break;
            case -20:
                ret = 2009;
                break;
            case -21:
                ret = 2009;
                break;
            default:
                ret = -1;
                break;
        }
        return ret;
    }

    /**
     * Uses the same success set as getRet, so an ok result always maps to 0.
     */
    private static boolean isYfOk(int ret) {
        return ret == 0 || 1 == ret;
    }

    @Override
    public String getName() {
        return "dravilix";
    }

    @Override
    public String getVersion() {
        return SO_VER;
    }

    /**
     * Fields are written in doInBackground and read in onPostExecute or onCancelled on the main
     * thread.
     */
    private class AsyncCreateTask extends AsyncTask<String, Integer, Integer> {
        private CreateTaskCallback callback;
        private String rawUrl;
        private String p2pUrl;

        public AsyncCreateTask(CreateTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... args) {
            rawUrl = args[0];
            // Defaults to the raw URL, so the callback always receives a URL even when creation
            // fails or no P2P URL comes back.
            p2pUrl = rawUrl;
            int ret;
            // Holding the core's lock makes the mInit check and task creation atomic against
            // initialize and destroy. saveHashByUrl re-enters the same lock.
            synchronized (YfP2PCore.this) {
            if(!mInit) {
                // 初始化判断已加锁
                P2PLogger.i(TAG,"dravilix not init, return");
                ret = 1002;
                return ret;
            }

            if(TextUtils.isEmpty(rawUrl)) {
                P2PLogger.i(TAG,"dravilix url is empty, return");
                ret = 1000;
                return ret;
            }

            String []hash = new String[1];
            String []purl = new String[1];
            ret = mYfp2p.JCreateTask(rawUrl, hash, purl);

            P2PLogger.v(TAG, "dravilix JCreateTask ret = " + ret);
            int retCode;

            if(isYfOk(ret)) {
                // The hash is saved before JRunTask, so a task whose run fails can still be found
                // by cancelTask.
                saveHashByUrl(rawUrl, hash[0]);

                ret = mYfp2p.JRunTask(hash[0]);
                P2PLogger.v(TAG, "dravilix RunTask ret = " + ret);

                // Both branches compute the same code; only a successful run with a non-empty P2P
                // URL replaces p2pUrl.
                if(isYfOk(ret)) {
                    retCode = getRet(ret);
                    if(!TextUtils.isEmpty(purl[0])) {
                        p2pUrl = purl[0];
                    }
                } else {
                    retCode = getRet(ret);
                }
            } else {
                retCode = getRet(ret);
            }

            return  retCode;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCallback(0, p2pUrl, "dravilix");
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onCallback(result, p2pUrl, "dravilix");
            }
        }
    }
}
