/*
 * Static front end for a native library that turns video URLs into local proxy URLs, precaches
 * them and persists cached files. A static block loads the library and builds a network listener.
 * initialize checks the plugin and the cache directory, passes settings to native Initialize, then
 * registers that listener and sets the precache state for the current network. Until sInit is set,
 * every public call returns a neutral value: the original URL, false or -1. After that, most calls
 * check id and url, then delegate to a native method whose 0 return means success. Persistence
 * events come back from native through a proxy that reposts them to the main thread.
 */
package net.renrira.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.renrira.videocloud.localserver.SslHelper;

/**
 * LocalServer对外接口。
 * 
 */
public class LocalServer {
    private static final String TAG = "LocalServer";

    /**
     * Returned by getVersion; LocalServerPlugin passes it to its plugin helper as the current
     * version.
     */
    private static final String VERSION = "2.0.3.18042602";

    public static final String PARAM_CACHE_SIZE = "param_cache_size";
    /**
     * Put into the params map only on non-x86 devices, carrying SslHelper's plugin directory to
     * native Initialize.
     */
    private static final String PARAM_SSL_PATH = "param_ssl_path";      // String

    /**
     * 错误码 - 指定的文件不是一个视频文件、视频文件格式暂不支持 。
     */
    public final static int E_NOT_VIDEO       = -1;
    /**
     * 错误码 - 文件读取或写入错误。
     */
    public final static int E_FILE_IO_FAILED  = -2;
    /**
     * 错误码 - 指定的文件不是一个合法文件。
     */
    public final static int E_FILE_INVALID    = -3;
    /**
     * 错误码 - 访问被拒绝。
     */
    public final static int E_ACCESS_DENIED   = -4;
    /**
     * 错误码 - 缓存空间不足。
     */
    public final static int E_NO_SPACE        = -5;

    /**
     * 日志等级 - 不记录日志
     */
    public final static int LOG_NONE = 0;
    /**
     * 日志等级 - 致命错误。
     */
    public final static int LOG_FATAL = 1;
    /**
     * 日志等级 - 警告信息, 严重不影响运行的错误。
     */
    public final static int LOG_WARN = 2;
    /**
     * 日志等级 - 普通信息。
     */
    public final static int LOG_INFO = 3;
    /**
     * 日志等级 - 详细、调试信息。
     */
    public final static int LOG_DEBUG = 4;

    /**
     * Captured in initialize and read by checkCurrentNetwork and destroy; null before initialize
     * and after destroy.
     */
    private static Context sContext;
    private static boolean sInit = false;
    /**
     * Set when a "__DEBUG__" file exists in the cache directory. getPlayUrl then returns the
     * original URL, and doPrecache reports success without calling native code.
     */
    private static boolean sTestClose = false;
    /**
     * Gates the Java-side Log.d calls; only setLogLevel changes it.
     */
    private static int sLogLevel = LOG_NONE;
    /**
     * The single proxy handed to native code; it is created once and replaced only after being
     * cleared with a null callback.
     */
    private static CachePersistenceCallbackProxy sCachePersistenceCallback;
    /**
     * Mirrors the last value sent to EnableNetwork; it starts true, so enableCache(true) before
     * any enableCache(false) sends nothing.
     */
    private static boolean sEnableCahce = true;
    /**
     * Default false, so on any network other than wifi precaching is turned off until the app opts
     * in.
     */
    private static boolean sEnablePrecacheInMobileNetwork = false;

    /**
     * Registered with NetworkStateMonitor in initialize and detached again in destroy.
     */
    private static NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener;

    static {
        // Runs when the class loads, so native methods are bound even for calls made before
        // initialize, such as setLogLevel.
        loadLibrary(null);
        mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
            // -1 means no event has been seen yet, so the first event never clears the DNS cache.
            private int mLastNetworkType = -1;
            @Override
            public void onNetworkChange(int networkType) {
                if (sLogLevel != LOG_NONE) {
                    Log.d(TAG, "onNetworkChange type=" + NetworkStateMonitor.getNetworkType(networkType));
                }
                // Example: an event for wifi (1), then one for another network (2). Since 1 != 2
                // and the last type is not -1, the DNS cache is cleared and precaching is
                // re-evaluated; a repeated 2 is ignored.
                if (mLastNetworkType != networkType) {
                    if (mLastNetworkType != -1) {
                        ClearDNSCache();
                    }
                    mLastNetworkType = networkType;
                    // checkCurrentNetwork queries the current network itself through sContext
                    // rather than using the networkType passed in.
                    checkCurrentNetwork();
                }
            }
        };
    }

    /**
     * Tries the loader class by reflection first, then falls back to System.loadLibrary. Every
     * failure is only logged, so a missing library shows up later as UnsatisfiedLinkError at the
     * first native call.
     */
    private static void loadLibrary(Context context) {
        try {
            // LocalSoLoadManager.loadLibrary
            Class<?> clazz = Class.forName("com.qihoo.livecloud.tools.LocalSoLoadManager");
            Method method = clazz.getMethod("loadLibrary", String.class);
            method.invoke(null, "localserver");
        } catch (Throwable e) {
            Log.d(TAG, "loadLibrary localserver failed by relinker, e=" + e.getMessage());
            try {
                System.loadLibrary("localserver");
            } catch (Throwable e1) {
                Log.d(TAG, "loadLibrary localserver failed, e=" + e1.getMessage());
            }
        }
    }

    /**
     * 初始化LocalServer。
     *
     * @param context 需要传入调用方当前上下文环境。
     * @param cacheDir 视频缓存目录, 需要有读写权限。
     * @param pass 调用者指定的pass。
     * @param v 附加参数，可为null。
     * @param params 辅助参数，参见Params key定义，PARAM_CACHE_SIZE。
     *
     * @return true 初始化成功。
     *         false 初始化失败，需要返回的false情况有：\n
     *               1. 插件不可用\n
     *               2. pass为null或空\n
     *               3. cacheDir为null或空，或无法创建\n
     *               4. cacheDir没有读写权限\n
     */
    public static synchronized boolean initialize(final Context context, final String cacheDir, final String pass, final String v, Map<String, Object> params) {
        // A repeat call returns true without checking its arguments, so the first successful
        // parameters stay in force until destroy.
        if (sInit) {
            return true;
        }
        // Nothing is set up unless the plugin reports itself valid.
        if (!LocalServerPlugin.getInstance().isPluginValid()) {
            return false;
        }

        if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(pass)) {
            return false;
        }
        File dir = new File(cacheDir);
        // The result of mkdirs is not used; existence is checked again instead, which also covers
        // a directory created concurrently.
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.exists()) {
                return false;
            }
        }
        if (!dir.canRead() || !dir.canWrite()) {
            return false;
        }
        // context must be non-null; a null context throws here, after the directory has already
        // been created.
        sContext = context.getApplicationContext();

        loadLibrary(sContext);

        // A null map is replaced so the SSL path can be added; a non-null caller map is modified
        // in place.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        if (!SslHelper.isX86()) {
            params.put(PARAM_SSL_PATH, SslHelper.getPluginDir(sContext));
        }
        // A null v is passed as an empty string, because native Initialize always receives a
        // non-null value.
        Initialize(cacheDir, pass, v == null ? "" : v, params);

        // Set right after native Initialize, so a failure to register the receiver below still
        // leaves the server initialized.
        sInit = true;
        
        File f = new File(cacheDir, "__DEBUG__");
        if (f.exists()) {
            sTestClose = true;
        }

        // A registration failure is logged only when logging is on; after that, precaching changes
        // only through explicit calls such as enablePrecacheInMobileNetwork.
        try {
            NetworkStateMonitor.getInstance().registerNetReceiver(sContext, mNetworkChangeListener);
        } catch (Throwable e) {
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "registerNetReceiver failed, e=" + e.getMessage());
            }
        }
        // Applies the precache rule for the network in use now, independently of whether a
        // broadcast arrives later.
        checkCurrentNetwork();
        return true;
    }

    public static synchronized boolean isInitialized(){
        return sInit;
    }
    
    /**
     * 注销LocalServer。
     *
     */
    public static synchronized void destroy() {
        // Only acts when initialized. Unregistering also detaches the network listener, so no
        // native call follows Destroy from a late broadcast.
        if (sInit) {
            NetworkStateMonitor.getInstance().unRegisterNetReceiver(sContext);
            Destroy();
            sContext = null;
            sInit = false;
        }
    }

    /**
     * 设置日志输出级别。
     *
     * @param logLevel 日志级别。
     *
     */
    public static void setLogLevel(int logLevel) {
        // Values outside 0..4 are ignored silently, leaving the previous level.
        if (logLevel < LOG_NONE || logLevel > LOG_DEBUG) {
            return;
        }
        sLogLevel = logLevel;
        // Also usable before initialize; if the library failed to load, the UnsatisfiedLinkError
        // is printed instead of propagating.
        try {
            SetLogLevel(sLogLevel);
        }
        catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    /**
     * 设置本地视频缓存的大小。
     *
     * @param nSize 设置max cache大小，必须大于0。
     * @return true 调用成功。
     *         false 调用失败。
     */
    public static boolean setCacheSize(final int nSize) {
        if (!sInit) {
            return false;
        }
        // Zero and negative sizes are rejected before reaching native code.
        if (nSize <= 0) {
            return false;
        }
        SetCacheSize(nSize);
        return true;
    }

    /**
     * 清理本地视频缓存数据。
     *
     */
    public static void clearCache() {
        if (!sInit) {
            return;
        }

        ClearCache();
    }

    /**
     * 给出本地代理化之后的URL。
     * 
     * 注意!! getPlayUrl使用URL必须跟doPrecache传递URL一致，否则会有问题。
     *
     * @param id 链接唯一标识。
     * @param url 原始URL。
     * @return 生成的本地代理URL。未初始化或参数为空时返回原始URL。
     */
    public static String getPlayUrl(final String id, final String url) {
        if (!sInit) {
            return url;
        }

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
            return url;
        }

        if (sTestClose) {
            return url;
        }

        // The URL is trimmed here and in doPrecache, so both calls hand native code the same
        // string, as the note above requires.
        return GetPlayUrl(id, url.trim());
    }
    
    /**
     * 预缓存接口，缓存策略内部处理。
     *
     * @param id 链接ID。
     * @param url URL。
     * @param concurrency 预缓存并发数，必须大于0。
     * @return 成功。
     *         失败。
     */
    public static boolean doPrecache(final String id, final String url, final int concurrency) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || concurrency <= 0) {
            return false;
        }
        // In debug mode the call reports success without any precaching.
        if (sTestClose) {
            return true;
        }

        return DoPrecache(id, url.trim(), concurrency) == 0;
    }

    /**
     * 取消预缓存接口。
     *
     * @param id 链接ID。
     * @return 成功。\n
     *         失败。\n
     */
    public static boolean cancelPrecache(final String id) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return CancelPrecache(id) == 0;
    }

    /**
     * 文件缓存进度，接口是同步接口，直接返回当前值，APP端轮询调用该接口可以获取缓存进度。
     *
     * @param id 链接ID
     * @param url 具体某个url, 可以为null。
     * @param cachedSize 缓存大小
     * @return 成功
     *         失败
     */
    public static boolean getFileCachedSize(final String id, final String url, final CachedSize cachedSize) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        // A null url stays null; getCachePersistenceSize passes an empty string instead.
        return GetFileCachedSize(id, url != null ? url.trim() : null, cachedSize) == 0;
    }

    /**
     * 文件缓存是否完毕。
     *
     * @param id 链接ID
     * @param url 具体某个url,可以为null。
     * @return true 已经缓存完毕。
     *         false 缓存未完毕。
     */
    public static boolean isCacheFinished(final String id, final String url) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        // Starts at zero, so a failed query leaves both sizes at 0.
        CachedSize cacheSize = new CachedSize();
        boolean b = getFileCachedSize(id, url, cacheSize);
        if (b) {
            // An unknown total (0) counts as unfinished. Example: 500 of 500 gives true, and 0 of
            // 0 gives false.
            if (cacheSize.totalSize > 0 && cacheSize.cachedSize == cacheSize.totalSize) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * 文件可读取大小，返回下一个可读取的下载偏移，空洞下载情况下对seek跳转返回允许跳转的最大偏移。
     *
     * @param id 链接ID。
     * @param url url 具体某个url
     * @param position 按scale换算的位置，不得小于0。
     * @param scale 换算比例，必须大于0。
     * @return 按scale换算的可读取位置。返回-1表示异常。返回0表示没有缓存数据。
     */
    public static int getFileAvailedSize(final String id, final String url, final int position, final int scale) {
        if (!sInit) {
            return -1;
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
            return -1;
        }
        if (position < 0 || scale <= 0) {
            return -1;
        }
        CachedSize cacheSize = new CachedSize();
        // The total size is required to convert between the scale and byte offsets, so an unknown
        // total yields -1.
        if (!getFileCachedSize(id, url, cacheSize) || cacheSize.totalSize <= 0) {
            return -1;
        }

        // Example: total 1000000, position 250, scale 1000 asks native code for byte 250000. The
        // product uses long arithmetic because totalSize is long.
        long offset = GetFileAvailedSize(id, url.trim(), cacheSize.totalSize * position / scale);
        if (offset > 0) {
            // scale is widened to long before multiplying to avoid int overflow. Example: native
            // returns 600000, giving 1000*600000/1000000 = 600.
            return (int)((long) scale * offset / cacheSize.totalSize);
        }
        // A native result of zero or below is reported as 0, never as -1.
        return 0;
    }

    /**
     * 本地缓存文件持久化进展回调
     */
    public interface CachePersistenceCallback {

        public void onStart(final String id);

        public void onProgress(final String id, final long cachedSize, final long totalSize, final double speed);

        public void onSuccess(final String id);

        public void onFailed(final String id, final int errorCode, final String errorDescription);
    };
    
    /**
     * Wraps the app's callback and reposts every native event onto a main-looper Handler, so the
     * app receives events on the main thread.
     */
    private static class CachePersistenceCallbackProxy implements CachePersistenceCallback {
        private CachePersistenceCallback mCachePersistenceCallback;
        private Handler mHandler;
        
        public CachePersistenceCallbackProxy(final CachePersistenceCallback callback) {
            mCachePersistenceCallback = callback;
            // With a null callback no Handler is made, and every event returns early.
            if (mCachePersistenceCallback != null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        /**
         * Clearing both fields turns later events, and runnables already posted, into no-ops.
         */
        public void destroy() {
            mCachePersistenceCallback = null;
            mHandler = null;
        }
        
        @Override
        public void onStart(final String id) {
            final Handler handler = mHandler;
            if (handler == null || mCachePersistenceCallback == null) {
                return;
            }
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because destroy may run between post and
                    // run.
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onStart(id);
                    }
                }
            });
        }

        @Override
        public void onProgress(final String id, final long cachedSize, final long totalSize, final double speed) {
            final Handler handler = mHandler;
            if (handler == null || mCachePersistenceCallback == null) {
                return;
            }
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onProgress(id, cachedSize, totalSize, speed);
                    }
                }
            });
        }
        
        @Override
        public void onSuccess(final String id) {
            final Handler handler = mHandler;
            if (handler == null || mCachePersistenceCallback == null) {
                return;
            }
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onSuccess(id);
                    }
                }
            });
        }

        @Override
        public void onFailed(final String id, final int errorCode, final String errorDescription) {
            final Handler handler = mHandler;
            if (handler == null || mCachePersistenceCallback == null) {
                return;
            }
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onFailed(id, errorCode, errorDescription);
                    }
                }
            });
        }
        
    }

    /**
     * 本地缓存文件持久化进展监听.
     *
     * @param callback 本地缓存文件持久化进展回调实现，为null时取消监听。
     */
    public static void setCachePersistenceCallback(final CachePersistenceCallback callback) {
        if (!sInit) {
            return;
        }

        // An existing proxy is kept, so a second non-null callback does not replace the first;
        // pass null first to switch callbacks.
        if (callback != null) {
            if (sCachePersistenceCallback == null) {
                sCachePersistenceCallback = new CachePersistenceCallbackProxy(callback);
            }
        } else {
            if (sCachePersistenceCallback != null) {
                sCachePersistenceCallback.destroy();
                sCachePersistenceCallback = null;
            }
        }
        // Passes the current proxy, or null, to native code every time, even when nothing changed.
        SetCachePersistenceCB(sCachePersistenceCallback);
    }

    /**
     * 重新持久化本地缓存的指定文件
     *
     * @param id 持久化Id
     * @param url 被持久化的 url
     * @param destPath 持久化后的存放目录
     * @return 成功/失败 （参数有为空的情况时失败）
     */
    public static boolean rebuildPersistence(final String id, final String url, final String destPath) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(destPath)) {
            return false;
        }

        // Differs from cachePersistence only in the last argument: 1 here, 0 there.
        return CachePersistence(id, url.trim(), destPath, 1) == 0;
    }

    /**
     * 持久化本地缓存的指定文件
     *
     * @param id 持久化Id
     * @param url 被持久化的 url
     * @param destPath 持久化后的存放目录
     * @return 成功/失败 （参数有为空的情况时失败）
     */
    public static boolean cachePersistence(final String id, final String url, final String destPath) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(destPath)) {
            return false;
        }

        return CachePersistence(id, url.trim(), destPath, 0) == 0;
    }

    /**
     * 取消此id对应的持久化工作（如果有）
     *
     * @param id 持久化Id
     * @param delete 是否删除创建的目录
     * @return 成功/失败
     */
    public static boolean cancelCachePersistence(final String id, final boolean delete) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(id)) {
            return false;
        }

        // The boolean is sent to native code as 1 or 0.
        return CancelCachePersistence(id, delete ? 1 : 0) == 0;
    }

    /**
     * 暂停持久化工作
     * @param id 持久化Id
     * @return 成功/失败
     */
    public static boolean pauseCachePersistence(final String id) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(id)) {
            return false;
        }

        // The same native call handles both directions: 1 pauses and resumes, 0 resumes, as in
        // resumeCachePersistence.
        return PauseCachePersistence(id, 1) == 0;
    }

    /**
     * 继续持久化工作
     * @param id 持久化Id
     * @return 成功/失败
     */
    public static boolean resumeCachePersistence(final String id) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return PauseCachePersistence(id, 0) == 0;
    }

    /**
     * 持久化大小
     * @param id 持久化Id
     * @param cachedSize 缓存大小
     * @return 成功        失败
     */
    public static boolean getCachePersistenceSize(final String id, final CachedSize cachedSize) {
        // Persistence queries go through the cache query with an empty url, which reaches native
        // code as "" rather than null.
        return getFileCachedSize(id, "", cachedSize);
    }

    /**
     * 持久化是否完毕。
     *
     * @param id 持久化Id
     * @return true 已经缓存完毕。
     *         false 缓存未完毕。
     */
    public static boolean isCachePersistenceFinished(final String id) {
        return isCacheFinished(id, "");
    }

    /**
     * 更改缓存状态.
     *
     * @param enable 是否启用
     */
    public static void enableCache(boolean enable) {
        if (!sInit) {
            return;
        }

        // EnableNetwork is called only when the value actually changes.
        if (sEnableCahce != enable) {
            sEnableCahce = enable;
            EnableNetwork(sEnableCahce ? 1 : 0);   
        }
    }
    
    /**
     * 是否启用缓存功能.
     *
     */
    public static boolean isEnableCache() {
        if (!sInit) {
            return false;
        }
        return sEnableCahce;
    }

    /**
     * 是否在移动网络状态下  允许预缓存.
     *
     * @param enable 是否启用
     */
    public static void enablePrecacheInMobileNetwork(boolean enable) {
        if (!sInit) {
            return;
        }
        // Applied at once by re-running the network check.
        sEnablePrecacheInMobileNetwork = enable;
        checkCurrentNetwork();
    }

    public static boolean isEnablePrecacheInMobileNetwork() {
        if (!sInit) {
            return false;
        }
        return sEnablePrecacheInMobileNetwork;
    }

    private static void checkCurrentNetwork() {
        // Only runs after sContext is set, from initialize, the network listener or
        // enablePrecacheInMobileNetwork after its sInit check.
        int networkType = NetworkStateMonitor.getNetworkType(sContext);
        // Wifi always enables precaching. Every other result, including a disconnected network
        // (0), follows the mobile-network flag.
        if (networkType == NetworkStateMonitor.NETWORK_TYPE_WIFI) {
            EnablePrecache(1);
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "enablePrecache network=wifi, enable=true");
            }
        } else {
            EnablePrecache(sEnablePrecacheInMobileNetwork ? 1 : 0);
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "enablePrecache network=not wifi, enable=" + sEnablePrecacheInMobileNetwork);
            }
        }
    }

    /**
     * 文件缓存进度信息。单位：Byte。
     */
    public static class CachedSize {
        /**
         * 已缓存文件大小。
         */
        public long cachedSize;
        /**
         * 当前文件总大小。
         */
        public long totalSize;
    }

    /**
     * 获取LocalServer版本号。
     *
     * @return LocalServer版本号。
     */
    public static String getVersion() {
        return VERSION;
    }

    private static native void ClearDNSCache();

    private static native void EnableNetwork(int enable);

    private static native void EnablePrecache(int enable);

    /**
     * params carries PARAM_CACHE_SIZE from the caller and PARAM_SSL_PATH when one was added in
     * initialize.
     */
    private static native void Initialize(String cacheDir, String pass, String v, Map<String, Object> params);

    private static native void Destroy();

    private static native void ClearCache();

    private static native void SetLogLevel(int level);

    private static native void SetCacheSize(int cacheSize);

    private static native String GetPlayUrl(String id, String url);

    /**
     * count receives the concurrency value from doPrecache.
     */
    private static native int DoPrecache(String id, String url, int count);

    private static native int CancelPrecache(String id);

    /**
     * Fills the passed CachedSize in place; returns 0 on success.
     */
    private static native int GetFileCachedSize(String id, String url, CachedSize cachedSzie);

    /**
     * Takes a byte offset and returns a byte offset; callers convert both through the scale.
     */
    private static native long GetFileAvailedSize(String id, String url, long offset);

    /**
     * Receives the proxy, never the app's own callback, or null to stop events.
     */
    private static native void SetCachePersistenceCB(CachePersistenceCallback callback);

    private static native int CachePersistence(String id, String url, String destPath, int rebuild);

    private static native int CancelCachePersistence(String id, int delete);

    private static native int PauseCachePersistence(String id, int pause);
}
