/*
 * Describes a channel or author, with ids, names, counts, day spans, watch origin and status
 * flags. parse fills it from a server JSON object, and it is passed between Android components as
 * a Parcelable. Identity rests only on channelId: equals compares it ignoring case, and hashCode
 * folds case the same way. parse and the Parcel constructor each set fields on their own. followed
 * is only carried through parcels and never read from JSON. isIncomplete flags items lacking a
 * channel id or author name.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

/**
 * Media resource info parsed from JSON.
 */

public class MediaResInfo extends DataItem implements Parcelable, Cloneable {
    private final static String TAG = "MediaResInfo";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * TYPE_DEFAULT has the same value as TYPE_NORMAL, so the two cannot be told apart by value.
     */
    public static final int TYPE_DEFAULT = 1;

    public String channelId;
    public String authorName;
    public String avatarUrl;
    public String pageTitle;
    public String publishDate;
    public String updateDate;
    public boolean hasNew;
    public String url;
    /**
     * The focus weight that the channel got from server.
     * This field is out of date.
     */
    @Deprecated
    public int focus;
    /**
     * To indicate if this item has been watched.
     */
    public boolean watched;

    public String description;

    /**
     * Total count of the videos.
     */
    public int videoTotal;

    /**
     * Total fans count.
     */
    public int fansCount;
    /**
     * The total count of authors watched.
     */
    public int authorsWatchedCount;

    /**
     * Days since the account been created.
     */
    public int daysSinceCreated;
    /**
     * The days since last video posted.
     */
    public int daysSinceLastPost;
    /**
     * Days from last watched.
     */
    public int daysSinceWatched;
    /**
     * Where this item was watched from.
     */
    public int watchFromCode;
    public String watchFromText;
    /**
     * Online status.
     */
    public int onlineStatus;

    /**
     * To indicate if the author is verified.
     */
    public int verified;

    /** 是否已关注 */
    public boolean followed;

    public MediaResInfo() {
        // Starts onlineStatus at 1, but parse overwrites it with 0 when the JSON lacks
        // "ol_status".
        onlineStatus = 1;
    }

    @Override
    public boolean parse(JSONObject object) {
        if (object == null) {
            return false;
        }

        // JSON keys differ from field names, for example "qid" fills channelId and "fansCnt" fills
        // fansCount. Missing keys give an empty string or 0.
        channelId = object.optString("qid");
        authorName = object.optString("name");
        avatarUrl = object.optString("avatar");
        pageTitle = object.optString("ptitle");
        publishDate = object.optString("pdate");
        updateDate = object.optString("update");
        url = object.optString("url");
        focus = object.optInt("focus");
        description = object.optString("description");
        videoTotal = object.optInt("videoTotal");
        fansCount = object.optInt("fansCnt");
        authorsWatchedCount = object.optInt("authorsCntWatched");
        // Only the integer 1 marks the item watched; 0, 2 or a missing key leave it false.
        watched = object.optInt("isWatched", 0) == 1;

        daysSinceCreated = object.optInt("daysFromCreated");
        daysSinceLastPost = object.optInt("daysFromLastPost");
        daysSinceWatched = object.optInt("daysFromWatch");

        hasNew = object.optBoolean("hasNew");

        JSONObject watchFrom = object.optJSONObject("watchFrom");
        // When "watchFrom" is absent, the two watch-from fields keep their earlier values rather
        // than being reset.
        if (watchFrom != null) {
            watchFromCode = watchFrom.optInt("code");
            watchFromText = watchFrom.optString("text");
        }
        onlineStatus = object.optInt("ol_status");
        verified = object.optInt("is_verify");

        return true;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, including hasNew after
     * watchFromText and booleans as single bytes. Any new field must take the same slot on both
     * sides.
     */
    public MediaResInfo(Parcel source) {
        channelId = source.readString();
        authorName = source.readString();
        avatarUrl = source.readString();
        pageTitle = source.readString();
        publishDate = source.readString();
        updateDate = source.readString();
        url = source.readString();
        focus = source.readInt();
        watched = source.readByte() != 0;
        description = source.readString();
        videoTotal = source.readInt();
        fansCount = source.readInt();
        authorsWatchedCount = source.readInt();
        daysSinceCreated = source.readInt();
        daysSinceLastPost = source.readInt();
        daysSinceWatched = source.readInt();
        watchFromCode = source.readInt();
        watchFromText = source.readString();
        hasNew = source.readByte() != 0;
        onlineStatus = source.readInt();
        verified = source.readInt();
        followed = source.readByte() != 0;
    }

    @Override
    public Object clone() {
        MediaResInfo video;
        try {
            // Shallow copy. All fields are primitives or strings, so the copy shares nothing
            // mutable. Logs and returns null if super.clone throws.
            video = (MediaResInfo) super.clone();
        } catch (Exception e) {
            Logger2.error(TAG, "MediaResInfo error", e);
            video = null;
        }

        return video;
    }

    @Override
    public boolean equals(Object obj) {
        // Returns false whenever this item's channelId is null. Otherwise ids match ignoring case,
        // so "AbC" equals "abc".
        if (obj == null || !(obj instanceof MediaResInfo) || channelId == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        return channelId.equalsIgnoreCase(((MediaResInfo) obj).channelId);
    }

    @Override
    public int hashCode() {
        if (channelId == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < channelId.length(); i++) {
            // Folding each char through upper then lower case gives case-equal ids the same hash,
            // keeping hashCode consistent with equalsIgnoreCase. For example, "Ab" and "aB" both
            // hash to 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(channelId.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(authorName);
        dest.writeString(avatarUrl);
        dest.writeString(pageTitle);
        dest.writeString(publishDate);
        dest.writeString(updateDate);
        dest.writeString(url);
        dest.writeInt(focus);
        // Booleans go out as one byte each, 1 for true, matching the readByte() != 0 checks in the
        // Parcel constructor.
        dest.writeByte((byte) (watched ? 1 : 0));
        dest.writeString(description);
        dest.writeInt(videoTotal);
        dest.writeInt(fansCount);
        dest.writeInt(authorsWatchedCount);
        dest.writeInt(daysSinceCreated);
        dest.writeInt(daysSinceLastPost);
        dest.writeInt(daysSinceWatched);
        dest.writeInt(watchFromCode);
        dest.writeString(watchFromText);
        dest.writeByte((byte) (hasNew ? 1 : 0));
        dest.writeInt(onlineStatus);
        dest.writeInt(verified);
        // followed is written and read last. It is the only field handled here that parse never
        // sets.
        dest.writeByte((byte) (followed ? 1 : 0));
    }

    public static final Creator<MediaResInfo> CREATOR = new Creator<MediaResInfo>() {

        @Override
        public MediaResInfo createFromParcel(Parcel source) {
            return new MediaResInfo(source);
        }

        @Override
        public MediaResInfo[] newArray(int size) {
            return new MediaResInfo[size];
        }
    };

    /**
     * Check if the MediaResInfo is incomplete.
     * @return True if the channel id or the author name is empty, otherwise return False.
     */
    public boolean isIncomplete() {
        // TextUtils.isEmpty counts null as empty, so a freshly constructed, unparsed object is
        // incomplete.
        return TextUtils.isEmpty(channelId) || TextUtils.isEmpty(authorName);
    }
}
