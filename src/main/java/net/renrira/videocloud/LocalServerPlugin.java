/*
 * Lazily created singleton that fronts a LocalServerPluginHelper; nearly every method forwards
 * straight to it. The helper is built with the name "localserver", LocalServer's version, V_2_0_2
 * and a fixed size value. LocalServer.initialize asks isPluginValid before doing anything.
 * loadPlugin first triggers an update check, using the stored download listener, whenever the
 * plugin is not yet loaded.
 */
package net.renrira.videocloud;

import android.content.Context;

import java.io.File;

import net.renrira.videocloud.localserver.plugin.LocalServerPluginHelper;

public class LocalServerPlugin {
    
    public static final int ERROR_NO_CLASS = -2; 
    
    public static int ERROR_SUCCESS = 0;
    public static int ERROR_CANCEL = 1;
    public static int ERROR_NOT_INSTALL = 2;
    public static int ERROR_NO_SPACES = 3;
    public static int ERROR_CONFIG_DOWNLOAD_FAILED = 4;
    public static int ERROR_CONFIG_PARSE_FAILED = 5;
    public static int ERROR_ZIP_DOWNLOAD_FAILED = 6;
    public static int ERROR_ZIP_MD5_DISMATCH = 7;
    public static int ERROR_ZIP_UNZIP_FAILED = 8;
    public static int ERROR_ZIP_FILE_DISMATCH = 9;
    public static int ERROR_PLUGIN_DELETE_FAILED = 10;
    public static int ERROR_PLUGIN_LOAD_FAILED = 11;
    public static int ERROR_INSTALL_RUNNING = 12;
    public static int ERROR_LOCAL_UPDATE_FAILED = 16;
    public static int ERROR_LOCAL_UPDATE_OLD_LOADED = 17;
    public static int ERROR_UNKNOWN = -1;
    
    private static LocalServerPlugin sInstance;

    /**
     * Created once in the constructor and never replaced, so all calls share one helper's state.
     */
    private LocalServerPluginHelper mPluginHelper;
    /**
     * Stored by setPluginDownloadListener and read only by loadPlugin; it stays null until set.
     */
    private PluginDownloadListener mPluginDownloadListener;

    private static final String V_2_0_1 = "2.0.1.0";
    private static final String V_2_0_2 = "2.0.2.0";

    /**
     * Protected, so subclasses can exist, but getInstance always creates this base class.
     */
    protected LocalServerPlugin() {
        mPluginHelper = new LocalServerPluginHelper("localserver", LocalServer.getVersion(), V_2_0_2, 1302949L);
    }
    
    /**
     * Synchronized, so concurrent first callers share one instance.
     */
    public static synchronized LocalServerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new LocalServerPlugin();
        }
        return sInstance;
    }
    public void setDefaultPluginInstalled(boolean installed) {
        mPluginHelper.setDefaultPluginInstalled(installed);
    }
    
    public boolean isDefaultPluginInstalled() {
        return mPluginHelper.isDefaultPluginInstalled();
    }
    
    public boolean isPluginInstalled() {
        return mPluginHelper.isPluginInstalled();
    }    

    public boolean isPluginValid() {
        return mPluginHelper.isPluginValid();
    }    
    
    /**
     * The update check runs with a null context and whatever listener was set, possibly null. Its
     * result is ignored; only the load result is returned.
     */
    public int loadPlugin() {
        if (!mPluginHelper.isPluginLoaded()) {
            checkUpdatePlugin(null, getPluginDownloadListener());
        }
        return mPluginHelper.loadPlugin();
    }
    
    public boolean isPluginLoaded() {
        return mPluginHelper.isPluginLoaded();
    }
    
    public String getPluginVersion() {
        return mPluginHelper.getPluginVersion();
    }

    public void checkUninstallPlugin() {
        mPluginHelper.checkUninstallPlugin();
    }
    
    /**
     * The "InstallOrUpdate" names are aliases that all end in the helper's checkInstallPlugin.
     */
    public int checkInstallOrUpdatePlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, callback);
    }
    
    public int checkInstallOrUpdatePlugin(Context context, PluginDownloadListener listener, PluginCallback callback) {
        return checkInstallPlugin(context, listener, callback);
    }
    
    public int checkInstallPlugin(Context context, PluginCallback callback) {
        // A missing listener is passed on as null.
        return checkInstallPlugin(context, null, callback);
    }
    
    public int checkInstallPlugin(final Context context, PluginDownloadListener listener, final PluginCallback callback) {
        return mPluginHelper.checkInstallPlugin(context, listener, callback);
    }
    
    public int checkUpdatePlugin(final Context context, PluginDownloadListener listener) {
        return mPluginHelper.checkUpdatePlugin(context, listener);
    }
    
    public void cancelInstallOrUpdatePlugin() {
        mPluginHelper.cancelInstallOrUpdatePlugin();
    }
    
    public void backgroundInstallOrUpdatePlugin() {
        mPluginHelper.backgroundInstallOrUpdatePlugin();
    }
    
    public int removePlugin() {
        return mPluginHelper.removePlugin();
    }
    
    public void setPluginDownloadListener(PluginDownloadListener pluginDownloadListener) {
        mPluginDownloadListener = pluginDownloadListener;
    }
    
    protected PluginDownloadListener getPluginDownloadListener() {
        return mPluginDownloadListener;
    }

    public long getPluginSize(){
        return mPluginHelper.getPluginSize();
    }
    /**
     * Progress reports for install or update work, each carrying the context it runs for;
     * onComplete carries the success flag and an error code.
     */
    public interface PluginCallback {
        public void onStart(final Context context);
        public void onProgress(final Context context, final int progress);
        public void onCancel(final Context context);
        public void onComplete(final Context context, final boolean success, final int errorCode);
    }

    /**
     * Handed to an app-supplied downloader so it can report progress and its outcome, and poll
     * isCancelled to stop early.
     */
    public interface PluginDownloadCallback {
        public void onProgress(final int progress);
        public void onCancel(final boolean needClear);
        public void onSuccess();
        public void onFailed();
        public boolean isCancelled();
    }

    public interface PluginDownloadListener {
        /**
         * Gives the downloader the target zip file, its expected md5 and size, and the callback to
         * report on.
         */
        public void onDownload(File zipFile, String md5, long size, PluginDownloadCallback callback);
    }
}
