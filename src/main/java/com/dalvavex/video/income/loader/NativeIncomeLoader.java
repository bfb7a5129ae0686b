/*
 * Fetches native ads from a third-party SDK for one ad id and keeps them in a pluggable IncomePool
 * that callers drain one at a time. loadAds asks the SDK for more only when the pool is short. The
 * success callback hands each batch to TaskExecutor, which converts the ads, prefetches their
 * images and adds them to the pool. Every pool access runs under this loader's monitor, and
 * results that arrive while no pool is set are dropped.
 */
package com.dalvavex.video.income.loader;

import android.text.TextUtils;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;
import com.ak.android.shell.AKAD;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.income.EmptyNativeAdListener;
import com.dalvavex.video.income.NativeIncomeAd;
import com.dalvavex.video.income.loader.state.LoaderState;
import com.dalvavex.video.income.pool.IncomePool;
import com.dalvavex.video.prefetch.ImagePrefetcher;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 第三方原生广告
 */
public class NativeIncomeLoader extends LoaderState implements IncomeLoader {

    /**
     * 第三方的id
     */
    private String adId;

    /**
     * 第三方广告加载器
     */
    private NativeAdLoader adLoader;

    /** 请求时间 */
    private long requestStart;
    /** 响应时间 */
    private long responseTime;

    private IncomePool pool;


    public void setPool(IncomePool pool){
        this.pool=pool;
    }

    /**
     * 第三方广告加载监听
     */
    private NativeAdLoaderListener adListener = new EmptyNativeAdListener() {

        // Failures are ignored; the pool and the state stay as they were.
        @Override
        public void onAdLoadFailed(int i, String s) {
        }

        @Override
        public void onAdLoadSuccess(final ArrayList<NativeAd> ads) {
            if(ads != null && ads.size() > 0) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final long time;
                        responseTime=System.currentTimeMillis();
                        // requestStart is a single field, so with overlapping requests this
                        // measures from the latest loadAds call.
                        time = responseTime-requestStart;
                        List<IncomeData> list = toIncomeData(ads);
                        if (list != null && list.size() > 0) {
                            preloadImages(list);
                        }
                        Logger2.debug("incomeloder", String.format("adid %s request time is %d size is %d", adId, time, list.size()));
                        // Same monitor as getAdItem, Size and onDestroy, so pool changes made
                        // through this class never overlap.
                        synchronized (NativeIncomeLoader.this){
                            if(pool!=null){
                                pool.addAll(list);
                            }
                        }

                    }
                });
            }

        }
    };

    /**
     * Returns null for null or empty input; otherwise skips null ads and those whose bindNativeAd
     * fails, so three ads with one null and one unbindable yield a one-element list.
     */
    public static List<IncomeData> toIncomeData(List<NativeAd> nativeAds){
        if(nativeAds!=null&&nativeAds.size()>0) {
            int size = nativeAds.size();
            List<IncomeData> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                NativeAd nativeAd = nativeAds.get(i);
                if (nativeAd != null) {
                    NativeIncomeAd ad = new NativeIncomeAd();
                    if (ad.bindNativeAd(nativeAd)) {
                        list.add(ad);
                    }
                }
            }
            return list;
        }
        return null;
    }



    public NativeIncomeLoader(String adId, int adNum) {
        initLoader(adId, adNum);
    }

    /**
     * Ads without a content image URL are skipped, and ImagePrefetcher is not called if none
     * remain.
     */
    private void preloadImages(List<IncomeData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<String> imageList = new ArrayList<>();
        for (int i = 0, size = list.size(); i < size; i++) {
            IncomeData ad = list.get(i);
            if (ad != null) {
                String url = ad.getContentImgUrl();
                if (!TextUtils.isEmpty(url)) {
                    imageList.add(url);
                }
            }
        }
        if (imageList != null && !imageList.isEmpty()) {
            ImagePrefetcher.getInstance().prefetch(imageList);
        }
    }

    private void initLoader(final String adId, int adNum) {
        this.adId = adId;
        final AdSpace adSpace = new AdSpace(adId);
        adSpace.setAdNum(adNum);
        // Creating the loader requests nothing; requests start only in loadAds.
        adLoader = AKAD.getNativeAdLoader(AppContextHolder.getContext(), adListener, adSpace);
    }

    /**
     * Returns early when the pool already holds adNum or more; otherwise issues adNum separate SDK
     * requests, each sized by the constructor's count. Example: pool size 0 and adNum 2 gives two
     * requests; pool size 3 and adNum 2 gives none.
     */
    @Override
    public void loadAds(int adNum) {
        if(adLoader==null){
            return;
        }
        int size=Size();
        if(size>=adNum){
            return;
        }
        requestStart=System.currentTimeMillis();
        for(int i=0;i<adNum;i++) {
            adLoader.loadAds();
        }
        // State becomes LOADED when the requests are sent, not when results arrive.
        setState(STATE_LOADED);
    }

    @Override
    public void onDestroy() {
        if (adLoader != null) {
            adListener = null;
            adLoader.destroy();
            synchronized (this) {
                if(pool!=null){
                    pool.clear();
                }
            }
        }
    }

    /**
     * When loadNext is set and an ad was taken, loadAds(1) requests more only if the pool is now
     * empty; its Size call re-enters this same monitor.
     */
    @Override
    public synchronized IncomeData getAdItem(boolean loadNext) {
        if(pool==null){
            return null;
        }
        IncomeData ad = pool.poll();
        if(ad==null){
            return null;
        }
        if(loadNext){
            loadAds(1);
        }
        return ad;
    }

    @Override
    public synchronized int Size(){
        if(pool==null){
            return 0;
        }
        return pool.size();
    }
}
