/*
 * Value holder for one ad slot's settings (id, count, interval, videos per ad), built by
 * JsonVideoSetting from each slot object in the config JSON and read through its getters.
 */
package com.dalvavex.video.sdkconfig;

public class AdSpaceConfig {
    private String adId;
    private int count;
    private int interval;
    private int videosPerAd;


    public AdSpaceConfig(String adId, int count, int interval, int videosPerAd) {
        this.update(adId, count, interval, videosPerAd);
    }

    public AdSpaceConfig(AdSpaceConfig space){
        // A null source leaves every field at its default: a null id and zero counts.
        if(space == null){
            return;
        }
        this.update(space.adId, space.count, space.interval, space.videosPerAd);
        this.adId = space.adId;
        this.count = space.count;
        this.interval = space.interval;

    }


    /**
     * Sets all four fields at once; videosPerAd can be changed only here.
     */
    public void update(String adId, int count, int interval, int videosPerAd) {
        this.adId = adId;
        this.count = count;
        this.interval = interval;
        this.videosPerAd = videosPerAd;
    }

    public String getAdId() {
        return adId;
    }


    public int getCount() {
        return count;
    }

    public int getInterval() {
        return interval;
    }

    public int getVideosPerAd() {
        return videosPerAd;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
