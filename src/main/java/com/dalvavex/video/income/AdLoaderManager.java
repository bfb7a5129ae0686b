/*
 * Lazily created singleton holding one ad loader per placement slot, keyed by the five names in
 * LOADER_KEYS. All loaders are built in the constructor. A loader supplied by the helper at the
 * same index is used first; otherwise a native loader is made from that slot's ad space config,
 * and a slot without a usable config maps to null. The video-list and before-play slots also have
 * a one-time request that starts their first load. Every getter may return null, so callers must
 * check.
 */
package com.dalvavex.video.income;

import android.text.TextUtils;

import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.sdkconfig.AdSpaceConfig;
import com.dalvavex.video.income.loader.NativeIncomeLoader;
import com.dalvavex.video.income.pool.IncomePool;
import com.dalvavex.video.income.pool.QueueIncomePool;
import com.dalvavex.video.sdk.IncomeLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLoaderManager {

    /**
     * The array index is the slot number shared by the helper's loader list, getAdSpace and the
     * pool array. For example, index 1 "beforplay" uses getAdSpace(1) and pools[1].
     */
    private String[] LOADER_KEYS = {
            "videolist",
            "beforplay",
            "afterplay",
            "detail_bigimage",
            "detail_list",
    };

    /**
     * Set after the first request even when the slot has no loader, so a later call never retries.
     */
    private boolean videoListRequested = false;
    private boolean beforePlayRequested = false;

    private Map<String, IncomeLoader> loaders;

    public static AdLoaderManager sInstance;

    /**
     * Creation is not synchronized; the instance is made on the first call.
     */
    public static AdLoaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdLoaderManager();
        }
        return sInstance;
    }

    public static IncomeLoader getVideoListLoader() {
        return getInstance().videoListLoader();
    }

    public static IncomeLoader getBeforePlayLoader() {
        return getInstance().beforePlayLoader();
    }

    public static IncomeLoader getAfterPlayLoader() {
        return getInstance().afterPlayLoader();
    }

    public static IncomeLoader getDetailBigImageLoader() {
        return getInstance().detailBigImageLoader();
    }

    public static IncomeLoader getDetailListLoader() {
        return getInstance().detailListLoader();
    }

    public static void loadVideoListAds() {
        getInstance().requestVideoListAds();
    }

    public static void loadBeforePlayAds() {
        getInstance().requestBeforePlayAds();
    }

    private AdLoaderManager() {
        loaders = new HashMap<String, IncomeLoader>();

        // With income disabled the map stays empty, so every slot getter returns null.
        if (!VideoHelper.get().getSetting().incomeEable) {
            return;
        }
        List<IncomeLoader> inits = VideoHelper.get().getIncomeLoader();
        // Each native loader gets its own queue pool. A pool whose slot was filled by the helper's
        // loader is never attached.
        IncomePool pools[] = {
                new QueueIncomePool(),
                new QueueIncomePool(),
                new QueueIncomePool(),
                new QueueIncomePool(),
                new QueueIncomePool()
        };
        for (int i = 0; i < LOADER_KEYS.length; i++) {
            // A helper loader counts only if the list reaches this index and the entry is
            // non-null. A list of two loaders fills slots 0 and 1, and slots 2 to 4 fall back to
            // config.
            boolean init = inits != null && inits.size() > i && inits.get(i) != null;
            if (init) {
                loaders.put(LOADER_KEYS[i], inits.get(i));
            } else {
                AdSpaceConfig config = VideoHelper.get().getSetting().getAdSpace(i);
                if (config == null) {
                    loaders.put(LOADER_KEYS[i], null);
                    continue;
                }
                String adId = config.getAdId();
                // An empty ad id leaves the slot null, the same as a missing config.
                if (TextUtils.isEmpty(adId)) {
                    loaders.put(LOADER_KEYS[i], null);
                } else {
                    NativeIncomeLoader loader = new NativeIncomeLoader(adId, config.getCount());
                    loader.setPool(pools[i]);
                    loaders.put(LOADER_KEYS[i], loader);
                }
            }
        }
    }

    private void requestVideoListAds() {
        // This guard makes the request happen at most once for the singleton's lifetime.
        if (videoListRequested) {
            return;
        }
        IncomeLoader loader = videoListLoader();
        if (loader != null) {
            loader.loadAds(1);
        }
        videoListRequested = true;
    }

    private void requestBeforePlayAds() {
        if (beforePlayRequested) {
            return;
        }
        IncomeLoader loader = beforePlayLoader();
        if (loader != null) {
            loader.loadAds(1);
        }
        beforePlayRequested = true;
    }

    private IncomeLoader videoListLoader() {
        return loaders.get(LOADER_KEYS[0]);
    }

    private IncomeLoader beforePlayLoader() {
        return loaders.get(LOADER_KEYS[1]);
    }

    private IncomeLoader afterPlayLoader() {
        return loaders.get(LOADER_KEYS[2]);
    }

    private IncomeLoader detailBigImageLoader() {
        return loaders.get(LOADER_KEYS[3]);
    }

    private IncomeLoader detailListLoader() {
        return loaders.get(LOADER_KEYS[4]);
    }
}
