/*
 * Abstract base for one ad item: subclasses supply its type, texts, images and download status and
 * handle clicks, showing and closing, while the base keeps an exposure flag and accepts any JSON
 * in parse. isTheSameAd lets a caller compare a newly loaded ad with the one it holds.
 */
package com.dalvavex.video.sdk;

import android.app.Activity;
import android.view.View;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

public abstract class IncomeData extends DataItem {
    /**
     * Starts false; the base class never changes it except through setIsExposured.
     */
    private boolean isExposured = false;
    public void setIsExposured (boolean isExposured) {
        this.isExposured = isExposured;
    }

    public boolean getIsExposured() {
        return this.isExposured;
    }

    @Override
    public boolean parse(JSONObject jsonObject) {
        // Returns true without reading the object, so a subclass that needs fields from the JSON
        // must override it.
        return true;
    }

    abstract public void OnAdCloseed();

    public abstract int getIncomeType();
    public static final int INCOME_TYPE_H5 = 1;
    public static final int INCOME_TYPE_APP_DOWNLOAD = 2;

    public abstract boolean isTheSameAd(IncomeData newAd);

    public abstract void OnAdClick(Activity activity, View view);

    public abstract void OnAdShow(View view);

    /**
     * The status codes are not in lifecycle order (CANCEL is 5, FINISHED 3, FAILED 4), so compare
     * against the constants rather than by numeric range.
     */
    public static final int APP_DOWNLOAD_STATUS_UNDO = 0;
    public static final int APP_DOWNLOAD_STATUS_DOING = 1;
    public static final int APP_DOWNLOAD_STATUS_PAUSE = 2;
    public static final int APP_DOWNLOAD_STATUS_CANCEL = 5;
    public static final int APP_DOWNLOAD_STATUS_FINISHED = 3;
    public static final int APP_DOWNLOAD_STATUS_FAILED = 4;
    public static final int APP_DOWNLOAD_STATUS_INSTALLED = 6;
    public abstract int getDownloadStatus();

    public abstract String getTitle();

    public abstract String GetDescript();

    public abstract String getAvatarImgUrl();

    public abstract String getContentImgUrl();
}
