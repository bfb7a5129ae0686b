/*
 * A media entry that also carries a list of videos. It is filled from JSON by parse and passed
 * across processes through Parcel. parse lets the base class read the shared fields first, then
 * adds each video that parses. The Parcel constructor reads back in the order writeToParcel
 * writes: base fields first, then the typed list.
 */
package com.dalvavex.video.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusMediaInfo extends MediaResInfo {
    /**
     * parse does not clear this list, so each successful parse adds to whatever the list already
     * holds.
     */
    public List<VideoResInfo> videoList = new ArrayList<VideoResInfo>();

    @Override
    public boolean parse(JSONObject response) {
        if (response == null) {
            return false;
        }

        boolean specOk = super.parse(response);
        if (!specOk) {
            return false;
        }

        JSONArray arr = response.optJSONArray("videoList");
        // An item with fewer than two videos is rejected as a whole; for example, a one-element
        // array returns false.
        if (arr == null || arr.length() < 2) {
            return false;
        }

        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            VideoResInfo videoInfo = new VideoResInfo();
            // Entries that fail to parse are skipped, and parse still returns true even if none of
            // them was added.
            boolean ok = videoInfo.parse(obj);
            if (ok) {
                videoList.add(videoInfo);
            }
        }

        return true;
    }

    public static final Parcelable.Creator<FocusMediaInfo> CREATOR = new Parcelable.Creator<FocusMediaInfo>() {

        @Override
        public FocusMediaInfo createFromParcel(Parcel in) {
            return new FocusMediaInfo(in);
        }

        @Override
        public FocusMediaInfo[] newArray(int size) {
            return new FocusMediaInfo[size];
        }

    };

    public FocusMediaInfo() {

    }

    protected FocusMediaInfo(Parcel in) {
        super(in);

        videoList = in.createTypedArrayList(VideoResInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(videoList);
    }

}
