/*
 * Common base for income ads that holds the fields every ad source fills. parse reads a server
 * JSON ad into id, image, ad type, jump type and jump target. Static and instance helpers find a
 * content image and compare ads by app key. Subclasses fill the same fields from other sources and
 * expose them through the IncomeData getters.
 */
package com.dalvavex.video.income;

import android.text.TextUtils;

import com.dalvavex.video.sdk.IncomeData;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseIncomeAd extends IncomeData {
    /**
     * These values serve both adType and incomeType. TYPE_DOWNLOAD and TYPE_IMAGE are both 2, so a
     * check against either matches the same ads.
     */
    public static final int TYPE_LINK = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_CARD = 3;

    public static final int STATUS_NONE = 1;
    public static final int STATUS_ACTIVE = 2;

    public int adType;
    /**
     * Set when the object is constructed, in milliseconds since the epoch.
     */
    public long createTime = System.currentTimeMillis();

    public int duration;

    protected String id;
    public int incomeType;
    public String jumpItem;

    protected String title;
    protected String avatarUrl;
    protected String contentImgUrl;
    protected String description;
    public String videoUrl;

    protected String appName;
    protected String appPackage;
    protected String appKey;

    public int downloadStatus;

    @Override
    public boolean parse(JSONObject advJson) {
        if (advJson == null) {
            return false;
        }
        id = advJson.optString("id");
        contentImgUrl = advJson.optString("image");
        int type = advJson.optInt("ad_type");

        // Server ad_type 1 maps to download, 2 to card and 3 (video) to TYPE_LINK. Any other code
        // leaves adType unchanged, which is 0 on a fresh object.
        if (type == 1) {
            adType = BaseIncomeAd.TYPE_DOWNLOAD;
        } else if (type == 2) {
            adType = BaseIncomeAd.TYPE_CARD;
        } else if (type == 3) { // video
            adType = BaseIncomeAd.TYPE_LINK;
        }

        // Only jump_type 1 sets incomeType; any other value leaves it as it was.
        if (advJson.optInt("jump_type") == 1) {
            incomeType = BaseIncomeAd.TYPE_LINK;
        }

        jumpItem = advJson.optString("jump_item");
        return true;
    }

    protected static String parseContentImage(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A non-empty contentimg wins. Otherwise the first imgs entry with a non-empty url is
        // used, and null is returned when neither exists.
        if (!TextUtils.isEmpty(json.optString("contentimg"))) {
            return json.optString("contentimg");
        }
        JSONArray jsonArray = json.optJSONArray("imgs");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                // Each imgs entry must be a JSON object, or this cast throws ClassCastException.
                JSONObject imgJson = (JSONObject) jsonArray.opt(i);
                if (imgJson != null && !TextUtils.isEmpty(imgJson.optString("url"))) {
                    return imgJson.optString("url");
                }
            }
        }
        return null;
    }

    public boolean isVideoAd() {
        // Video ads are those with adType TYPE_LINK, which matches how parse maps server type 3.
        return adType == BaseIncomeAd.TYPE_LINK;
    }

    public boolean isSameAppKey(BaseIncomeAd other) {
        // Two ads match only when both keys are non-empty and equal ignoring case. other must be
        // non-null.
        if (TextUtils.isEmpty(other.appKey)) {
            return false;
        }
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }
        return appKey.compareToIgnoreCase(other.appKey) == 0;
    }
}
