/*
 * Tracks which video IDs are exposed and which of those are clicked, separately for the list and
 * the play page. The IDs are held in static maps used as sets with null values. reset*Expose
 * replaces the exposed set from the current data, and mark*Click records a click only for an ID in
 * the matching exposed set. take*ClickIds returns the clicked IDs comma-separated and then clears
 * both sets of that scope. Each map is guarded by locking on the map object itself.
 */
package com.dalvavex.video.util;

import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelatedIdsHelper {
    // 视频列表中正在曝光的视频ID集合
    private static Map<String,Object> listExposeIds = new HashMap<>();
    // 视频列表中正在点击的视频ID集合
    private static Map<String,Object> listClickIds = new HashMap<>();

    // 视频播放页正在曝光的视频ID集合
    private static Map<String,Object> playExposeIds = new HashMap<>();
    // 视频播放页正在点击的视频ID集合
    private static Map<String,Object> playClickIds = new HashMap<>();

    /**
     * Takes each map's lock in turn, never both at once.
     */
    public static void clearListStats(){
        synchronized (listExposeIds){
            if(listExposeIds != null){
                listExposeIds.clear();
            }
        }

        synchronized (listClickIds){
            if(listClickIds != null){
                listClickIds.clear();
            }
        }
    }

    public static void clearPlayStats(){
        synchronized (playExposeIds){
            if(playExposeIds != null){
                playExposeIds.clear();
            }
        }

        synchronized (playClickIds){
            if(playClickIds != null){
                playClickIds.clear();
            }
        }
    }

    /**
     * 开始视频列表曝光, 每次调用清空旧值
     * @param currentList 当前所有数据
     */
    public static void resetListExpose(List<VideoResInfo> currentList){
        if(currentList == null){
            return;
        }

        synchronized (listExposeIds){
            listExposeIds.clear();
            for (VideoResInfo videoResInfo : currentList) {
                // Only keys matter, so duplicate IDs in the list collapse to one entry.
                listExposeIds.put(videoResInfo.videoId,null);
            }
        }
    }

    /**
     * 记录新的点击id
     * @param clickVideo 点击项
     */
    public static void markListClick(VideoResInfo clickVideo){
        if(clickVideo == null){
            return;
        }

        // Clicks on IDs outside the current exposed set are dropped, including any clicks made
        // before resetListExpose.
        String id = clickVideo.videoId;
        boolean exposeExist = false;
        synchronized (listExposeIds){
            exposeExist = listExposeIds != null && listExposeIds.containsKey(id);
        }

        if(!exposeExist){
            return;
        }

        synchronized (listClickIds){
            // Repeated clicks on the same ID are stored once.
            if(!listClickIds.containsKey(id)){
                listClickIds.put(id,null);
            }
        }
    }

    /**
     * 开始视频播放页曝光, 每次调用清空旧值
     * @param currentList 当前所有数据
     */
    public static void resetPlayExpose(List<VideoResInfo> currentList){
        if(currentList == null){
            return;
        }
        synchronized (playExposeIds){
            playExposeIds.clear();
            for (VideoResInfo videoResInfo : currentList) {
                playExposeIds.put(videoResInfo.videoId,null);
            }
        }
    }

    /**
     * 记录视频播放页新的点击id
     * @param clickVideo 点击项
     */
    public static void markPlayClick(VideoResInfo clickVideo){
        if(clickVideo == null){
            return;
        }

        String id = clickVideo.videoId;
        boolean exposeExist = false;
        synchronized (playExposeIds){
            exposeExist = playExposeIds != null && playExposeIds.containsKey(id);
        }

        if(!exposeExist){
            return;
        }

        synchronized (playClickIds){
            if(!playClickIds.containsKey(id)){
                playClickIds.put(id,null);
            }
        }
    }

    /**
     * 获取视频列表点击id集合, 调用后清空列表id相关数据
     * @return 点击id
     */
    public static String takeListClickIds(){
        // When nothing was clicked, it returns early without clearing the exposed set.
        if(listClickIds == null || listClickIds.size() == 0){
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        synchronized (listClickIds){
            // HashMap iteration order is unspecified, so IDs come out in no fixed order, and empty
            // IDs are skipped. Example: clicks on a and b give either a,b or b,a.
            Set<String> keys = listClickIds.keySet();
            for (String key : keys) {
                if(TextUtils.isEmpty(key)){
                    continue;
                }
                if(stringBuilder.length() > 0){
                    stringBuilder.append(",");
                }
                stringBuilder.append(key);
            }

            // clearListStats re-enters this lock, which Java monitors allow. It also empties the
            // exposed set, so later clicks count only after the next resetListExpose.
            clearListStats();
        }

        return stringBuilder.toString();
    }
    /**
     * 获取视频播放页点击id集合, 调用后清空播放页id相关数据
     * @return 点击id
     */
    public static String takePlayClickIds(){
        if(playClickIds == null || playClickIds.size() == 0){
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        synchronized (playClickIds){
            Set<String> keys = playClickIds.keySet();
            for (String key : keys) {
                if(TextUtils.isEmpty(key)){
                    continue;
                }
                if(stringBuilder.length() > 0){
                    stringBuilder.append(",");
                }
                stringBuilder.append(key);
            }

            // Also empties the play exposed set, so play clicks count again only after
            // resetPlayExpose.
            clearPlayStats();
        }

        return stringBuilder.toString();
    }
}
