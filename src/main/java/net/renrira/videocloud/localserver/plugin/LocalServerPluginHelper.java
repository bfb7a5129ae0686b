/*
 * Wraps a plugin-management library that is looked up by class name at runtime, so the app still
 * runs when that library is not on the classpath. The constructor resolves the library singleton,
 * its methods and its callback interfaces once through init(). It then copies the library's error
 * codes into LocalServerPlugin's static fields and runs an uninstall check. Each public method
 * forwards the plugin name held by this instance to the matching reflected method. It falls back
 * to a fixed result when the lookup failed or the call throws. Install and update bridge the app's
 * listener and callback types onto the library's interfaces through dynamic proxies.
 */
package net.renrira.videocloud.localserver.plugin;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.renrira.videocloud.LocalServerPlugin;

@SuppressWarnings("ALL")
public class LocalServerPluginHelper {
    /**
     * Singleton returned by the library's getInstance(). It is null when the class or that call
     * could not be resolved, which disables every forwarding method.
     */
    private Object mLiveCloudPlugin;
    /**
     * These handles are filled by init() in declaration order. A lookup that throws stops init()
     * there, so that handle and every later one stay null while earlier ones remain usable. That
     * is why each wrapper checks its own handle.
     */
    private Method methodSetDefaultPluginInstalled;
    private Method methodIsDefaultPluginInstalled;
    private Method methodIsPluginInstalled;
    private Method methodIsPluginValid;
    private Method methodLoadPlugin;
    private Method methodIsPluginLoaded;
    private Method methodGetPluginVersion;
    private Method methodCheckUninstallPlugin;
    private Method methodCheckInstallPlugin;
    private Method methodCheckUpdatePlugin;
    private Method methodCancelInstallOrUpdatePlugin;
    private Method methodBackgroundInstallOrUpdatePlugin;
    private Method methodRemovePlugin;

    /**
     * The first two are the library interfaces implemented by the dynamic proxies. The third is
     * only used to find the methods called on the callback object the library hands to onDownload.
     */
    private Class<?> classPluginCallback;
    private Class<?> classPluginDownloadListener;
    private Class<?> classPluginDownloadCallback;

    /**
     * Plugin name sent with every forwarded call.
     */
    private String mPlugin;
    private String mNowVersion;
    /**
     * Version passed to the uninstall check run from the constructor. It is replaced by
     * mNowVersion when that starts with 0.0.0.
     */
    private String mMinVersion;
    /**
     * Local copy of the default-installed flag, starting as true. isDefaultPluginInstalled()
     * returns it only when the library call is unavailable or fails.
     */
    private boolean mIsDefaultPluginInstalled = true;
    /**
     * Size given to the constructor, reported by getPluginSize() without consulting the library.
     */
    private long mFileSize;

    /**
     * Order matters: init() must run before the uninstall check because it fills mLiveCloudPlugin
     * and methodCheckUninstallPlugin. If init() failed before those were set, the check is
     * skipped.
     */
    public LocalServerPluginHelper(String plugin, String nowVersion, String minVersion, long fileSize) {
        mPlugin = plugin;
        mNowVersion = nowVersion;
        mMinVersion = minVersion;
        mFileSize = fileSize;

        if (mNowVersion != null && mNowVersion.startsWith("0.0.0")) {
            mMinVersion = mNowVersion;
        }

        init();

        // Passes mMinVersion, whereas the public checkUninstallPlugin() passes mNowVersion.
        if (mLiveCloudPlugin != null && methodCheckUninstallPlugin != null) {
            try {
                methodCheckUninstallPlugin.invoke(mLiveCloudPlugin, mPlugin, mMinVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception, such as a missing class or method, is only printed, and fields assigned
     * before it keep their values. The error-code copy below runs only when every lookup above it
     * succeeded.
     */
    private void init() {
        try{
            Class<?> classLiveCloudPlugin = Class.forName("com.qihoo.livecloud.plugin.LiveCloudPlugin");
            classPluginCallback = Class.forName("com.qihoo.livecloud.plugin.LiveCloudPluginCallback");
            classPluginDownloadListener = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin$PluginDownloadListener");
            classPluginDownloadCallback = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin$PluginDownloadCallback");
            // getInstance is invoked with a null receiver, so it must be static.
            Method methodGetInstance = classLiveCloudPlugin.getMethod("getInstance");
            mLiveCloudPlugin = methodGetInstance.invoke(null);
            methodSetDefaultPluginInstalled = classLiveCloudPlugin.getMethod("setDefaultPluginInstalled", String.class, boolean.class);
            methodIsDefaultPluginInstalled = classLiveCloudPlugin.getMethod("isDefaultPluginInstalled", String.class);
            methodIsPluginInstalled = classLiveCloudPlugin.getMethod("isPluginInstalled", String.class, String.class);
            methodIsPluginValid = classLiveCloudPlugin.getMethod("isPluginValid", String.class);
            methodLoadPlugin = classLiveCloudPlugin.getMethod("loadPlugin", String.class);
            methodIsPluginLoaded = classLiveCloudPlugin.getMethod("isPluginLoaded", String.class);
            methodGetPluginVersion = classLiveCloudPlugin.getMethod("getPluginVersion", String.class);
            methodCheckUninstallPlugin = classLiveCloudPlugin.getMethod("checkUninstallPlugin", String.class, String.class);
            // These signatures include the library's own listener and callback interfaces, so
            // these two lookups depend on the Class.forName calls above.
            methodCheckInstallPlugin = classLiveCloudPlugin.getMethod("checkInstallPlugin", Context.class, String.class, String.class, classPluginDownloadListener, classPluginCallback);
            methodCheckUpdatePlugin = classLiveCloudPlugin.getMethod("checkUpdatePlugin", Context.class, String.class, String.class, classPluginDownloadListener);
            methodCancelInstallOrUpdatePlugin = classLiveCloudPlugin.getMethod("cancelInstallOrUpdatePlugin", String.class);
            methodBackgroundInstallOrUpdatePlugin = classLiveCloudPlugin.getMethod("backgroundInstallOrUpdatePlugin", String.class);
            methodRemovePlugin = classLiveCloudPlugin.getMethod("removePlugin", String.class);

            // Copies each public constant whose name matches a case into the same-named static
            // field of LocalServerPlugin. Names missing from the interface leave the app's
            // existing value, and unmatched names are ignored. getInt(null) reads each one as a
            // static int field.
            Class<?> classCodes = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin");
            Field[] fields = classCodes.getFields();
            for (Field f : fields) {
                switch (f.getName()) {
                    case "ERROR_UNKNOWN":
                        LocalServerPlugin.ERROR_UNKNOWN = f.getInt(null);
                        break;
                    case "ERROR_SUCCESS":
                        LocalServerPlugin.ERROR_SUCCESS = f.getInt(null);
                        break;
                    case "ERROR_CANCEL":
                        LocalServerPlugin.ERROR_CANCEL = f.getInt(null);
                        break;
                    case "ERROR_NOT_INSTALL":
                        LocalServerPlugin.ERROR_NOT_INSTALL = f.getInt(null);
                        break;
                    case "ERROR_NO_SPACES":
                        LocalServerPlugin.ERROR_NO_SPACES = f.getInt(null);
                        break;
                    case "ERROR_CONFIG_DOWNLOAD_FAILED":
                        LocalServerPlugin.ERROR_CONFIG_DOWNLOAD_FAILED = f.getInt(null);
                        break;
                    case "ERROR_CONFIG_PARSE_FAILED":
                        LocalServerPlugin.ERROR_CONFIG_PARSE_FAILED = f.getInt(null);
                        break;
                    case "ERROR_ZIP_DOWNLOAD_FAILED":
                        LocalServerPlugin.ERROR_ZIP_DOWNLOAD_FAILED = f.getInt(null);
                        break;
                    case "ERROR_ZIP_MD5_DISMATCH":
                        LocalServerPlugin.ERROR_ZIP_MD5_DISMATCH = f.getInt(null);
                        break;
                    case "ERROR_ZIP_UNZIP_FAILED":
                        LocalServerPlugin.ERROR_ZIP_UNZIP_FAILED = f.getInt(null);
                        break;
                    case "ERROR_ZIP_FILE_DISMATCH":
                        LocalServerPlugin.ERROR_ZIP_FILE_DISMATCH = f.getInt(null);
                        break;
                    case "ERROR_PLUGIN_DELETE_FAILED":
                        LocalServerPlugin.ERROR_PLUGIN_DELETE_FAILED = f.getInt(null);
                        break;
                    case "ERROR_PLUGIN_LOAD_FAILED":
                        LocalServerPlugin.ERROR_PLUGIN_LOAD_FAILED = f.getInt(null);
                        break;
                    case "ERROR_INSTALL_RUNNING":
                        LocalServerPlugin.ERROR_INSTALL_RUNNING = f.getInt(null);
                        break;
                    case "ERROR_LOCAL_UPDATE_FAILED":
                        LocalServerPlugin.ERROR_LOCAL_UPDATE_FAILED = f.getInt(null);
                        break;
                    case "ERROR_LOCAL_UPDATE_OLD_LOADED":
                        LocalServerPlugin.ERROR_LOCAL_UPDATE_OLD_LOADED = f.getInt(null);
                        break;
                }
            }

        } catch (Exception e) {
            // Printing is the only handling; the helper stays usable with whatever was resolved
            // before the failure.
            e.printStackTrace();
        }
    }


    /**
     * The local flag is updated even when the library call is missing or throws. In that case
     * isDefaultPluginInstalled() reports the last value set here.
     */
    public void setDefaultPluginInstalled(boolean isDefault) {
        if (mLiveCloudPlugin != null && methodSetDefaultPluginInstalled != null) {
            try {
                methodSetDefaultPluginInstalled.invoke(mLiveCloudPlugin, mPlugin, isDefault);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsDefaultPluginInstalled = isDefault;
    }


    /**
     * Prefers the library's answer. A missing method, an exception, or a null result (whose
     * unboxing throws inside the try) falls back to mIsDefaultPluginInstalled.
     */
    public boolean isDefaultPluginInstalled() {
        if (mLiveCloudPlugin != null && methodIsDefaultPluginInstalled != null) {
            try {
                return (boolean) methodIsDefaultPluginInstalled.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mIsDefaultPluginInstalled;
    }


    /**
     * Passes null as the version argument. Returns false whenever the library cannot be asked,
     * which looks the same as not installed.
     */
    public boolean isPluginInstalled() {
        if (mLiveCloudPlugin != null && methodIsPluginInstalled != null) {
            try {
                return (boolean) methodIsPluginInstalled.invoke(mLiveCloudPlugin, mPlugin, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Returns false when the library is unavailable or the call throws, the same as a plugin
     * reported invalid.
     */
    public boolean isPluginValid() {
        if (mLiveCloudPlugin != null && methodIsPluginValid != null) {
            try {
                return (boolean) methodIsPluginValid.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Returns the library's int result, or -2 when it cannot be called or throws.
     */
    public int loadPlugin() {
        if (mLiveCloudPlugin != null && methodLoadPlugin != null) {
            try {
                return (int) methodLoadPlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }


    /**
     * Returns false both when the library says not loaded and when it cannot be asked.
     */
    public boolean isPluginLoaded() {
        if (mLiveCloudPlugin != null && methodIsPluginLoaded != null) {
            try {
                return (boolean) methodIsPluginLoaded.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Returns null both when the library returns null and when it cannot be called. A non-String
     * result throws ClassCastException, which is caught and also yields null.
     */
    public String getPluginVersion() {
        if (mLiveCloudPlugin != null && methodGetPluginVersion != null) {
            try {
                Object objGetPluginVersion = methodGetPluginVersion.invoke(mLiveCloudPlugin, mPlugin);
                if (objGetPluginVersion != null) {
                    return (String) objGetPluginVersion;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the current version as the version argument. Nothing is returned and failures are only
     * printed.
     */
    public void checkUninstallPlugin() {
        if (mLiveCloudPlugin != null && methodCheckUninstallPlugin != null) {
            try {
                methodCheckUninstallPlugin.invoke(mLiveCloudPlugin, mPlugin, mNowVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires all three library interface types, because the proxies and the onDownload bridging
     * need them. A null downloadListener or callback is passed to the library as null rather than
     * proxied. Returns the library's int result, or -2 when a prerequisite is missing or anything
     * throws.
     */
    public int checkInstallPlugin(Context context, final LocalServerPlugin.PluginDownloadListener downloadListener, final LocalServerPlugin.PluginCallback callback) {
        if (mLiveCloudPlugin != null && methodCheckInstallPlugin != null
                && classPluginCallback != null
                && classPluginDownloadListener != null
                && classPluginDownloadCallback != null) {
            try {
                Object proxyDownloadListener = null;
                Object proxyCallback = null;

                if (downloadListener != null) {
                    // The proxy is defined in this class's loader, the same loader Class.forName
                    // used in init(), so the library interface is visible to Proxy.
                    proxyDownloadListener = Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{classPluginDownloadListener}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Only onDownload is bridged; any other method called on this proxy
                            // gets null back.
                            if (method.getName().equals("onDownload")) {
                                int i = 0;
                                // The library supplies a File, a String and a Long as the first
                                // three arguments and its own download callback as the fourth. The
                                // i++ reads hand args[0], args[1] and args[2] to the listener in
                                // that order.
                                final Object proxyDownloadCallback = args[3];

                                // These lookups run on every onDownload call. If one is not found,
                                // getMethod throws out of the handler and the app listener is
                                // never reached.
                                final Method methodIsCancelled = classPluginDownloadCallback.getMethod("isCancelled");
                                final Method methodOnProgress = classPluginDownloadCallback.getMethod("onProgress", int.class);
                                final Method methodOnCancel = classPluginDownloadCallback.getMethod("onCancel", boolean.class);
                                final Method methodOnSuccess = classPluginDownloadCallback.getMethod("onSuccess");
                                final Method methodOnFailed = classPluginDownloadCallback.getMethod("onFailed");

                                downloadListener.onDownload(
                                        (File)args[i++],
                                        (String)args[i++],
                                        (Long)args[i++],
                                        new LocalServerPlugin.PluginDownloadCallback() {
                                            // Adapter that lets the app's listener report back.
                                            // Each method reflectively calls the same-named method
                                            // on the library's callback and swallows exceptions.
                                            @Override
                                            public boolean isCancelled() {
                                                if (methodIsCancelled != null) {
                                                    try {
                                                        return (boolean)methodIsCancelled.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Treated as not cancelled if the reflected call
                                                // throws.
                                                return false;
                                            }
                                            @Override
                                            public void onProgress(int progress) {
                                                if (methodOnProgress != null) {
                                                    try {
                                                        methodOnProgress.invoke(proxyDownloadCallback, progress);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            @Override
                                            public void onCancel(boolean autoCancel) {
                                                if (methodOnCancel != null) {
                                                    try {
                                                        methodOnCancel.invoke(proxyDownloadCallback, autoCancel);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            @Override
                                            public void onSuccess() {
                                                if (methodOnSuccess != null) {
                                                    try {
                                                        methodOnSuccess.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailed() {
                                                if (methodOnFailed != null) {
                                                    try {
                                                        methodOnFailed.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                            }
                            // The library gets null back after onDownload as well as for every
                            // unmatched method.
                            return null;
                        }
                    });
                }

                if (callback != null) {
                    // Routes the library's callback methods by name to the app's PluginCallback.
                    // onProgress and onComplete skip args[1], forwarding the Context from args[0]
                    // and the values from args[2] and args[3].
                    proxyCallback = Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{classPluginCallback}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            switch (method.getName()) {
                                case "onStart":
                                    callback.onStart((Context) args[0]);
                                    break;
                                case "onProgress":
                                    callback.onProgress((Context) args[0], (Integer) args[2]);
                                    break;
                                case "onComplete":
                                    callback.onComplete((Context) args[0], (Boolean) args[2], (Integer) args[3]);
                                    break;
                                case "onCancel":
                                    callback.onCancel((Context) args[0]);
                                    break;
                                // hashCode answers with the handler's own hash code, giving an
                                // int. Every other name, including the four forwarded callbacks,
                                // returns null.
                                case "hashCode":
                                    return hashCode();
                            }
                            return null;
                        }
                    });
                }

                // The proxies, or nulls, go to the library together with the plugin name and
                // current version.
                return (int)methodCheckInstallPlugin.invoke(mLiveCloudPlugin, context, mPlugin, mNowVersion, proxyDownloadListener, proxyCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Uses the same download bridging as checkInstallPlugin() but without a PluginCallback, so
     * classPluginCallback is not required. Returns the library's int result, or -2 when a
     * prerequisite is missing or anything throws.
     */
    public int checkUpdatePlugin(Context context, final LocalServerPlugin.PluginDownloadListener downloadListener) {
        if (mLiveCloudPlugin != null && methodCheckUpdatePlugin != null
                && classPluginDownloadListener != null
                && classPluginDownloadCallback != null) {
            try {
                Object proxyDownloadListener = null;
                if (downloadListener != null) {
                    proxyDownloadListener = Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{classPluginDownloadListener}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // As in checkInstallPlugin(), only onDownload is forwarded, with
                            // args[3] as the library's own callback.
                            if (method.getName().equals("onDownload")) {
                                int i = 0;
                                final Object proxyDownloadCallback = args[3];

                                // Looked up anew on each onDownload call; a missing method throws
                                // before the listener runs.
                                final Method methodIsCancelled = classPluginDownloadCallback.getMethod("isCancelled");
                                final Method methodOnProgress = classPluginDownloadCallback.getMethod("onProgress", int.class);
                                final Method methodOnCancel = classPluginDownloadCallback.getMethod("onCancel", boolean.class);
                                final Method methodOnSuccess = classPluginDownloadCallback.getMethod("onSuccess");
                                final Method methodOnFailed = classPluginDownloadCallback.getMethod("onFailed");

                                downloadListener.onDownload(
                                        (File)args[i++],
                                        (String)args[i++],
                                        (Long)args[i++],
                                        new LocalServerPlugin.PluginDownloadCallback() {
                                            // Each adapter method reflectively forwards to the
                                            // library's callback and prints any failure instead of
                                            // propagating it.
                                            @Override
                                            public boolean isCancelled() {
                                                if (methodIsCancelled != null) {
                                                    try {
                                                        return (boolean)methodIsCancelled.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Treated as not cancelled when the reflected call
                                                // throws.
                                                return false;
                                            }
                                            @Override
                                            public void onProgress(int progress) {
                                                if (methodOnProgress != null) {
                                                    try {
                                                        methodOnProgress.invoke(proxyDownloadCallback, progress);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            @Override
                                            public void onCancel(boolean autoCancel) {
                                                if (methodOnCancel != null) {
                                                    try {
                                                        methodOnCancel.invoke(proxyDownloadCallback, autoCancel);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            @Override
                                            public void onSuccess() {
                                                if (methodOnSuccess != null) {
                                                    try {
                                                        methodOnSuccess.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailed() {
                                                if (methodOnFailed != null) {
                                                    try {
                                                        methodOnFailed.invoke(proxyDownloadCallback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                            }
                            return null;
                        }
                    });
                }

                // Unlike install, no callback argument is passed after the listener proxy.
                return (int)methodCheckUpdatePlugin.invoke(mLiveCloudPlugin, context, mPlugin, mNowVersion, proxyDownloadListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Nothing is returned and failures are only printed, so callers cannot tell whether the
     * cancellation reached the library.
     */
    public void cancelInstallOrUpdatePlugin() {
        if (mLiveCloudPlugin != null && methodCancelInstallOrUpdatePlugin != null) {
            try {
                methodCancelInstallOrUpdatePlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Also gives no result; failures are only printed.
     */
    public void backgroundInstallOrUpdatePlugin() {
        if (mLiveCloudPlugin != null && methodBackgroundInstallOrUpdatePlugin != null) {
            try {
                methodBackgroundInstallOrUpdatePlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -2 when the library cannot be called or throws, otherwise its int result.
     */
    public int removePlugin() {
        if (mLiveCloudPlugin != null && methodRemovePlugin != null) {
            try {
                return (int) methodRemovePlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Returns the size given to the constructor; it never changes after construction.
     */
    public long getPluginSize() {
        return mFileSize;
    }



}
