/*
 * Holds a list of dislike reasons, each a caption and postfix pair, built from a JSON array by
 * parseReasons and passed between Android components as a Parcelable. Each DislikeReason fills
 * itself from a JSON object and writes itself back as JSON text. The outer toString collects those
 * texts into a JSON array of strings, which parseReasons accepts again through its string branch.
 * size and getReason treat a null list as empty.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.base.dataloader.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of dislike reasons.
 */

public class DislikeReasonArray implements Parcelable, Cloneable {

    public static class DislikeReason extends DataItem implements Parcelable, Cloneable {

        public String caption;
        public String postfix;

        public DislikeReason() {

        }

        public static final Creator<DislikeReason> CREATOR = new Creator<DislikeReason>() {


            @Override
            public DislikeReason createFromParcel(Parcel source) {
                return new DislikeReason(source);
            }

            @Override
            public DislikeReason[] newArray(int size) {
                return new DislikeReason[size];
            }
        };

        /**
         * Reads caption then postfix, the same order writeToParcel writes them; changing one side
         * alone misreads the parcel.
         */
        protected DislikeReason(Parcel source) {
            caption = source.readString();
            postfix = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(caption);
            dest.writeString(postfix);
        }

        @Override
        public boolean parse(JSONObject object) {
            if (object == null) {
                return false;
            }
            // optString gives an empty string for a missing key, so an object without these keys
            // still yields a reason and parse returns true.
            caption = object.optString("caption");
            postfix = object.optString("postfix");
            return true;
        }

        @Override
        public Object clone() {
            DislikeReason reason = null;
            try {
                // Shallow copy through Object.clone; the method returns null if that call throws.
                reason = (DislikeReason) super.clone();
            } catch (Exception e) {

            }
            return reason;
        }

        @Override
        public String toString() {
            JSONObject object = new JSONObject();
            try {
                object.put("caption", caption);
                object.put("postfix", postfix);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
    }

    /**
     * Stays null until parseReasons succeeds or a parcel supplies a list.
     */
    public List<DislikeReason> reasons;

    public boolean parseReasons(JSONArray array) {
        // Null or empty input returns false and leaves any earlier list untouched; otherwise a new
        // list replaces the old one.
        if (array == null || array.length() <= 0) {
            return false;
        }

        JSONObject jo = null;
        int count = array.length();
        reasons = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            try {
                Object o = array.get(i);
                jo = null;
                // Elements may be JSON objects or JSON text, the form toString produces. Other
                // types are skipped. Text that fails to parse is logged and skipped, and the
                // method still returns true.
                if (o instanceof JSONObject) {
                    jo = (JSONObject) o;
                } else if (o instanceof String){
                    jo = new JSONObject((String)o);
                }
                if (jo != null) {
                    DislikeReason reason = new DislikeReason();
                    reason.parse(jo);
                    reasons.add(reason);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    public DislikeReasonArray() {

    }

    protected DislikeReasonArray(Parcel source) {
        // createTypedArrayList returns null when writeTypedList wrote a null list, so a null
        // reasons field survives the round trip.
        reasons = source.createTypedArrayList(DislikeReason.CREATOR);
    }

    public static final Creator<DislikeReasonArray> CREATOR = new Creator<DislikeReasonArray>() {
        @Override
        public DislikeReasonArray createFromParcel(Parcel source) {
            return new DislikeReasonArray(source);
        }

        @Override
        public DislikeReasonArray[] newArray(int size) {
            return new DislikeReasonArray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(reasons);
    }

    public DislikeReason getReason(int index) {
        // Checked against size(), so a null list or an out-of-range index gives null instead of
        // throwing.
        if (index < 0 || index >= size()) {
            return null;
        }

        return reasons.get(index);
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        if (reasons == null) {
            return array.toString();
        }
        int count = this.reasons.size();
        for (int i = 0; i < count; i++) {
            // Each reason is added as its JSON text, so the result is an array of strings rather
            // than nested objects.
            array.put(this.reasons.get(i).toString());
        }
        return array.toString();
    }

    public int size() {
        if (reasons == null) {
            return 0;
        }
        return reasons.size();
    }

    @Override
    public Object clone() {
        DislikeReasonArray array = null;
        try {
            // Shallow: the copy shares the same reasons list and reason objects. Returns null if
            // super.clone throws.
            array = (DislikeReasonArray) super.clone();
        } catch (Exception e) {

        }

        return array;
    }
}
