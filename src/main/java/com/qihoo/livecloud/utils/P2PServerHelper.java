/*
 * Wraps an optional peer-to-peer download library that is reached only through reflection, so this
 * module runs whether or not that library is present. The constructor resolves the library's
 * static entry points into Method fields and copies its public int constants into the static error
 * and log-level fields. Each instance method then checks its Method for null, invokes it
 * statically, and turns any reflection failure into a logged -1 or a failure callback. Duration
 * and total file size are kept per instance so getCacheDuration can convert between play position
 * and cached bytes, while a few static calls look their method up on every call.
 */
package com.qihoo.livecloud.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class P2PServerHelper {
    private static final String TAG = "P2PServerHelper";

    /**
     * Error codes are overwritten by initMethod from same-named public fields of the library
     * class; a code the library lacks keeps its initial value, which is 0 for every code without
     * an initializer, the same as ERROR_OK's default.
     */
    public static int ERROR_UNKNOW = -1;
    public static int ERROR_EXCEPTION;
    public static int ERROR_OK = 0;
    public static int ERROR_COMMON_INVLID_PARAM;
    public static int ERROR_COMMON_NO_URL_FIND;
    public static int ERROR_COMMON_NO_INIT;
    public static int ERROR_COMMON_ACCESS_DENIED;
    public static int ERROR_INVLID_PARAM;
    public static int ERROR_DISK_NOT_ENOUGH;
    public static int ERROR_FILE_IO_FAILED;
    public static int ERROR_CREATE_TASK_FAILED;
    public static int ERROR_NO_TASK_BY_HASH;
    public static int ERROR_ACCESS_DENIED;
    public static int ERROR_NO_INIT;
    public static int ERROR_BIND_LOCAL_HTTP_PORT_FAIL;
    static int ERROR_AUTH_DOING;
    static int ERROR_AUTH_FAIL;

    /**
     * All six levels start at -1 and keep it unless the library exposes a field of the same name.
     */
    public static int LOG_LEVEL_TRACE = -1, LOG_LEVEL_DEBUG = -1, LOG_LEVEL_INFO = -1, LOG_LEVEL_WARN = -1, LOG_LEVEL_ERROR = -1, LOG_LEVEL_NONE = -1;

    /**
     * Resolved once per instance by initMethod; a null field means the lookup failed or was never
     * reached, and the matching wrapper then does nothing or returns -1.
     */
    private Method mInitialize;
    private Method mDestroy;
    private Method mCreateTask;
    private Method mCancelTask;
    private Method mGetTaskInfo;
    private Method mSetVideoDuration;
    private Method mSetLogLevel;
    private Method mGetContinuousCacheSizeFromPos;

    /**
     * mVideoDuration is the last value given to setVideoDuration, in the caller's unit;
     * mVideoFileSize is the task's total size, learned lazily by getCacheDuration; 0 in either
     * means unknown.
     */
    private int mVideoDuration = 0;
    private long mVideoFileSize = 0;

    /**
     * Each new helper re-runs the lookup, rewriting the shared static constants as well as its own
     * Method fields.
     */
    public P2PServerHelper() {
        initMethod();
    }

    /**
     * Passes all arguments unchanged to the library's static initialize and returns its int
     * result, or -1 when the method was not resolved or the call threw.
     */
    public int initialize(Context context, String partner, String appKey, String appSecret, Map<String, Object> options) {
        int ret = -1;
        if (mInitialize != null) {
            try {
                ret = (Integer) mInitialize.invoke(null, context, partner, appKey, appSecret, options);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogger.i(TAG, "initialize error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * True when the six listed methods resolved; mSetLogLevel and mGetContinuousCacheSizeFromPos
     * are not part of this check.
     */
    public boolean isValid() {
        return mInitialize != null && mDestroy != null && mCreateTask != null && mCancelTask != null && mGetTaskInfo != null
                && mSetVideoDuration != null;
    }

    public void destroy() {
        if (mDestroy != null) {
            try {
                mDestroy.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogger.i(TAG, "destroy error " + e.getMessage());
            }
        }
    }

    /**
     * The library expects its own callback interface, which this module cannot name at compile
     * time, so a dynamic proxy implementing that interface, loaded through this class's loader,
     * wraps the caller's CreateTaskCallback. If loading the interface, building the proxy or
     * invoking createTask fails, the caller's callback is called at once with -1 and the same url.
     */
    public void createTask(final String url, boolean monopolize, final CreateTaskCallback callback) {
        if (mCreateTask != null) {
            try {
                ClassLoader loader = P2PServerHelper.class.getClassLoader();
                Class cls = loader.loadClass("com.qihoo.videocloud.p2p.CreateTaskCallback");

                Object callbackProxy = Proxy.newProxyInstance(loader, new Class[]{cls}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only onCallback is forwarded, with the first argument unboxed as an
                        // Integer error code and the second passed on as the url; any other method
                        // called on the proxy gets null.
                        if (method.getName().equals("onCallback")) {
                            if (callback != null) {
                                callback.onCallback((Integer) args[0], (String) args[1]);
                            }
                        }

                        return null;
                    }
                });

                mCreateTask.invoke(null, url, monopolize, callbackProxy);
            } catch (Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onCallback(-1, url);
                }

                PlayerLogger.i(TAG, "createTask error " + e.getMessage());
            }
        }
    }

    public interface CreateTaskCallback {
        void onCallback(int errorCode, String url);
    }

    /**
     * Same proxy scheme as createTask, for a callback that carries only an error code; a failure
     * before or during the call reports -1 to the caller's callback synchronously.
     */
    public void cancelTask(final String url, final CancelTaskCallback callback) {
        if (mCancelTask != null) {
            try {
                ClassLoader loader = P2PServerHelper.class.getClassLoader();
                Class cls = loader.loadClass("com.qihoo.videocloud.p2p.CancelTaskCallback");

                Object callbackProxy = Proxy.newProxyInstance(loader, new Class[]{cls}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("onCallback")) {
                            if (callback != null) {
                                callback.onCallback((Integer) args[0]);
                            }
                        }

                        return null;
                    }
                });

                mCancelTask.invoke(null, url, callbackProxy);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onCallback(-1);
                }

                PlayerLogger.i(TAG, "cancelTask error " + e.getMessage());
            }
        }
    }

    public interface CancelTaskCallback {
        void onCallback(int errorCode);
    }

    /**
     * The unscaled value is kept for getCacheDuration even when the library is absent; the library
     * gets it integer-divided by 1000, so 125500 is passed as 125.
     */
    public int setVideoDuration(String url, int duration) {
        int ret = -1;
        mVideoDuration = duration;
        if (mSetVideoDuration != null) {
            try {
                ret = (Integer) mSetVideoDuration.invoke(null, url, duration / 1000);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogger.i(TAG, "setVideoDuration error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * The library writes into a freshly created instance of its own TaskInfo, and only when it
     * returns ERROR_OK are that object's public fields copied into data by name, so on any other
     * code data is left untouched. Returns the library's code, or -1 when the method is unresolved
     * or reflection fails before the call; newInstance needs a public no-argument constructor on
     * the library class.
     */
    public int getTaskInfo(String url, TaskInfo data) {
        int ret = -1;

        if (mGetTaskInfo != null) {
            try {
                ClassLoader loader = P2PServerHelper.class.getClassLoader();
                Class taskInfoCls = loader.loadClass("com.qihoo.videocloud.p2p.TaskInfo");

                Object taskInfoObj = taskInfoCls.newInstance();

                ret = (Integer) mGetTaskInfo.invoke(null, url, taskInfoObj);
                if (ret == P2PServerHelper.ERROR_OK) {
                    // Matching by name makes the copy independent of field order; library fields
                    // with no counterpart here are skipped.
                    Field[] fields = taskInfoCls.getFields();
                    for (Field field : fields) {
                        if (field.getName() == "downSpeed") {
                            data.downSpeed = field.getLong(taskInfoObj);
                        } else if (field.getName() == "p2pDownSpeed") {
                            data.p2pDownSpeed = field.getLong(taskInfoObj);
                        } else if (field.getName() == "cdnDownSpeed") {
                            data.cdnDownSpeed = field.getLong(taskInfoObj);
                        } else if (field.getName() == "p2pDownSize") {
                            data.p2pDownSize = field.getLong(taskInfoObj);
                        } else if (field.getName() == "cdnDownSize") {
                            data.cdnDownSize = field.getLong(taskInfoObj);
                        } else if (field.getName() == "cachedSize") {
                            data.cachedSize = field.getLong(taskInfoObj);
                        } else if (field.getName() == "totalSize") {
                            data.totalSize = field.getLong(taskInfoObj);
                        } else if (field.getName() == "cacheFinish") {
                            data.cacheFinish = field.getBoolean(taskInfoObj);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogger.i(TAG, "getTaskInfo error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Holder mirroring the library's task statistics so callers need no library types; fields stay
     * 0 or false until getTaskInfo copies values in.
     */
    public static class TaskInfo {
        public long downSpeed;
        public long p2pDownSpeed;
        public long cdnDownSpeed;
        public long p2pDownSize;
        public long cdnDownSize;
        public long cachedSize;
        public long totalSize;
        public boolean cacheFinish;

        @Override
        public String toString() {
            return "TaskInfo{" +
                    "downSpeed=" + downSpeed +
                    ", p2pDownSpeed=" + p2pDownSpeed +
                    ", cdnDownSpeed=" + cdnDownSpeed +
                    ", p2pDownSize=" + p2pDownSize +
                    ", cdnDownSize=" + cdnDownSize +
                    ", cachedSize=" + cachedSize +
                    ", totalSize=" + totalSize +
                    ", cacheFinish=" + cacheFinish +
                    '}';
        }
    }

    /**
     * Looks the method up on every call rather than using a cached field, so it needs no helper
     * instance; returns the library's result, or -1 if the class, method or call fails.
     */
    public static int enableUpload(boolean enabled) {
        int ret = -1;
        try {
            Class p2pServerCls = Class.forName("com.qihoo.videocloud.p2p.P2PServer");

            Method method = p2pServerCls.getMethod("enableUpload", boolean.class);
            if (method != null) {
                ret = (Integer) method.invoke(null, enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlayerLogger.i(TAG, "setCacheSize error " + e.getMessage());
        }

        return ret;
    }

    /**
     * A missing method or failed call is only logged; when resolved, the LOG_LEVEL_ fields hold
     * the library's own values for level.
     */
    public void setLogLevel(int level) {
        if (mSetLogLevel != null) {
            try {
                mSetLogLevel.invoke(null, level);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogger.i(TAG, "setLogLevel error " + e.getMessage());
            }
        }
    }

    /**
     * Estimates the playable time cached contiguously from currentPos, in the unit given to
     * setVideoDuration, by mapping time to bytes linearly. Returns 0 while the file size or
     * duration is unknown, or when no contiguous bytes are reported.
     */
    public int getCacheDuration(String url, int currentPos) {
        int duration = 0;

        // The total size is fetched once and never reset here, so later calls, even for another
        // url, reuse the first size.
        if (mVideoFileSize == 0) {
            TaskInfo info = new TaskInfo();
            int ret = getTaskInfo(url, info);
            if(ret == P2PServerHelper.ERROR_OK && info.totalSize > 0){
                mVideoFileSize = info.totalSize;
            }
        }

        // Map the play position to a byte offset, then convert the contiguous cached bytes back to time
        if (mVideoFileSize > 0 && mVideoDuration > 0) {
            // Example: duration 200000, size 50000000 and currentPos 50000 give a ratio of 0.25
            // and pos 12500000; the division is done in double so small positions do not truncate
            // to 0.
            long pos = (long) (((double) currentPos / mVideoDuration) * mVideoFileSize);
            long bufferSize = 0;
            if (mGetContinuousCacheSizeFromPos != null) {
                try {
                    // A failed call leaves bufferSize at 0, which makes the result 0.
                    bufferSize = (Long) mGetContinuousCacheSizeFromPos.invoke(null, url, pos);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogger.i(TAG, "mGetContinuousCacheSizeFromPos error" + e.getMessage());
                }
            }

            if (bufferSize > 0) {
                // Continuing the example, 5000000 cached bytes give 5000000 * 200000 / 50000000 =
                // 20000; the product is taken in double, so it cannot overflow long arithmetic.
                duration = (int) ((double) bufferSize * mVideoDuration / mVideoFileSize);
            }
        }

        return duration;
    }

    /**
     * Static, so every helper shares it; empty or null means no custom directory has been set.
     */
    private static String mP2PCacheDir = "";

    /**
     * With no custom directory the path is LiveCloud/P2PCache/ under external storage and ends
     * with a separator; with "/data/x" set it becomes "/data/x/P2PCache" without one. createDir is
     * called every time and the path is returned without checking its outcome.
     */
    public static String getP2PCacheDir() {
        if (TextUtils.isEmpty(mP2PCacheDir)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "LiveCloud" + File.separator + "P2PCache" + File.separator;

            FileUtils.createDir(path);
            return path;
        }

        File file = new File(mP2PCacheDir, "P2PCache");
        String path = file.getAbsolutePath();

        FileUtils.createDir(path);
        return path;
    }

    /**
     * Takes effect on the next getP2PCacheDir call; null or empty brings back the external-storage
     * default.
     */
    public static void setP2PCacheDir(String dir) {
        mP2PCacheDir = dir;
    }

    // The P2P server library is optional, so its entry points and constants are resolved by reflection
    private void initMethod() {
        // All lookups share one try block in this order, so the first missing class or method
        // stops the rest: fields resolved before it stay set, later ones stay null, and no
        // constants are copied. Catching Throwable also covers errors raised while Class.forName
        // initializes the library class.
        try {
            Class p2pServerCls = Class.forName("com.qihoo.videocloud.p2p.P2PServer");
            mInitialize = p2pServerCls.getMethod("initialize", Context.class, String.class, String.class, String.class, Map.class);
            mDestroy = p2pServerCls.getMethod("destroy");

            Class createTaskCallbackCls = Class.forName("com.qihoo.videocloud.p2p.CreateTaskCallback");
            mCreateTask = p2pServerCls.getMethod("createTask", String.class, boolean.class, createTaskCallbackCls);

            Class cancelTaskCallbackCls = Class.forName("com.qihoo.videocloud.p2p.CancelTaskCallback");
            mCancelTask = p2pServerCls.getMethod("cancelTask", String.class, cancelTaskCallbackCls);

            mSetVideoDuration = p2pServerCls.getMethod("setVideoDuration", String.class, int.class);

            Class taskInfoCls = Class.forName("com.qihoo.videocloud.p2p.TaskInfo");
            mGetTaskInfo = p2pServerCls.getMethod("getTaskInfo", String.class, taskInfoCls);
            mSetVideoDuration = p2pServerCls.getMethod("setVideoDuration", String.class, int.class);

            mSetLogLevel = p2pServerCls.getMethod("setLogLevel", int.class);
            mGetContinuousCacheSizeFromPos = p2pServerCls.getMethod("getContinuousCacheSizeFromPos", String.class, long.class);

            // getInt(null) reads each matching public static int of the library, overwriting the
            // defaults above.
            Field[] fields = p2pServerCls.getFields();
            for (Field field : fields) {
                if (field.getName() == "ERROR_OK") {
                    ERROR_OK = field.getInt(null);
                } else if (field.getName() == "ERROR_UNKNOW") {
                    ERROR_UNKNOW = field.getInt(null);
                } else if (field.getName() == "ERROR_EXCEPTION") {
                    ERROR_EXCEPTION = field.getInt(null);
                } else if (field.getName() == "ERROR_COMMON_INVLID_PARAM") {
                    ERROR_COMMON_INVLID_PARAM = field.getInt(null);
                } else if (field.getName() == "ERROR_COMMON_NO_URL_FIND") {
                    ERROR_COMMON_NO_URL_FIND = field.getInt(null);
                } else if (field.getName() == "ERROR_COMMON_NO_INIT") {
                    ERROR_COMMON_NO_INIT = field.getInt(null);
                } else if (field.getName() == "ERROR_COMMON_ACCESS_DENIED") {
                    ERROR_COMMON_ACCESS_DENIED = field.getInt(null);
                } else if (field.getName() == "ERROR_INVLID_PARAM") {
                    ERROR_INVLID_PARAM = field.getInt(null);
                } else if (field.getName() == "ERROR_DISK_NOT_ENOUGH") {
                    ERROR_DISK_NOT_ENOUGH = field.getInt(null);
                } else if (field.getName() == "ERROR_FILE_IO_FAILED") {
                    ERROR_FILE_IO_FAILED = field.getInt(null);
                } else if (field.getName() == "ERROR_CREATE_TASK_FAILED") {
                    ERROR_CREATE_TASK_FAILED = field.getInt(null);
                } else if (field.getName() == "ERROR_NO_TASK_BY_HASH") {
                    ERROR_NO_TASK_BY_HASH = field.getInt(null);
                } else if (field.getName() == "ERROR_ACCESS_DENIED") {
                    ERROR_ACCESS_DENIED = field.getInt(null);
                } else if (field.getName() == "ERROR_NO_INIT") {
                    ERROR_NO_INIT = field.getInt(null);
                } else if (field.getName() == "ERROR_BIND_LOCAL_HTTP_PORT_FAIL") {
                    ERROR_BIND_LOCAL_HTTP_PORT_FAIL = field.getInt(null);
                } else if (field.getName() == "ERROR_AUTH_DOING") {
                    ERROR_AUTH_DOING = field.getInt(null);
                } else if (field.getName() == "ERROR_AUTH_FAIL") {
                    ERROR_AUTH_FAIL = field.getInt(null);
                } else if (field.getName() == "LOG_LEVEL_TRACE") {
                    LOG_LEVEL_TRACE = field.getInt(null);
                } else if (field.getName() == "LOG_LEVEL_DEBUG") {
                    LOG_LEVEL_DEBUG = field.getInt(null);
                } else if (field.getName() == "LOG_LEVEL_INFO") {
                    LOG_LEVEL_INFO = field.getInt(null);
                } else if (field.getName() == "LOG_LEVEL_WARN") {
                    LOG_LEVEL_WARN = field.getInt(null);
                } else if (field.getName() == "LOG_LEVEL_ERROR") {
                    LOG_LEVEL_ERROR = field.getInt(null);
                } else if (field.getName() == "LOG_LEVEL_NONE") {
                    LOG_LEVEL_NONE = field.getInt(null);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            PlayerLogger.i(TAG, "initMethod error " + e.getMessage());
        }
    }

    /**
     * Looks the method up on each call like enableUpload; returns the library's int result or -1.
     */
    public static int clearCache() {
        int ret = -1;
        try {
            Class p2pServerCls = Class.forName("com.qihoo.videocloud.p2p.P2PServer");
            Method method = p2pServerCls.getMethod("clearCache");
            if (method != null) {
                ret = (Integer) method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlayerLogger.i(TAG, "clearCache error " + e.getMessage());
        }

        return ret;
    }

    /**
     * No result is reported; failures are only logged.
     */
    public static void setCacheSize(int cacheSize) {
        try {
            Class p2pServerCls = Class.forName("com.qihoo.videocloud.p2p.P2PServer");
            Method method = p2pServerCls.getMethod("setCacheSize", int.class);
            if (method != null) {
                method.invoke(null, cacheSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlayerLogger.i(TAG, "setCacheSize error " + e.getMessage());
        }
    }
}
