package com.qihoo.livecloud.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cloud-control JSON ({"play":{...}}) that the native side fetches after
 * Stats.coreOnAppStart, and tells the registered callbacks when a new one arrived.
 */
public class CloudControlManager {

    public interface updateConfigCallback {
        void updateConfigFinish();
    }

    private static CloudControlManager sInstance;

    private final List<updateConfigCallback> mCallbacks = new ArrayList<updateConfigCallback>();
    private String mConfigJson = "";

    public static synchronized CloudControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudControlManager();
        }
        return sInstance;
    }

    public synchronized String getConfigJson() {
        return mConfigJson;
    }

    /** Called when a fetch finished; callbacks may remove themselves while being told. */
    public void updateConfig(String json) {
        List<updateConfigCallback> callbacks;
        synchronized (this) {
            mConfigJson = json == null ? "" : json;
            callbacks = new ArrayList<updateConfigCallback>(mCallbacks);
        }
        for (updateConfigCallback callback : callbacks) {
            callback.updateConfigFinish();
        }
    }

    public synchronized void addCallback(updateConfigCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void removeCallback(updateConfigCallback callback) {
        mCallbacks.remove(callback);
    }
}
