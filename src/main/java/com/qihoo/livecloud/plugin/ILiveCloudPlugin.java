/*
 * Tracks one native plugin's install state on disk and in the process. isPluginInstalled scans the
 * plugin directory for .so files, and loadPlugin loads them once. checkInstallPlugin hands a zip
 * path to the app's download listener, then unpacks the finished zip into that directory from the
 * download callback. The flags mInstalling, mCancelled and mBackground are shared between the
 * install start, the listener's callbacks and cancel or background requests. Without
 * PluginConfig.init the directory is null, so the plugin counts as not installed and installs fail
 * at once.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;

import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.plugin.core.PluginDownloadHelper;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One downloadable native plugin, named by its tag. Its libraries are either bundled with the app
 * (the default plugin) or installed from a zip into PluginDownloadHelper.getPluginDir(tag); the zip is
 * fetched by the app's PluginDownloadListener.
 */
public abstract class ILiveCloudPlugin {

    private static final String TAG = "LiveCloudPlugin";

    /**
     * Result codes returned by the install, load and remove methods and passed to
     * PluginCallback.onComplete; values 13 to 15 are not defined here.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_CANCEL = 1;
    public static final int ERROR_NOT_INSTALL = 2;
    public static final int ERROR_NO_SPACES = 3;
    public static final int ERROR_CONFIG_DOWNLOAD_FAILED = 4;
    public static final int ERROR_CONFIG_PARSE_FAILED = 5;
    public static final int ERROR_ZIP_DOWNLOAD_FAILED = 6;
    public static final int ERROR_ZIP_MD5_DISMATCH = 7;
    public static final int ERROR_ZIP_UNZIP_FAILED = 8;
    public static final int ERROR_ZIP_FILE_DISMATCH = 9;
    public static final int ERROR_PLUGIN_DELETE_FAILED = 10;
    public static final int ERROR_PLUGIN_LOAD_FAILED = 11;
    public static final int ERROR_INSTALL_RUNNING = 12;
    public static final int ERROR_LOCAL_UPDATE_FAILED = 16;
    public static final int ERROR_LOCAL_UPDATE_OLD_LOADED = 17;

    public interface PluginCallback {
        void onStart(Context context);

        void onProgress(Context context, int progress);

        void onComplete(Context context, boolean background, int result);

        void onCancel(Context context);
    }

    public interface PluginDownloadCallback {
        void onProgress(int progress);

        void onCancel(boolean needClear);

        void onSuccess();

        void onFailed();

        boolean isCancelled();
    }

    /**
     * Each of onSuccess, onFailed and onCancel on the given callback clears the installing flag.
     * Until the listener calls one of them, the install stays running and later attempts get
     * ERROR_INSTALL_RUNNING.
     */
    public interface PluginDownloadListener {
        void onDownload(File zipFile, String md5, long size, PluginDownloadCallback callback);
    }

    private final String mTag;
    private final String mVersion;
    private final String mMinVersion;
    private final long mSize;
    /**
     * True by default, so a new plugin counts as loaded and valid from the bundled libraries until
     * setDefaultPluginInstalled(false) is called.
     */
    private boolean mDefaultInstalled = true;
    private boolean mLoaded;
    /**
     * Volatile because the download callbacks, cancelInstallOrUpdatePlugin and
     * backgroundInstallOrUpdatePlugin may run on threads other than the one that started the
     * install.
     */
    private volatile boolean mInstalling;
    private volatile boolean mCancelled;
    private volatile boolean mBackground;

    public ILiveCloudPlugin(String tag, String version, String minVersion, long size) {
        mTag = tag;
        mVersion = version;
        mMinVersion = minVersion;
        mSize = size;
    }

    public String getTag() {
        return mTag;
    }

    public long getPluginSize() {
        return mSize;
    }

    public void setDefaultPluginInstalled(boolean installed) {
        mDefaultInstalled = installed;
    }

    public boolean isDefaultPluginInstalled() {
        return mDefaultInstalled;
    }

    /**
     * Null when PluginConfig has no context, which keeps PluginDownloadHelper.getPluginDir from
     * dereferencing a null context.
     */
    private File getPluginDir() {
        return PluginConfig.getAppContext() == null ? null : new File(PluginDownloadHelper.getPluginDir(mTag));
    }

    private File[] getLibraries() {
        File dir = getPluginDir();
        File[] libs = dir == null ? null : dir.listFiles();
        return libs == null ? new File[0] : libs;
    }

    public boolean isPluginInstalled() {
        for (File lib : getLibraries()) {
            if (lib.getName().endsWith(".so")) {
                return true;
            }
        }
        return false;
    }

    public boolean isPluginValid() {
        // Checked cheapest first: the bundled flag, then the loaded flag, and only then the disk
        // scan and a load attempt, so this check can load native code as a side effect.
        return isDefaultPluginInstalled() || isPluginLoaded() || (isPluginInstalled() && loadPlugin() == ERROR_SUCCESS);
    }

    /**
     * Synchronized with isPluginLoaded so two threads cannot both load the libraries; after one
     * success, later calls return ERROR_SUCCESS without touching the disk.
     */
    public synchronized int loadPlugin() {
        if (mLoaded) {
            return ERROR_SUCCESS;
        }
        if (!isPluginInstalled()) {
            return ERROR_NOT_INSTALL;
        }
        try {
            // Loads each .so in the order listFiles returns them. If one throws, those already
            // loaded stay loaded, but mLoaded stays false, so the next call tries them all again.
            for (File lib : getLibraries()) {
                if (lib.getName().endsWith(".so")) {
                    System.load(lib.getAbsolutePath());
                }
            }
            mLoaded = true;
            return ERROR_SUCCESS;
        } catch (Throwable e) {
            Logger.e(TAG, "load plugin " + mTag + " failed: " + e.getMessage());
            return ERROR_PLUGIN_LOAD_FAILED;
        }
    }

    public synchronized boolean isPluginLoaded() {
        return mDefaultInstalled || mLoaded;
    }

    public String getPluginVersion() {
        // Reports the full version once the plugin is loaded, bundled or on disk, otherwise the
        // minimum version. For example, with "2.1" and "1.0" and neither bundled nor downloaded
        // libraries, the result is "1.0".
        return isPluginLoaded() || isPluginInstalled() ? mVersion : mMinVersion;
    }

    /** Removes an installed plugin that is not in use while the bundled libraries serve. */
    public void checkUninstallPlugin() {
        // mLoaded is read directly rather than through isPluginLoaded, which would always be true
        // here because the bundled flag is set.
        if (isDefaultPluginInstalled() && !mLoaded && isPluginInstalled()) {
            removePlugin();
        }
    }

    public int checkInstallOrUpdatePlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, null, callback);
    }

    public int checkInstallOrUpdatePlugin(Context context, PluginDownloadListener downloadListener, PluginCallback callback) {
        return checkInstallPlugin(context, downloadListener, callback);
    }

    public int checkInstallPlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, null, callback);
    }

    public int checkUpdatePlugin(Context context, PluginDownloadListener downloadListener) {
        // An installed plugin returns ERROR_SUCCESS at once; otherwise the install runs with no
        // callback, so only the return code reports its start.
        return isPluginInstalled() ? ERROR_SUCCESS : checkInstallPlugin(context, downloadListener, null);
    }

    /**
     * Installs the plugin through the download listener: the zip it writes is checked against the
     * plugin size, unpacked into the plugin directory and then deleted. The callback hears start,
     * progress and the result code.
     */
    public int checkInstallPlugin(final Context context, PluginDownloadListener downloadListener, final PluginCallback callback) {
        // An already installed plugin completes synchronously with ERROR_SUCCESS before any
        // download; the background argument is whatever the flag holds now.
        if (isPluginInstalled()) {
            if (callback != null) callback.onComplete(context, mBackground, ERROR_SUCCESS);
            return ERROR_SUCCESS;
        }
        // A second request while one is running returns without calling the callback.
        if (mInstalling) {
            return ERROR_INSTALL_RUNNING;
        }
        if (downloadListener == null || getPluginDir() == null) {
            if (callback != null) callback.onComplete(context, mBackground, ERROR_ZIP_DOWNLOAD_FAILED);
            return ERROR_ZIP_DOWNLOAD_FAILED;
        }
        // Set before any download callback can fire. mCancelled is reset so that a cancel from an
        // earlier install does not stop this one.
        mInstalling = true;
        mCancelled = false;
        if (callback != null) callback.onStart(context);
        final File dir = getPluginDir();
        dir.mkdirs();
        // The zip goes next to the plugin directory, as livecloud_plugins/<tag>.zip, not inside
        // it. It is therefore never counted by isPluginInstalled or deleted by removePlugin as a
        // library.
        final File zip = new File(dir.getParentFile(), mTag + ".zip");
        downloadListener.onDownload(zip, null, mSize, new PluginDownloadCallback() {
            @Override
            public void onProgress(int progress) {
                if (callback != null) callback.onProgress(context, progress);
            }

            @Override
            public void onCancel(boolean needClear) {
                mInstalling = false;
                if (needClear) zip.delete();
                if (callback != null) callback.onCancel(context);
            }

            @Override
            public void onSuccess() {
                // Runs on whatever thread the listener calls onSuccess from; the zip is deleted
                // whatever the unzip result, and that result goes to the callback.
                int result = unzip(zip, dir);
                zip.delete();
                mInstalling = false;
                if (callback != null) callback.onComplete(context, mBackground, result);
            }

            @Override
            public void onFailed() {
                mInstalling = false;
                zip.delete();
                if (callback != null) callback.onComplete(context, mBackground, ERROR_ZIP_DOWNLOAD_FAILED);
            }

            @Override
            public boolean isCancelled() {
                return mCancelled;
            }
        });
        // ERROR_SUCCESS here only means the download was handed to the listener; the outcome
        // arrives through the callback.
        return ERROR_SUCCESS;
    }

    private static int unzip(File zip, File dir) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Only the last name part is kept, so the zip's folders are flattened. For
                    // example, an entry armeabi-v7a/libfoo.so is written to dir/libfoo.so,
                    // overwriting any file of that name.
                    File out = new File(dir, new File(entry.getName()).getName());
                    if (entry.isDirectory()) continue;
                    InputStream in = zipFile.getInputStream(entry);
                    try {
                        OutputStream os = new FileOutputStream(out);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
                        } finally {
                            os.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                zipFile.close();
            }
            return ERROR_SUCCESS;
        } catch (Exception e) {
            Logger.e(TAG, "unzip " + zip + " failed: " + e.getMessage() + " md5=" + MD5.encryptMD5(zip));
            // On any failure every file in the plugin directory is deleted, including libraries
            // from an earlier install, so no half-written library is left to be loaded.
            File[] partial = dir.listFiles();
            if (partial != null) {
                for (File f : partial) {
                    f.delete();
                }
            }
            return ERROR_ZIP_UNZIP_FAILED;
        }
    }

    public void cancelInstallOrUpdatePlugin() {
        // Only sets the flag; the listener reads it through PluginDownloadCallback.isCancelled,
        // and nothing here stops the download itself.
        mCancelled = true;
    }

    public void backgroundInstallOrUpdatePlugin() {
        mBackground = true;
    }

    public int removePlugin() {
        // Native libraries loaded with System.load cannot be unloaded, so a loaded plugin is kept.
        if (mLoaded) {
            return ERROR_PLUGIN_DELETE_FAILED;
        }
        for (File lib : getLibraries()) {
            // Stops at the first file that will not delete and leaves the rest in place; an empty
            // directory returns ERROR_SUCCESS.
            if (!lib.delete()) {
                return ERROR_PLUGIN_DELETE_FAILED;
            }
        }
        return ERROR_SUCCESS;
    }
}
