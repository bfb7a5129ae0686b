/*
 * Shows one big-image ad with a title in an inflated layout and cycles through ads drained from
 * the detail big-image loader. GetView resets the local list, builds or reuses the layout, takes
 * every ad the loader has and reports the count to the load listener. When no ads are ready, it
 * polls on a new thread instead. playNextAd moves a wrap-around index over that list and binds the
 * chosen ad to the image, title and click handlers, and clicks go to the ad bound last.
 */
package com.dalvavex.video.income.view.bigimg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.AdLoaderManager;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.IncomeAdLoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BigImageIncomeView implements View.OnClickListener, AdViewListener {

    private RelativeLayout container;

    private SimpleDraweeView image;

    private TextView titleView;

    private TextView tipView;

    private IncomeData currentAd;

    private IncomeAdLoadListener loadListener;

    /**
     * Synchronized because the GetView poller thread appends to it while other calls read it.
     */
    private List<IncomeData> ads = Collections.synchronizedList(new ArrayList<IncomeData>());

    /**
     * Position of the bound ad; -1 after GetView so the first playNextAd binds index 0.
     */
    private int index;

    /**
     * 获取BigImage广告
     */
    @Override
    public View GetView(Context context, String playId, String[] tags, IncomeAdLoadListener loadListener) {
        this.loadListener = loadListener;
        ads.clear();
        index = -1;
        createView(context);
        fillAds();
        final int adnum = ads.size();
        // With no ad ready, a thread re-drains the loader every 100 ms. It stops on interrupt, on
        // the first non-empty fill, or after 52 tries (about 5.2 s), and makes no listener call on
        // timeout.
        if(adnum == 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    while (true){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        fillAds();
                        int size = ads.size();
                        if(size > 0){
                            if(BigImageIncomeView.this.loadListener != null){
                                // Runs on the poller thread, not on the caller's thread.
                                BigImageIncomeView.this.loadListener.OnAdLoadSucess(size,0);
                            }
                            break;
                        }
                        // count is checked before incrementing: values 0 through 50 continue and
                        // 51 breaks, giving 52 sleeps.
                        if(count++ <= 50){
                            continue;
                        }else{
                            break;
                        }
                    }
                }
            }).start();
        }else{
            if(BigImageIncomeView.this.loadListener != null) {
                BigImageIncomeView.this.loadListener.OnAdLoadSucess(adnum, 0);
            }
        }
        // Returned right away, possibly while the poller is still running.
        return container;
    }

    @Override
    public void ReleaseView() {
        // Only the view references are cleared; the ad list, index and current ad remain.
        if(container != null){
            container = null;
        }
        if(image != null){
            image = null;
        }
        if(titleView != null){
            titleView = null;
        }
        if(tipView != null){
            tipView = null;
        }
    }

    @Override
    public void onClick(View v) {
        if(currentAd != null){
            // The cast requires the clicked view's context to be an Activity.
            currentAd.OnAdClick((Activity) v.getContext(), container);
        }
    }

    @Override
    public boolean playNextAd() {
        // Content is shown before the empty check, so it becomes visible even when false is
        // returned.
        setContentVisible(true);
        final int size = ads.size();
        if(size <= 0){
            return false;
        }
        // With 3 ads and index 2, next is 0; with one ad already at index 0, next equals index and
        // nothing is re-bound.
        int next = (index+1)%size;
        if(next != index){
            index = next;
            IncomeData data = ads.get(index);
            boolean b = bindAd(data);
            if(b && container != null){
               container.setVisibility(View.VISIBLE);
            }
            return b;
        }else{
            return false;
        }
    }

    /**
     * Needs an ad and an inflated container, else returns false with no change; on success the ad
     * is told it was shown and becomes the click target.
     */
    public boolean bindAd(IncomeData ad) {
        if(ad != null && container != null){
            if(image != null){
                image.setOnClickListener(this);
                ImageLoader.setImageUrl(image, ad.getContentImgUrl());
            }
            if (titleView != null) {
                titleView.setOnClickListener(this);
                titleView.setText(ad.getTitle());
            }
            if (ad != null) {
                ad.OnAdShow(container);
            }
            if (container != null) {
                container.setOnClickListener(this);
            }
            currentAd = ad;
            return true;
        }else{
            return false;
        }
    }

    private void fillAds(){
        final IncomeLoader loader = AdLoaderManager.getDetailBigImageLoader();
        if (loader != null) {
            while (true) {
                IncomeData item = loader.getAdItem(false);
                if (item != null) {
                    ads.add(item);
                } else {
                    break;
                }
            }
        }
    }

    public View createView(Context context) {
        // The layout is reused only for the same context; a newly inflated one starts with its
        // content hidden.
        boolean createnew = container == null
                || container.getContext() != context;
        if (createnew) {
            container = (RelativeLayout)View.inflate(context, R.layout.detail_ad_bigimg, null);
            image = (SimpleDraweeView) container.findViewById(R.id.bigimage);
            titleView = (TextView) container.findViewById(R.id.adtitle);
            tipView = (TextView) container.findViewById(R.id.staticadtip);
            setContentVisible(false);
        }
        return container;
    }

    public void setContentVisible(boolean visible){
        final int vis = visible?View.VISIBLE:View.GONE;
        if(image != null){
            image.setVisibility(vis);
        }
        if(titleView != null){
            titleView.setVisibility(vis);
        }
        if(tipView != null){
            tipView.setVisibility(vis);
        }
        if(container != null){
            // 13 px padding while content is shown, none while it is hidden.
            int padding = visible?13:0;
            container.setPadding(padding,padding,padding,padding);
        }
    }
}
