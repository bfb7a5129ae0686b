/*
 * Wraps the VideoResLoader for one source and tab, and turns its page events into
 * VideoListCallback calls on the main thread. The constructor takes the loader from
 * VideoLoaderManager, binds the tab and installs a PageListener. loadUp and loadFromSource set
 * load state 3 and start a cache or network load. When the loader reports back, the listener sets
 * a load state and posts the matching callback. release detaches this object from the loader when
 * it is done.
 */
package com.dalvavex.video.video;

import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.loader.CacheChecker;
import com.dalvavex.video.datamanager.loader.PageListener;
import com.dalvavex.video.datamanager.loader.VideoLoaderManager;
import com.dalvavex.video.datamanager.loader.VideoResLoader;
import com.dalvavex.video.income.AdLoaderManager;
import com.dalvavex.video.sdk.IncomeLoader;

public class VideoListLoader extends DataLoader {

    private VideoResLoader dataManager;

    private VideoListCallback callback;

    private PageListener listener;

    public VideoListLoader(int sourceId, String tabId, boolean isOnline) {
         dataManager = VideoLoaderManager.getInstance().getLoader(sourceId);
        dataManager.initTab(sourceId, tabId);
        dataManager.setCacheChecker((CacheChecker) null);
        if (isOnline) {
            listener = new ChannelLoadListener();
        } else {
            listener = new AdsLoadListener();
        }
        dataManager.setListener(listener);
    }

    /**
     * Requests an upward load from cache for the given timeline. The state is set to 3 even after
     * release(), when no load is started.
     */
    public void loadUp(String timeline) {
        changeState(3);

        if (dataManager != null) {
            dataManager.loadFromCache(false, ItemProcessor.UP_DIRECTION, timeline, 0);
        }
    }

    /**
     * cleanFirst, timeline, direction and appendCount pass straight to the network load; the
     * result arrives through the page listener.
     */
    public void loadFromSource(final boolean cleanFirst, final String timeline, final String direction, int appendCount) {
        changeState(3);

        if (dataManager != null) {
            dataManager.loadFromNetwork(cleanFirst, timeline, direction, appendCount);
        }
    }

    private void loadAdsFor(final int sourceId) {
        IncomeLoader loader = AdLoaderManager.getVideoListLoader();
        if (loader != null) {
            loader.loadAds(sourceId);
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    @Deprecated
    public void loadData() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void reload() {

    }

    @Override
    public String getUrl() {
        return null;
    }

    /**
     * Detaches the listener and drops the loader. Afterwards load calls only change state, and no
     * callbacks arrive from it.
     */
    public void release() {
        if (dataManager != null) {
            dataManager.setListener((PageListener) null);
            dataManager = null;
        }
    }

    public void setCallback(VideoListCallback callback) {
        this.callback = callback;
    }

    private void changeState(int newState) {
        setLoadState(newState);
    }

    public VideoResLoader getDataManager() {
        return dataManager;
    }

    private class ChannelLoadListener implements PageListener {

        @Override
        public void onCacheLoaded() {
            notifySuccess();
        }

        @Override
        public void onNetworkLoaded() {
            notifyEmpty();
        }

        @Override
        public void onLoadFailed(int errorCode) {
            notifyError(errorCode);
        }
    }

    private class AdsLoadListener implements PageListener {

        @Override
        public void onCacheLoaded() {
            notifySuccess();
        }

        @Override
        public void onNetworkLoaded() {
            notifyEmpty();
        }

        @Override
        public void onLoadFailed(int errorCode) {
            notifyError(errorCode);
        }
    }

    /**
     * Sets state 4 at once on the calling thread. The callback runs later on the main thread and
     * reads the callback field then, so setCallback(null) before it runs suppresses it.
     */
    private void notifySuccess() {
        changeState(4);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCacheLoaded();
                }
            }
        });
    }

    private void notifyEmpty() {
        changeState(4);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onNetworkLoaded();
                }
            }
        });
    }

    /**
     * Errors set state 2 before posting onError with the loader's code.
     */
    private void notifyError(final int errorCode) {
        changeState(2);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadError(errorCode);
                }
            }
        });
    }
}
