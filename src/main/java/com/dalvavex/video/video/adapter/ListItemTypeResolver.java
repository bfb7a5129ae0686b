/*
 * Tells a list adapter which view type and row layout to use for each DataItem. getItemType sorts
 * an item by its runtime class, tested in a fixed order. getLayoutId maps that type to a layout
 * resource, so the two methods must change together when a type is added. getTypeCount reports how
 * many type values the adapter has to expect, and that count must stay above the highest constant.
 */
package com.dalvavex.video.video.adapter;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.keyword.KeywordLoader;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.video.bean.FocusMediaInfo;
import com.dalvavex.video.video.bean.LastRefreshInfo;
import com.dalvavex.video.video.bean.RecommendAuthorsInfo;
import com.dalvavex.video.video.bean.RecommendVideosInfo;

public class ListItemTypeResolver implements ViewTypeSelector<DataItem> {

	public static final int TYPE_EMPTY = 0;
	
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_SUBJECT = 2;
	
	public static final int TYPE_FOCUS = 3;
	public static final int TYPE_LAST_REFRESH = 4;
	
	public static final int TYPE_FOCUS_RECOMMEND_VIDEO = 5;
	public static final int TYPE_FOCUS_RECOMMEND_MEDIA = 6;
	
	public static final int TYPE_HOT_WORD = 7;
	
	public static final int TYPE_INCOME = 8;
	
	/**
	 * One more than the highest type value, 8, so types 0 through 8 all fall within the count.
	 */
	public static final int TYPE_COUNT = 9;
	private static final int TYPE_MAX_COUNT = 9;
	
	@Override
	public int getItemType(int pos, DataItem model) {
	    if (model == null) {
	        return TYPE_EMPTY;
	    }
	    // Subject items are tested before plain videos. If a SubjectVideoResInfo is also a
	    // VideoResInfo, it still gets TYPE_SUBJECT and not TYPE_VIDEO.
	    if (model instanceof SubjectVideoResInfo) {
	        return TYPE_SUBJECT;
        } else if (model instanceof VideoResInfo) {
		    return TYPE_VIDEO;
		} else if (model instanceof FocusMediaInfo) {
		    return TYPE_FOCUS;
		} else if (model instanceof LastRefreshInfo) {
		    return TYPE_LAST_REFRESH;
		} else if (model instanceof RecommendVideosInfo) {
		    return TYPE_FOCUS_RECOMMEND_VIDEO;
		} else if (model instanceof RecommendAuthorsInfo) {
		    return TYPE_FOCUS_RECOMMEND_MEDIA;
		} else if (model instanceof KeywordLoader) {
		    return TYPE_HOT_WORD;
		} else if (model instanceof IncomeData) {
		    return TYPE_INCOME;
		}
	    // Any class not matched above is reported as TYPE_EMPTY, as null is.
	    return TYPE_EMPTY;
	}

	@Override
	public int getLayoutId(int pos, DataItem model) {
	    int itemType = getItemType(pos, model);
		switch (itemType) {
		case TYPE_VIDEO : {
			return R.layout.video_list_item;
		}
		case TYPE_SUBJECT : {
            return R.layout.video_list_subject_item;
        }
		case TYPE_FOCUS : {
			return R.layout.video_list_focus_item;
		}
		case TYPE_LAST_REFRESH : {
			return R.layout.video_list_last_refresh_item;
		}
		case TYPE_FOCUS_RECOMMEND_VIDEO : {
			return R.layout.video_list_focus_recommend_video_item;
		}
		case TYPE_FOCUS_RECOMMEND_MEDIA : {
			return R.layout.video_list_focus_recommend_media_item;
		}
		case TYPE_HOT_WORD : {
		    return R.layout.video_list_hot_word_item;
		}
		case TYPE_INCOME : {
		    return R.layout.category_list_native_income_item;
		}
		// TYPE_EMPTY has no layout of its own, so null and unmatched items get the plain video
		// row.
		default : {
			return R.layout.video_list_item;
		}
		}
		
	}

	@Override
	public int getTypeCount() {
		// Yields the larger of the two constants. Both are 9, so the adapter reserves nine types.
		return TYPE_COUNT < TYPE_MAX_COUNT ? TYPE_MAX_COUNT : TYPE_COUNT;
	}

}
