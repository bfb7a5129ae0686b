/*
 * Loader for data fetched without a URL. Subclasses load in loadData and report the outcome with
 * setLoadResult, which sets FINISHED or FAILED. cancel does nothing.
 */
package com.dalvavex.video.base.dataloader;

public abstract class PlainDataLoader extends DataLoader {
    @Override
    public void reload() {
        setLoadState(LOAD_STATE_NORMAL);
        loadData();
    }

    public void setLoadResult(boolean success) {
        setLoadState(success ? LOAD_STATE_FINISHED : LOAD_STATE_FAILED);
    }

    @Override
    public void cancel() {

    }

    @Override
    public String getUrl() {
        return null;
    }
}
