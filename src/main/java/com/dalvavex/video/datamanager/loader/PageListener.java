package com.dalvavex.video.datamanager.loader;

/**
 * Listener for load results.
 */
public interface PageListener {
    void onCacheLoaded();
    void onNetworkLoaded();
    void onLoadFailed(int code);
}
