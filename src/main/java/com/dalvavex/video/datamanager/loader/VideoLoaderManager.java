/*
 * Keeps one process-wide registry that hands out a VideoResLoader per channel id, creating it on
 * first request and dropping it on removal.
 */
package com.dalvavex.video.datamanager.loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager class for video data loader.
 */
public class VideoLoaderManager {

    private static final VideoLoaderManager instance =
        new VideoLoaderManager();

    public static VideoLoaderManager getInstance() {
        return instance;
    }

    protected Map<Integer, VideoResLoader> loaders =
            new ConcurrentHashMap<Integer, VideoResLoader>();

    /**
     * Synchronized so two callers asking for the same new id get one shared loader; after
     * removeLoader, the next call builds a fresh one.
     */
    public synchronized VideoResLoader getLoader(int channelId) {
        VideoResLoader loader = loaders.get(channelId);
        if (loader == null) {
            loader = new VideoResLoader();
            loaders.put(channelId, loader);
        }
        return loader;
    }

    public void removeLoader(int channelId) {
        loaders.remove(channelId);
    }
}
