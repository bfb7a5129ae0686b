/*
 * Wraps an ad object from the native ad SDK as income data. One of the two bind methods copies
 * title, logo, image, description, ad type, action type and app details from the SDK object's
 * content and app-info JSON into the base fields, then keeps the SDK object. The getters return
 * those copied fields. Show, click and close events are forwarded to the kept object, and each is
 * skipped until a bind has succeeded.
 */
package com.dalvavex.video.income;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.dalvavex.video.sdk.IncomeData;

import org.json.JSONObject;

public class NativeIncomeAd extends BaseIncomeAd {

    /**
     * Set only by a successful bind. While it is null, the event methods do nothing and
     * isTheSameAd returns false.
     */
    private NativeAd nativeAd;

    public boolean bindNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return false;
        }
        // A missing content JSON makes the bind fail without changing any field.
        JSONObject normal = nativeAd.getContent();
        if (normal == null) {
            return false;
        }
        this.nativeAd = nativeAd;
        title = normal.optString("title");
        avatarUrl = normal.optString("logo");

        // Uses the base helper, so contentimg is tried first and the imgs list is the fallback;
        // the video bind reads contentimg only.
        contentImgUrl = parseContentImage(normal);
        description = normal.optString("desc");

        // Plain native ads always get TYPE_DOWNLOAD as their ad type, whatever their action type.
        adType = BaseIncomeAd.TYPE_DOWNLOAD;
        // Action type 1 marks an app download ad and reads app details and status. Any other value
        // makes it a link ad.
        if (this.nativeAd.getActionType() == 1) {
            incomeType = BaseIncomeAd.TYPE_DOWNLOAD;
            JSONObject app = this.nativeAd.getAPPInfo();
            // Each app field is copied only when present and non-empty; otherwise the earlier
            // value stays.
            if (app != null && !TextUtils.isEmpty(app.optString("app_name"))) {
                appName = app.optString("app_name");
            }
            if (app != null && !TextUtils.isEmpty(app.optString("app_pkg"))) {
                appPackage = app.optString("app_pkg");
            }
            if (app != null && !TextUtils.isEmpty(app.optString("key"))) {
                appKey = app.optString("key");
            }
            // The SDK's current download status, which AdActionText uses to choose the button
            // label.
            downloadStatus = this.nativeAd.getAPPStatus();
        } else {
            incomeType = BaseIncomeAd.TYPE_LINK;
        }
        return true;
    }

    public boolean bindNativeVideoAd(NativeVideoAd nativeVideoAd) {
        if (nativeVideoAd == null) {
            return false;
        }
        JSONObject normal = nativeVideoAd.getContent();
        if (normal == null) {
            return false;
        }
        title = normal.optString("title");
        avatarUrl = normal.optString("logo");
        contentImgUrl = normal.optString("contentimg");
        description = normal.optString("desc");
        // Stored in the same field as plain native ads, so event forwarding treats both kinds
        // alike. It is set only after the content check passes.
        nativeAd = nativeVideoAd;
        // Ads with a video get TYPE_LINK, which isVideoAd reports as video, along with their
        // duration and video URL. The rest get TYPE_DOWNLOAD.
        if (nativeVideoAd.hasVideo()) {
            adType = BaseIncomeAd.TYPE_LINK;
            duration = normal.optInt("duration");
            videoUrl = normal.optString("video");
        } else {
            adType = BaseIncomeAd.TYPE_DOWNLOAD;
        }

        if (nativeVideoAd.getActionType() == 1) {
            incomeType = BaseIncomeAd.TYPE_DOWNLOAD;
            downloadStatus = nativeVideoAd.getAPPStatus();
            JSONObject app = nativeVideoAd.getAPPInfo();
            if (app != null && !TextUtils.isEmpty(app.optString("app_name"))) {
                appName = app.optString("app_name");
            }
            if (app != null && !TextUtils.isEmpty(app.optString("app_pkg"))) {
                appPackage = app.optString("app_pkg");
            }
            if (app != null && !TextUtils.isEmpty(app.optString("key"))) {
                appKey = app.optString("key");
            }
        } else {
            incomeType = BaseIncomeAd.TYPE_LINK;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContentImgUrl() {
        return contentImgUrl;
    }

    @Override
    public String getAvatarImgUrl() {
        return avatarUrl;
    }

    @Override
    public String GetDescript() {
        return description;
    }

    @Override
    public int getDownloadStatus() {
        return downloadStatus;
    }

    @Override
    public int getIncomeType() {
        return incomeType;
    }

    @Override
    public boolean isTheSameAd(IncomeData ad) {
        if (ad instanceof NativeIncomeAd) {
            if (nativeAd == null) {
                return false;
            }
            // Two native ads count as the same when this one is bound and both share an app key.
            // Ads of any other class never match.
            return isSameAppKey((NativeIncomeAd) ad);
        }
        return false;
    }

    @Override
    public void OnAdShow(View view) {
        if (nativeAd != null) {
            nativeAd.onAdShowed(view);
        }
    }

    @Override
    public void OnAdClick(Activity context, View view) {
        if (nativeAd != null) {
            nativeAd.onAdClick(context, view);
        }
    }

    @Override
    public void OnAdCloseed() {
        if (nativeAd != null) {
            nativeAd.onAdClosed();
        }
    }
}
