/*
 * Base for loaders of a single data source. The load state (NORMAL, FAILED, LOADING or FINISHED)
 * is kept in an AtomicInteger, so a value written on one thread is seen on others. Subclasses
 * drive the state, and resetQuery is a no-op hook.
 */
package com.dalvavex.video.base.dataloader;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DataLoader {
    public static final int LOAD_STATE_NORMAL = 1;
    public static final int LOAD_STATE_FAILED = 2;
    public static final int LOAD_STATE_LOADING = 3;
    public static final int LOAD_STATE_FINISHED = 4;

    private final AtomicInteger loadFlag = new AtomicInteger(LOAD_STATE_NORMAL);

    public abstract void loadData();

    public abstract void reload();

    public abstract void cancel();

    public abstract String getUrl();

    public abstract boolean isEmpty();

    public DataLoader() {
        setLoadState(LOAD_STATE_NORMAL);
    }

    public final void setLoadState(int loadState) {
        loadFlag.getAndSet(loadState);
    }

    public int getLoadState() {
        return loadFlag.get();
    }

    public void resetQuery(ApiUrlBuilder apiUrlBuilder) {
        // default do nothing
    }
}
