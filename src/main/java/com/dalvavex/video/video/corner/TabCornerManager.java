/*
 * Decides whether a tab's red-dot badge is shown, using a CategoryInfo's cornerMark, showType and
 * endAt. For show-once badges, isShowCornerInit compares the current mark with the one saved under
 * "tab_corner_mark_" plus the tab id. saveCornerMark must be called once the badge has been seen,
 * or it keeps appearing at every start. Types 1 and 2 read no saved state. getCornerResId turns a
 * type into a resource id from the tab_corner array, and one shared instance is reached through
 * getInstance.
 */
package com.dalvavex.video.video.corner;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.Prefs;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;

/**
 * tab上的角标（小红点）显示管理
 *
 */
public class TabCornerManager {
    private static final String TAG = "TabCornerManager";

    /**
     * The instance is created once, when getInstance first touches this holder class.
     */
    private static class InstanceHolder {
        private static TabCornerManager INSTANCE = new TabCornerManager();
    }

    public static TabCornerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 保存当前的mark值，用来判断只展示一次的小红点是否已展示过
     */
    public void saveCornerMark(CategoryInfo categoryInfo) {
        if (categoryInfo != null) {
            // Hidden marks are never stored, so the saved value only ever holds marks that were
            // really shown.
            if (categoryInfo.cornerMark != CategoryInfo.NO_SHOW_CORNER) {
                String key = ("tab_corner_mark_" + categoryInfo.mId);
                Prefs.putInt(key, categoryInfo.cornerMark);

            }
        }
    }

    /**
     * tab点击后是否显示小红点
     * <p>模式0:只显示一次；模式1:永久显示；模式2:指定时间内显示</p>
     */
    public boolean isShowCornerAfterClick(CategoryInfo categoryInfo) {
        boolean isShow = false;

        //条件检测
        if (categoryInfo == null || categoryInfo.cornerMark == CategoryInfo.NO_SHOW_CORNER) {
            Logger2.debug(TAG, "isShowCornerAfterClick :false: categoryInfo == null or  NO_SHOW_CORNER");
            return false;
        }

        // A show-once badge disappears as soon as the tab is clicked.
        if (categoryInfo.showType == 0) {
            isShow = false;
            Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ":只显示一次");
        } else if (categoryInfo.showType == 1) {
            isShow = true;
            Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ": " + "永久显示");
        } else if (categoryInfo.showType == 2) {
            // endAt is in seconds, so it is scaled to milliseconds before comparing with the
            // clock; for example, endAt 1,700,000,000 becomes 1,700,000,000,000 ms. The badge
            // still shows at the exact end instant, because the check is >= 0.
            long endTime = categoryInfo.endAt * 1000L;//秒数
            long intervalTime = endTime - System.currentTimeMillis();
            isShow = (intervalTime >= 0);
            Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ":指定时间内显示" + "isShow");

        } else {
            Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ": other");
        }

        return isShow;
    }

    /**
     * 初始化时是否显示小红点
     * <p>模式0:mark值与上次保存的不同时显示；模式1:永久显示；模式2:指定时间内显示</p>
     */
    public boolean isShowCornerInit(CategoryInfo categoryInfo) {
        boolean isShow = false;

        //条件检测
        if (categoryInfo == null || categoryInfo.cornerMark == CategoryInfo.NO_SHOW_CORNER) {
            Logger2.debug(TAG, "isShowCornerInit :false: categoryInfo == null or  NO_SHOW_CORNER");
            return false;
        }
        if (categoryInfo.showType == 0) {
            int currentMark = categoryInfo.cornerMark;
            String key = ("tab_corner_mark_" + categoryInfo.mId);
            // With nothing saved, the default NO_SHOW_CORNER never equals the current mark, which
            // was checked above, so the badge shows on first run. With 3 saved and a current mark
            // of 3 it stays hidden, and a new mark of 4 shows it again.
            int lastMark = Prefs.getInt(key, CategoryInfo.NO_SHOW_CORNER);
            isShow = (currentMark != lastMark);
            Logger2.debug(TAG, "isShowCornerInit : false" + ":只显示一次" + ".lastMark:" + lastMark + ",currentMark:" + currentMark);
        } else if (categoryInfo.showType == 1) {
            isShow = true;
            Logger2.debug(TAG, "isShowCornerInit : " + isShow + ": " + "永久显示");
        } else if (categoryInfo.showType == 2) {
            long endTime = categoryInfo.endAt * 1000L;//秒数
            long intervalTime = endTime - System.currentTimeMillis();
            isShow = (intervalTime >= 0);
            Logger2.debug(TAG, "isShowCornerInit : " + isShow + ":指定时间内显示" + "isShow");

        } else {
            Logger2.debug(TAG, "isShowCornerInit : " + isShow + ": other");
        }

        return isShow;
    }

    public int getCornerResId(int type) {
        Resources res = AppContextHolder.getContext().getResources();
        TypedArray typedArray = res.obtainTypedArray(R.array.tab_corner);
        // Returns 0 when the array entry at that index is not a resource.
        int resourceId = typedArray.getResourceId(type, 0);
        // Recycles the typed array once the id has been read; it must not be used after this.
        typedArray.recycle();
        return resourceId;
    }
}
