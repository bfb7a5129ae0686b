package com.qihoo.livecloud.plugin;

/** A plugin that also carries the download listener its automatic installs use. */
public class ILiveCloudPluginEx extends ILiveCloudPlugin {

    private PluginDownloadListener mPluginDownloadListener;

    public ILiveCloudPluginEx(String tag, String version, String minVersion, long size) {
        super(tag, version, minVersion, size);
    }

    public void setPluginDownloadListener(PluginDownloadListener listener) {
        mPluginDownloadListener = listener;
    }

    public PluginDownloadListener getPluginDownloadListener() {
        return mPluginDownloadListener;
    }
}
