/*
 * Acts as one plugin that stands in for several player plugin variants, picks one of them and
 * forwards install, load, validity, removal and size calls to it. The constructor fills a map with
 * four variants keyed by type string, and a type set by the cloud-control config blocks later
 * calls to the public setter. getPlayerPlugin resolves the target: the system type gives null,
 * then the variant that last loaded wins, then the selected one, and most methods return fixed
 * results when it is null. loadPlugin tries the resolved variant, then starts installing the
 * selected one and loads any other installed variant. A one-shot config callback starts installing
 * a newly configured variant that is not yet installed.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.HashMap;
import java.util.Map;

public class QHVCPlayerPlugin extends ILiveCloudPluginEx {

    public static final String TYPE_NORMAL = "player";
    public static final String TYPE_DECODER = "player_decoder";
    public static final String TYPE_RECORD = "player_record";
    public static final String TYPE_DECODER_RECORD = "player_decoder_record";
    public static final String TYPE_SYSTEM = "player_system";

    /**
     * Lazily created by getInstance.
     */
    private static QHVCPlayerPlugin sInstance = null;
    /**
     * Changed only by setPlayerPluginTypeInternal, which accepts only TYPE_SYSTEM or a map key, so
     * it is never null and never an unknown string.
     */
    private String mPlayerPluginType = TYPE_NORMAL;
    /**
     * Tag of the variant whose loadPlugin last returned 0, and null before any success; once set,
     * getPlayerPlugin and getPlayerPluginType prefer it over mPlayerPluginType.
     */
    private String mLoadedPlayerPluginType = null;
    /**
     * Read from the cloud config once, in the constructor; when non-empty, setPlayerPluginType
     * ignores every call.
     */
    private String mCloudPlayerPluginType = null;
    /**
     * TYPE_SYSTEM has no entry, so a lookup with it returns null, and that null is how the system
     * player is told apart from the variants.
     */
    private Map<String, ILiveCloudPluginEx> mPlayerPluginTypes;

    protected QHVCPlayerPlugin() {
        // Registers this wrapper under TYPE_NORMAL with the same arguments as the normal variant;
        // the overrides below delegate to the resolved variant rather than using these values.
        super(TYPE_NORMAL, QHVCPlayer.getVersion(),
                "2.0.2.0", 4459601L);

        String viewerVersion = QHVCPlayer.getVersion();
        mPlayerPluginTypes = new HashMap<String, ILiveCloudPluginEx>();
        mPlayerPluginTypes.put(TYPE_NORMAL,
                new ILiveCloudPluginEx(TYPE_NORMAL, viewerVersion,
                        "2.0.2.0", 4459601L));

        mPlayerPluginTypes.put(TYPE_RECORD,
                new ILiveCloudPluginEx(TYPE_RECORD, viewerVersion,
                        "2.0.2.0", 5172835L));

        mPlayerPluginTypes.put(TYPE_DECODER,
                new ILiveCloudPluginEx(TYPE_DECODER, viewerVersion,
                        "2.0.2.0", 7832969L));

        mPlayerPluginTypes.put(TYPE_DECODER_RECORD,
                new ILiveCloudPluginEx(TYPE_DECODER_RECORD, viewerVersion,
                        "2.0.2.0", 8496721L));

        // The cloud type is applied before any setter call can happen, and because it is also
        // stored in mCloudPlayerPluginType it then blocks setPlayerPluginType.
        mCloudPlayerPluginType = getCloudControlType();
        PlayerLogger.i("LiveCloudPlayer", "setCloudPlayerPluginType=" + mCloudPlayerPluginType);
        if (!TextUtils.isEmpty(mCloudPlayerPluginType)) {
            setPlayerPluginTypeInternal(mCloudPlayerPluginType);
        }
        // The callback removes itself on its first run, so only the first config update is acted
        // on; it starts an install but does not change the selected type or
        // mCloudPlayerPluginType.
        CloudControlManager.getInstance().addCallback(new CloudControlManager.updateConfigCallback() {
            @Override
            public void updateConfigFinish() {
                CloudControlManager.getInstance().removeCallback(this);
                String pluginType = getCloudControlType();
                // Skips the system type, which has nothing to install, and the type already
                // selected, which loadPlugin installs on demand.
                if (!TextUtils.isEmpty(pluginType) && pluginType.compareTo(TYPE_SYSTEM) != 0
                        && pluginType.compareTo(mPlayerPluginType) != 0) {
                    ILiveCloudPlugin plugin = mPlayerPluginTypes.get(pluginType);
                    if (plugin != null && !plugin.isPluginInstalled()) {
                        PlayerLogger.i("LiveCloudPlayer", "cloud control checkInstallPlugin plugin=" + plugin.getTag());
                        plugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
                    }
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public synchronized static QHVCPlayerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCPlayerPlugin();
        }
        return sInstance;
    }

    /**
     * TYPE_SYSTEM wins even if a variant loaded earlier; otherwise the loaded tag is preferred,
     * e.g. selected "player_decoder" with a fallback load of "player" returns "player".
     */
    public String getPlayerPluginType() {
        if (mPlayerPluginType.compareTo(TYPE_SYSTEM) == 0) {
            return mPlayerPluginType;
        }

        if (!TextUtils.isEmpty(mLoadedPlayerPluginType)) {
            return mLoadedPlayerPluginType;
        }
        return mPlayerPluginType;
    }

    public void setPlayerPluginType(String playerPluginType) {
        if (TextUtils.isEmpty(playerPluginType)) {
            return;
        }

        // A cloud-chosen type takes precedence, so app calls cannot override it.
        if (!TextUtils.isEmpty(mCloudPlayerPluginType)) {
            return;
        }

        setPlayerPluginTypeInternal(playerPluginType);
    }

    private void setPlayerPluginTypeInternal(String playerPluginType) {
        if (TextUtils.isEmpty(playerPluginType)) {
            return;
        }

        PlayerLogger.i("LiveCloudPlayer", "setPlayerPluginType=" + playerPluginType);
        // An unknown string such as "player_x" is logged and dropped, keeping the previous
        // selection.
        if (playerPluginType.compareTo(TYPE_SYSTEM) == 0
                || mPlayerPluginTypes.containsKey(playerPluginType)) {
            mPlayerPluginType = playerPluginType;
        }
    }

    private ILiveCloudPluginEx getPlayerPlugin() {
        if (mPlayerPluginType.compareTo(TYPE_SYSTEM) == 0) {
            return null;
        }

        // The loaded variant is used even if the selection changed later; the selection only
        // matters before the first successful load.
        if (!TextUtils.isEmpty(mLoadedPlayerPluginType) && mPlayerPluginTypes.containsKey(mLoadedPlayerPluginType)) {
            return mPlayerPluginTypes.get(mLoadedPlayerPluginType);
        } else if (mPlayerPluginTypes.containsKey(mPlayerPluginType)) {
            return mPlayerPluginTypes.get(mPlayerPluginType);
        }
        return null;
    }

    @Override
    public String getTag() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null) {
            return plugin.getTag();
        }
        // With no resolved variant the tag reports the system player type.
        return TYPE_SYSTEM;
    }

    @Override
    public void setDefaultPluginInstalled(boolean installed) {
        // When default installation is turned off, pending local loads of the four native
        // libraries are cancelled before the flag reaches the variants.
        if (!installed) {
            LocalSoLoadManager.getInstance().cancelLoadSo(
                    "transcore",
                    "viewer",
                    "dvrender",
                    "jplayer");
        }

        // The flag is set on every variant, not only the resolved one.
        for (ILiveCloudPlugin plugin : mPlayerPluginTypes.values()) {
            plugin.setDefaultPluginInstalled(installed);
        }
    }

    @Override
    public boolean isDefaultPluginInstalled() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null) {
            return plugin.isDefaultPluginInstalled();
        }
        // The system player needs no plugin, so it counts as installed.
        return true;
    }

    @Override
    public boolean isPluginInstalled() {
        // True when no variant resolves, when the resolved one is installed, or when any variant
        // in the map is installed, which matches loadPlugin's fallback; isPluginValid and
        // isPluginLoaded follow the same pattern.
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null && !plugin.isPluginInstalled()) {
            for (ILiveCloudPlugin iPlugin : mPlayerPluginTypes.values()) {
                if (iPlugin.isPluginInstalled()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public boolean isPluginInstalled(String pluginTag) {
        ILiveCloudPlugin plugin = mPlayerPluginTypes.get(pluginTag);
        if (plugin != null) {
            return plugin.isPluginInstalled();
        }
        // An unknown tag, including TYPE_SYSTEM, reports true.
        return true;
    }

    @Override
    public boolean isPluginValid() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null && !plugin.isPluginValid()) {
            for (ILiveCloudPlugin iPlugin : mPlayerPluginTypes.values()) {
                if (iPlugin.isPluginValid()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int loadPlugin() {
        // Returns 0 with no load for the system type; callers treat 0 as success.
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin == null) {
            return 0;
        }

        int res = plugin.loadPlugin();
        if (res == 0) {
            mLoadedPlayerPluginType = plugin.getTag();
            return res;
        }

        // The install target is the selected type, which may differ from the variant that just
        // failed when an earlier load set mLoadedPlayerPluginType.
        ILiveCloudPlugin mPlugin = mPlayerPluginTypes.get(mPlayerPluginType);
        if (mPlugin != null) {
            PlayerLogger.i("LiveCloudPlayer", "auto checkInstallPlugin plugin=" + mPlugin.getTag());
            mPlugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
        }

        // HashMap iteration order is unspecified, so which installed variant wins the fallback is
        // not fixed; if none loads, the first failure code is returned.
        for (ILiveCloudPlugin iPlugin : mPlayerPluginTypes.values()) {
            if (iPlugin.isPluginInstalled() && iPlugin.loadPlugin() == 0) {
                mLoadedPlayerPluginType = iPlugin.getTag();
                return 0;
            }
        }
        return res;
    }

    @Override
    public boolean isPluginLoaded() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null && !plugin.isPluginLoaded()) {
            for (ILiveCloudPlugin iPlugin : mPlayerPluginTypes.values()) {
                if (iPlugin.isPluginLoaded()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public String getPluginVersion() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin == null) {
            // Without a variant the version reported is the Android release string.
            return Build.VERSION.RELEASE;
        }

        return plugin.getPluginVersion();
    }

    @Override
    public void checkUninstallPlugin() {
        if (getPlayerPlugin() != null) {
            getPlayerPlugin().checkUninstallPlugin();
        }
    }

    public void checkUninstallPlugin(String tag) {
        ILiveCloudPlugin plugin = mPlayerPluginTypes.get(tag);
        if (plugin != null) {
            plugin.checkUninstallPlugin();
        }
    }

    /**
     * Install-or-update calls go straight to the install path; no separate update check runs here.
     */
    @Override
    public int checkInstallOrUpdatePlugin(Context context,
                                          ILiveCloudPlugin.PluginCallback callback) {
        return checkInstallPlugin(context, callback);
    }

    @Override
    public int checkInstallOrUpdatePlugin(Context context,
                                          ILiveCloudPlugin.PluginDownloadListener downloadListener,
                                          ILiveCloudPlugin.PluginCallback callback) {
        return checkInstallPlugin(context, downloadListener, callback);
    }

    @Override
    public int checkInstallPlugin(Context context,
                                  ILiveCloudPlugin.PluginCallback callback) {
        // Passes a null download listener through to the four-argument overload.
        return checkInstallPlugin(context, null, callback);
    }

    @Override
    public int checkInstallPlugin(Context context,
                                  ILiveCloudPlugin.PluginDownloadListener downloadListener,
                                  ILiveCloudPlugin.PluginCallback callback) {
        if (getPlayerPlugin() != null) {
            return getPlayerPlugin().checkInstallPlugin(context,
                    downloadListener, callback);
        } else {
            // For the system type the callback is told synchronously that installation completed,
            // not in background, with result 0.
            if (callback != null) {
                callback.onComplete(context, false,
                        0);
            }
        }
        return 0;
    }

    @Override
    public int checkUpdatePlugin(Context context,
                                 ILiveCloudPlugin.PluginDownloadListener downloadListener) {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null) {
            return plugin.checkUpdatePlugin(context, downloadListener);
        }
        return 0;
    }

    @Override
    public void cancelInstallOrUpdatePlugin() {
        if (getPlayerPlugin() != null) {
            getPlayerPlugin().cancelInstallOrUpdatePlugin();
        }
    }

    @Override
    public void backgroundInstallOrUpdatePlugin() {
        if (getPlayerPlugin() != null) {
            getPlayerPlugin().backgroundInstallOrUpdatePlugin();
        }
    }

    @Override
    public int removePlugin() {
        if (getPlayerPlugin() != null) {
            return getPlayerPlugin().removePlugin();
        }
        // Returns 10 instead of delegating when no variant resolves.
        return 10;
    }

    public int removePlugin(String tag) {
        ILiveCloudPlugin plugin = mPlayerPluginTypes.get(tag);
        if (plugin != null) {
            return plugin.removePlugin();
        }
        return 10;
    }

    @Override
    public long getPluginSize() {
        if (getPlayerPlugin() != null) {
            return getPlayerPlugin().getPluginSize();
        }
        // The system player has no plugin file, so its size is 0.
        return 0;
    }

    /**
     * Parses the cloud config JSON on each call and maps plugin_type 1 to 5 onto the type
     * constants; any other value, or a null from fromJsonStr, gives null, which callers treat as
     * "no cloud type".
     */
    private String getCloudControlType() {
        String strType = null;
        PlayerSettings settings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
        if (settings != null) {
            // Example: plugin_type 4 maps to "player_decoder", and 0 falls to default and returns
            // null.
            switch (settings.getPlugin_type()) {
                case 1:
                    strType = TYPE_SYSTEM;
                    break;
                case 2:
                    strType = TYPE_NORMAL;
                    break;
                case 3:
                    strType = TYPE_RECORD;
                    break;
                case 4:
                    strType = TYPE_DECODER;
                    break;
                case 5:
                    strType = TYPE_DECODER_RECORD;
                    break;
                default:
                    strType = null;
                    break;
            }
        }
        return strType;
    }
}
