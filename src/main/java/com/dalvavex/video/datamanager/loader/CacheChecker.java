package com.dalvavex.video.datamanager.loader;

/**
 * Decides whether cached data should still be refreshed from the network.
 */
public interface CacheChecker {
    boolean isCacheValid();
}
