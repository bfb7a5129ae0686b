/*
 * Turns one category entry from JSON into public fields, along with its nested topics, which are
 * Parcelable so they can travel in Android parcels. parse returns false for null input or for
 * entries whose type is 1, and CategoryParser drops those entries. Otherwise it fills the
 * base-class fields, then the category's own keys, then builds the topic list from the "topics"
 * array. Topic writes its fields to a parcel and reads them back in one fixed order.
 */
package com.dalvavex.video.datamanager.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryInfo extends CategoryInfoBase {
    public static final int NO_SHOW_CORNER = 0;
    public String description;
    public int columns;
    public int type;
    public int cornerMark;
    public int showType;
    public long endAt;
    public ArrayList<Topic> topics;

    public String tag;

    public String[] labels;
    public static int sCounter = 0;

    @Override
    public boolean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // Type is read before anything else so rejected entries skip the base-class parse and
        // leave the other fields unset.
        this.type = jsonObject.optInt("type");

        if (this.type == 1) {
            return false;
        }
        // Runs before the assignments below, so any field the base parse also sets is overwritten
        // by this class's values.
        super.parse(jsonObject);

        mId = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        description = jsonObject.optString("description");
        columns = jsonObject.optInt("columns");
        type = jsonObject.optInt("type");
        cornerMark = jsonObject.optInt("cornermark");
        showType = jsonObject.optInt("showtype");
        endAt = jsonObject.optLong("end_at");
        JSONArray array = jsonObject.optJSONArray("topics");
        // Without a "topics" array the list stays null rather than empty, so readers must
        // null-check it.
        if (array != null) {
            int length = array.length();
            topics = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    Topic topic = new Topic();
                    // Topic.parse fails only on null, which is already excluded, so every non-null
                    // array element becomes a topic; non-object elements are skipped.
                    if (topic.parse(object)) {
                        topics.add(topic);
                    }
                }
            }
        }
        return true;
    }

    // the topic under this category
    public static class Topic extends DataItem implements Parcelable {
        /**
         * Allowed values for showWay, which defaults to the first way both here and when "showway"
         * is absent from the JSON.
         */
        public static final String SHOW_WAY_1 = "1";
        public static final String SHOW_WAY_2 = "2";
        public static final String SHOW_WAY_3 = "3";
        public static final String SHOW_WAY_4 = "4";

        public String topicId;
        public String title;
        public String subtitle;
        public String avatar;
        public String cover;
        public String shareUrl;
        public String showWay = SHOW_WAY_1;
        public int videoTotal;
        public String foregroundColor;
        public String backgroundColor;

        @Override
        public boolean parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return false;
            }
            topicId = jsonObject.optString("topicId");
            title = jsonObject.optString("title");
            subtitle = jsonObject.optString("subtitle");
            avatar = jsonObject.optString("avatar");
            cover = jsonObject.optString("cover");
            shareUrl = jsonObject.optString("shareUrl");
            // The JSON key is lowercase "showway" while the other topic keys are camelCase; a
            // missing key yields SHOW_WAY_1.
            showWay = jsonObject.optString("showway", SHOW_WAY_1);
            videoTotal = jsonObject.optInt("videoTotal");

            // Colors get their hex defaults only when a "style" object exists but lacks the key;
            // without "style" both colors stay null.
            JSONObject obj = jsonObject.optJSONObject("style");
            if (obj != null) {
                backgroundColor = obj.optString("backgroundColor", "#4292ff");
                foregroundColor = obj.optString("foregroundColor", "#e8f2ff");
            }
            return true;

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other scrambles the values.
         */
        protected Topic(Parcel in) {
            topicId = in.readString();
            title = in.readString();
            subtitle = in.readString();
            avatar = in.readString();
            cover = in.readString();
            shareUrl = in.readString();
            showWay = in.readString();
            videoTotal = in.readInt();
            foregroundColor = in.readString();
            backgroundColor = in.readString();
        }

        public static final Creator<Topic> CREATOR = new Creator<Topic>() {
            @Override
            public Topic createFromParcel(Parcel in) {
                return new Topic(in);
            }

            @Override
            public Topic[] newArray(int size) {
                return new Topic[size];
            }
        };

        public Topic() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor: six strings, showWay, the int total,
            // then foreground and background colors.
            dest.writeString(topicId);
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeString(avatar);
            dest.writeString(cover);
            dest.writeString(shareUrl);
            dest.writeString(showWay);
            dest.writeInt(videoTotal);
            dest.writeString(foregroundColor);
            dest.writeString(backgroundColor);
        }
    }
}
