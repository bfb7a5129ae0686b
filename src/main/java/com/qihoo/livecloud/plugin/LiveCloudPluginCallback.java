package com.qihoo.livecloud.plugin;

import android.content.Context;

/** ILiveCloudPlugin.PluginCallback as LiveCloudPlugin hands it on: each report also names the plugin's tag. */
public interface LiveCloudPluginCallback {
    void onStart(Context context, String tag);

    void onProgress(Context context, String tag, int progress);

    void onComplete(Context context, String tag, boolean background, int result);

    void onCancel(Context context, String tag);
}
