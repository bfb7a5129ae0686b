/*
 * Holds a category's numeric id and name, filled either from a JSON object by parse or from a
 * Parcel through CREATOR. writeToParcel and createFromParcel must keep the same field order, id
 * then name, or each value is read into the wrong field.
 */
package com.dalvavex.video.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

public class CategoryInfoBase extends DataItem implements Parcelable  {
    public int mId;
    public String name;
    @Override
    public boolean parse(JSONObject data) {
        if(data == null)
            return false;
        // optInt and optString fall back to defaults when a key is missing, so parse succeeds on
        // partial data; only a null object makes it return false.
        mId = data.optInt("id");
        name = data.optString("name");
        return true;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryInfoBase> CREATOR = new Creator<CategoryInfoBase>() {
        @Override
        public CategoryInfoBase createFromParcel(final Parcel parcel) {
            CategoryInfoBase categoryInfo = new CategoryInfoBase();
            categoryInfo.mId= parcel.readInt();
            categoryInfo.name = parcel.readString();
            return categoryInfo;
        }

        @Override
        public CategoryInfoBase[] newArray(final int size) {
            return new CategoryInfoBase[size];
        }
    };

}
