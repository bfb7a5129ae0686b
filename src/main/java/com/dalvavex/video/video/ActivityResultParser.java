/*
 * Helpers for list screens. One pulls an offline video out of an activity result; the other finds
 * a video by id in a list and either removes it or sets fixed index and status values on it.
 */
package com.dalvavex.video.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.Iterator;
import java.util.List;

public class ActivityResultParser {
    public static VideoResInfo parseOfflineResult(Fragment parent, int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK is handled; anything else returns null.
        if (requestCode != 4369 || resultCode != Activity.RESULT_OK) {
            return null;
        }
        // The fragment must implement VideoListDataCallback, though this method only returns the
        // parsed video.
        if (parent == null || !(parent instanceof VideoListDataCallback)) {
            return null;
        }
        if (data == null) {
            return null;
        }
        VideoResInfo offlineResInfo = null;
        // A parcel read that throws is printed and yields null, as does a missing extra.
        try {
            offlineResInfo = data.getParcelableExtra("offline_video_res_info");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offlineResInfo;
    }

    /**
     * 更新视频资源视频状态
     *
     * @param items  列表数据
     * @param target 视频资源
     * @return true 更新成功，false 更新失败
     */
    public static boolean updateVideoInList(List items, VideoResInfo target, boolean removeFromList) {
        if (items == null || items.size() <= 0) {
            return false;
        }

        if (target == null || TextUtils.isEmpty(target.videoId)) {
            return false;
        }

        String id = target.videoId;
        // Removal goes through the iterator to avoid ConcurrentModificationException. Only the
        // first item with a matching id is changed, and the method then returns true.
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj == null || !(obj instanceof VideoResInfo)) {
                continue;
            }
            VideoResInfo videoInfo = (VideoResInfo) obj;
            if (!id.equals(videoInfo.videoId)) {
                continue;
            }
            if (removeFromList) {
                it.remove();
            } else {
                videoInfo.index = 200000;
                videoInfo.status = 3;
            }
            return true;
        }

        return false;
    }

}
