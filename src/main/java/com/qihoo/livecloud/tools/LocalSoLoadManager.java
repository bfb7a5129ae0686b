package com.qihoo.livecloud.tools;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the SDK's bundled native libraries once each. A library whose loading was cancelled (the app
 * ships it as a downloadable plugin instead) is not loaded from the APK.
 */
public class LocalSoLoadManager {

    private static final String TAG = "LocalSoLoadManager";
    private static LocalSoLoadManager sInstance;

    private Context mContext;
    private final Set<String> mLoaded = new HashSet<String>();
    private final Set<String> mCancelled = new HashSet<String>();

    public static synchronized LocalSoLoadManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalSoLoadManager();
        }
        return sInstance;
    }

    public static void loadLibrary(String libName) {
        if (!getInstance().loadSoSync(libName)) {
            throw new UnsatisfiedLinkError("load " + libName + " failed");
        }
    }

    public void init(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public synchronized void cancelLoadSo(String... libNames) {
        for (String name : libNames) {
            mCancelled.add(name);
        }
    }

    public synchronized boolean loadSoSync(String libName) {
        if (mLoaded.contains(libName)) {
            return true;
        }
        if (mCancelled.contains(libName)) {
            return false;
        }
        try {
            System.loadLibrary(libName);
            mLoaded.add(libName);
            return true;
        } catch (Throwable e) {
            Logger.w(TAG, "loadSoSync " + libName + " failed: " + e.getMessage());
            return false;
        }
    }
}
