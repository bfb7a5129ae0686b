/*
 * Keeps one shared map from tag to plugin object and forwards each tag-based call to that object,
 * creating it on demand. Calls without a version, such as loadPlugin or
 * cancelInstallOrUpdatePlugin, create an unversioned placeholder that the first versioned call
 * replaces. Every entry is an ILiveCloudPluginEx with size 0.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;

import com.qihoo.livecloud.tools.Version;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The plugins by tag, for callers that reach them by reflection and name a plugin instead of holding
 * one (LocalServerPluginHelper). A tag's plugin is made at its first call and carries the first version
 * a call gives.
 */
public class LiveCloudPlugin {

    private static LiveCloudPlugin sInstance;

    private final Map<String, ILiveCloudPlugin> mPlugins = new HashMap<String, ILiveCloudPlugin>();

    /**
     * Tags whose current plugin was created without a version.
     */
    private final Set<String> mUnversioned = new HashSet<String>();

    public static synchronized LiveCloudPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new LiveCloudPlugin();
        }
        return sInstance;
    }

    /**
     * Synchronized so two first calls for one tag share one object. For example,
     * setDefaultPluginInstalled("x", false) makes a plugin with a null version and adds "x" here.
     * isPluginInstalled("x", "2.0") then removes "x" and makes a new plugin with version "2.0",
     * copying only the bundled flag. A later call with "3.0" keeps the "2.0" plugin.
     */
    private synchronized ILiveCloudPlugin getPlugin(String tag, String version) {
        ILiveCloudPlugin plugin = mPlugins.get(tag);
        // remove both tests and clears membership, and it runs only when a version is given.
        if (plugin == null || (version != null && mUnversioned.remove(tag))) {
            ILiveCloudPlugin old = plugin;
            // The replacement starts with fresh loaded and install state, and the version serves
            // as both full and minimum version.
            plugin = new ILiveCloudPluginEx(tag, version, version, 0L);
            if (old != null) {
                plugin.setDefaultPluginInstalled(old.isDefaultPluginInstalled());
            }
            mPlugins.put(tag, plugin);
            if (version == null) {
                mUnversioned.add(tag);
            }
        }
        return plugin;
    }

    private ILiveCloudPlugin getPlugin(String tag) {
        return getPlugin(tag, null);
    }

    public void setDefaultPluginInstalled(String tag, boolean installed) {
        getPlugin(tag).setDefaultPluginInstalled(installed);
    }

    public boolean isDefaultPluginInstalled(String tag) {
        return getPlugin(tag).isDefaultPluginInstalled();
    }

    public boolean isPluginInstalled(String tag, String version) {
        return getPlugin(tag, version).isPluginInstalled();
    }

    public boolean isPluginValid(String tag) {
        return getPlugin(tag).isPluginValid();
    }

    public int loadPlugin(String tag) {
        return getPlugin(tag).loadPlugin();
    }

    public boolean isPluginLoaded(String tag) {
        return getPlugin(tag).isPluginLoaded();
    }

    public String getPluginVersion(String tag) {
        return getPlugin(tag).getPluginVersion();
    }

    /** Removes the tag's installed plugin when its version is below the given one. */
    public void checkUninstallPlugin(String tag, String version) {
        ILiveCloudPlugin plugin = getPlugin(tag, version);
        // The plugin is installed at this point, so getPluginVersion returns its stored version
        // rather than the minimum.
        if (plugin.isPluginInstalled() && Version.compare(plugin.getPluginVersion(), version) < 0) {
            plugin.removePlugin();
        }
    }

    public int checkInstallPlugin(Context context, final String tag, String version,
                                  ILiveCloudPlugin.PluginDownloadListener downloadListener, final LiveCloudPluginCallback callback) {
        // Wraps the tag-free callback so each report also carries the tag; a null callback passes
        // null, so no reports are made.
        return getPlugin(tag, version).checkInstallPlugin(context, downloadListener, callback == null ? null : new ILiveCloudPlugin.PluginCallback() {
            @Override
            public void onStart(Context context) {
                callback.onStart(context, tag);
            }

            @Override
            public void onProgress(Context context, int progress) {
                callback.onProgress(context, tag, progress);
            }

            @Override
            public void onComplete(Context context, boolean background, int result) {
                callback.onComplete(context, tag, background, result);
            }

            @Override
            public void onCancel(Context context) {
                callback.onCancel(context, tag);
            }
        });
    }

    public int checkUpdatePlugin(Context context, String tag, String version, ILiveCloudPlugin.PluginDownloadListener downloadListener) {
        return getPlugin(tag, version).checkUpdatePlugin(context, downloadListener);
    }

    /**
     * Like the other tag-only calls, this creates an unversioned plugin if the tag is new.
     */
    public void cancelInstallOrUpdatePlugin(String tag) {
        getPlugin(tag).cancelInstallOrUpdatePlugin();
    }

    public void backgroundInstallOrUpdatePlugin(String tag) {
        getPlugin(tag).backgroundInstallOrUpdatePlugin();
    }

    public int removePlugin(String tag) {
        return getPlugin(tag).removePlugin();
    }
}
