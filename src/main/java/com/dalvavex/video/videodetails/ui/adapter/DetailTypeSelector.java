/*
 * Maps each list item to one of seven view types by its runtime class, and each type to the row
 * layout used for it. getLayoutId reuses getItemType, so the two always agree.
 */
package com.dalvavex.video.videodetails.ui.adapter;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.UnknownItemBean;
import com.dalvavex.video.videodetails.beans.PlaceholderItemBean;

public class DetailTypeSelector implements ViewTypeSelector<DataItem> {
    public static final int TYPE_IDLE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_AVATAR = 3;
    public static final int TYPE_COMMENT = 4;
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_AD = 6;

    /**
     * Kept at one above the largest constant, so the values 0 to 6 all fall inside the count.
     */
    private static final int TYPE_COUNT = 7;

    @Override
    public int getTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemType(int i, DataItem item) {
        // Null items and classes that match no branch both become TYPE_IDLE. UnknownItemBean rows
        // use the empty-comment type.
        if (item == null){
            return TYPE_IDLE;
        }
        // Classes are tested in this order, so an item matching several gets the first match.
        if (item instanceof VideoResInfo){
            return TYPE_VIDEO;
        }else if (item instanceof PlaceholderItemBean){
            return TYPE_MORE;
        }else if(item instanceof CommentsDecodeBean.Comment){
            return TYPE_COMMENT;
        }else if(item instanceof UnknownItemBean){
            return TYPE_EMPTY;
        }
        else if(item instanceof IncomeData){
            return TYPE_AD;
        }
        return TYPE_IDLE;
    }

    @Override
    public int getLayoutId(int i, DataItem item) {
        // TYPE_IDLE, and any type without a case such as TYPE_AVATAR, falls through to the idle
        // layout.
        switch (getItemType(i,item)){
            case TYPE_VIDEO:
                return R.layout.video_relate_list_item_new;
            case TYPE_MORE:
                return R.layout.video_detail_relate_more_layout;
            case TYPE_COMMENT:
                return R.layout.fragment_video_details_comments_item;
            case TYPE_EMPTY:
                return R.layout.fragment_video_details_comments_empty;
            case TYPE_AD:
                return R.layout.detail_list_ad_item;
        }
        return R.layout.video_detail_idle_layout;
    }
}
