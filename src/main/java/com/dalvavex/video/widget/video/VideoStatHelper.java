/*
 * Collects and reports video playback statistics. Watch time is accumulated per video and page,
 * and buffering stalls per video, in static maps. Recording data for a new key first flushes
 * everything pending, so each map holds at most one entry and the previous video is reported when
 * the next one starts. Flushing converts millisecond values to seconds and sends them through
 * StatHelper, and for watch time also through StatUploader as JSON. reportAction and
 * buildReferAndExt map a UI style to the page, label, refer and extra strings attached to play and
 * click events.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.analytics.AnalyticsReporter;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.report.StatUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerView;

/**
 * 视频统计交互类
 */

public class VideoStatHelper {

    private static final String TAG = "VideoStatHelper";

    private static final Map<String, VideoStatInfo> statInfos = new HashMap<>();
    /**
     * Buffering stall durations, keyed by videoId alone and summed only when flushed.
     */
    private static final Map<String, ArrayList<Long>> bufferingTimes = new HashMap<>();

    public static void recordPlayStat(Context context, String vid, long timeGap, String page, long totalDur, long progress, long start) {
        Logger2.error(TAG, "onStat: ------------->");
        Logger2.error(TAG, "onStat: videoid" + vid + " , timeGap:" + timeGap);
        // The same video on a different page is a new key and triggers a flush of the previous
        // entry; for example, vid "v1" with page "list" gives "v1list".
        final String key = vid + page;
        if (statInfos.containsKey(key)) {
            VideoStatInfo videoStatInfo = statInfos.get(key);
            // The key can map to null; a fresh record is then created and filled like an existing
            // one.
            if (videoStatInfo == null) {
                videoStatInfo = new VideoStatInfo();
            }
            // Gaps add up across calls, while duration and start position take the latest value
            // and progress the largest seen.
            videoStatInfo.totalGap = videoStatInfo.totalGap + timeGap;
            videoStatInfo.totalDuration = totalDur;
            videoStatInfo.maxProgress = Math.max(videoStatInfo.maxProgress, progress);
            videoStatInfo.page = page;
            videoStatInfo.videoId = vid;
            videoStatInfo.startPosition = start;

            statInfos.put(key, videoStatInfo);
        } else {
            // Flushing before inserting keeps at most one pending entry, so the earlier video's
            // stats go out when a new one begins.
            flushPlayStats(context);
            Logger2.error(TAG, "onStat put videoId = " + vid + " timeGap = " + timeGap);
            VideoStatInfo videoStatInfo = new VideoStatInfo();
            videoStatInfo.totalGap = timeGap;
            videoStatInfo.totalDuration = totalDur;
            videoStatInfo.maxProgress = progress;
            videoStatInfo.page = page;
            videoStatInfo.videoId = vid;
            videoStatInfo.startPosition = start;

            statInfos.put(key, videoStatInfo);
        }
    }

    public static void flushPlayStats(Context context) {
        if (statInfos.size() > 0) {
            Set<Map.Entry<String, VideoStatInfo>> entries = statInfos.entrySet();
            for (Map.Entry<String, VideoStatInfo> entry : entries) {
                if (entry == null) {
                    continue;
                }
                VideoStatInfo value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // Milliseconds become whole seconds, never below 1: 125400 ms gives 125 and 500 ms
                // gives 1.
                int totalgap = Math.max((int) (value.totalGap / 1000L), 1);
                int duration = Math.max((int) ((value.totalDuration) / 1000L), 1);

                int progress = Math.max((int) ((value.maxProgress) / 1000L), 1);

                // Watch times of an hour (3600 s) or more are not reported, though the entry is
                // still cleared below.
                if (!isValidDuration(totalgap)) {
                    continue;
                }
                Logger2.error(TAG, "onStat: id : " + entry.getKey() + " , value：" + value);
                StatHelper.reportVideoEventFull(context, "scream_duration2",
                        value.videoId, String.valueOf(totalgap),
                        value.page, String.valueOf(progress), String.valueOf(duration));

                StatUploader.upload(toJson(value).toString(), null);
            }
            // The map is cleared once after the loop, skipped entries included, so nothing is
            // reported twice.
            statInfos.clear();
        }
    }

    /**
     * Builds the uploaded record: vid, type 5, watch and vlen in seconds, vstart always 0, and
     * vplay as the start position in seconds; watch, vlen and vplay are each at least 1. Each put
     * is wrapped separately so one failing key doesn't drop the others.
     */
    private static JSONObject toJson(VideoStatInfo stat){
        JSONObject object = new JSONObject();
        try {
            object.put("vid", stat.videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("type", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int totalgap = Math.max((int) (stat.totalGap / 1000L), 1);
        try {
            object.put("watch", totalgap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("vstart", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int duration = Math.max((int) ((stat.totalDuration) / 1000L), 1);
        try {
            object.put("vlen", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int start = Math.max((int) ((stat.startPosition) / 1000L), 1);
        try {
            object.put("vplay", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 视频播放卡顿上报
     *
     * @param context    上下文
     * @param vid    vid
     * @param timeGap    时间
     */
    public static void recordBuffering(Context context, String vid, long timeGap, String page) {
        // Mirrors recordPlayStat: the same videoId appends a gap, while a different one flushes
        // all pending stalls first and starts a new list.
        if (bufferingTimes.containsKey(vid)) {
            Logger2.debug(TAG, "statBuffering put videoId = " + vid + " timeGap = "
                    + timeGap);
            ArrayList<Long> times = bufferingTimes.get(vid);
            if (times == null) {
                times = new ArrayList<>();
                bufferingTimes.put(vid, times);
            }
            times.add(timeGap);
        } else {
            flushBuffering(context, page);
            Logger2.debug(TAG, "statBuffering put videoId = " + vid + " timeGap = "
                    + timeGap);
            ArrayList<Long> times = new ArrayList<>();
            times.add(timeGap);
            bufferingTimes.put(vid, times);
        }
    }

    /**
     * 上报视频点卡次数和时间
     */
    public static void flushBuffering(Context context, String page) {
        if (bufferingTimes.size() > 0) {
            Set<Map.Entry<String, ArrayList<Long>>> entries = bufferingTimes
                    .entrySet();
            for (Map.Entry<String, ArrayList<Long>> entry : entries) {
                ArrayList<Long> value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // Reports the stall count and total time in seconds; for example, stalls of 1200
                // and 800 ms give count 2 and "2.0". A zero total is reported as "0" rather than
                // "0.0".
                int count = value.size();
                long time = 0;
                for (Long timeItem : value) {
                    if (timeItem != null) {
                        time += timeItem;
                    }
                }
                //转秒
                String timeStr = String.valueOf(time == 0 ? 0 : time / 1000f);
                Logger2.debug(TAG,
                        "statBuffering: id : " + entry.getKey() + ", time = "
                                + time + " , timeStr = " + timeStr + ",count = " + count);

                StatHelper.reportVideoEventWithLabel(context,
                        "scream_playloadtime",
                        entry.getKey(), timeStr, String.valueOf(count));
            }
            bufferingTimes.clear();
        }
    }

    /**
     * 播放统计信息上报
     *
     * @param videoId   vid
     */
    public static void reportAction(int uiStyle, String action,
                                    String url, String videoId, String cur_position,
                                    int seek,
                                    String refer,
                                    String ext){
        // Page and label default to v_home and detail for style 0 and any unlisted style; style 2
        // changes only the page.
        String page = "v_home";
        String label = "detail";
        switch (uiStyle) {
            case 1:
                page = "v_record";
                label = "laterdetail";
                break;
            case 2:
                page = "v_detail";
                break;
            case 3:
                page = "v_detail";
                label = "detail2";
                break;
            case 5:
                page = "v_subject";
                label = "subjectdetail";
                break;
            case 6:
                page = "v_list";
                label = "timeline";
                // For style 6 an empty refer is filled from seek, so seek 12 gives "timeline_12",
                // while a negative seek leaves it empty.
                if (TextUtils.isEmpty(refer) && seek >= 0) {
                    refer = "timeline_"
                            + String.valueOf(seek);
                }
                break;
            case 7:
                page = "v_theme";
                label = "theme";
                break;
            default:
                break;
        }

        Logger2.debug(TAG,
                "action:" + action + ",label:" + label + ",refer:" + refer
                        + ",ext:" + ext);

        AnalyticsReporter.report(action, page, url, cur_position);

        StatHelper.reportVideoEventFull(AppContextHolder.getContext(),
                "scream_play", videoId, action, label, refer, ext);

        // Styles equal to UI_STYLE_PGC_DETAIL with a non-empty ext also report a topic click:
        // "click" for playvideo and "auto" for autoplayvideo. Other actions add nothing.
        if (uiStyle == PlayerView.UI_STYLE_PGC_DETAIL && !TextUtils.isEmpty(ext)) {
            if ("playvideo".equals(action)) {
                StatHelper.reportVideoEventFull(AppContextHolder.getContext(),
                        "scream_detail", videoId, "clickvideo", "detail_topic", "click", ext);
            } else if ("autoplayvideo".equals(action)) {
                StatHelper.reportVideoEventFull(AppContextHolder.getContext(),
                        "scream_detail", videoId, "clickvideo", "detail_topic", "auto", ext);
            }
        }
    }

    /**
     * 构建点击播放的refer和ext
     */
    public static String[] buildReferAndExt(VideoResInfo
                                                    videoInfo, int uiStyle, boolean playEnd) {
        // Always returns a two-element array, with both strings empty for a null video or a style
        // other than 6 or 7.
        String[] results = new String[]{"", ""};
        if (videoInfo == null) {
            return results;
        }

        switch (uiStyle) {
            case 6:
                // refer分别对应为插入主题页,插入相关视频,时间线
                if ("1".equals(videoInfo.videoFrom)) {
                    results[0] = "insert";
                    results[1] = "theme";
                    return results;
                }
                if ("2".equals(videoInfo.videoFrom)) {
                    results[0] = "insert";
                    results[1] = "related";
                    return results;
                }
                // Reached only when videoFrom is neither "1" nor "2". At play end, refer carries
                // the play position (3 gives "timeline_3") or stays empty when that position is
                // negative. Otherwise it carries the list offset, e.g. "position_4".
                if (playEnd) {
                    if (videoInfo.playPosition >= 0) {
                        results[0] = "timeline_"
                                + String.valueOf(videoInfo
                                .playPosition);
                    } else {
                        results[0] = "";
                    }
                } else {
                    results[0] = "position_" + videoInfo.offset;
                }
                results[1] = "";
                break;
            case 7:
                results[0] = "";
                results[1] = videoInfo.extraInfo;
                break;
            default:
                results[0] = "";
                results[1] = "";
                break;
        }
        return results;
    }

    /**
     * Accepts 1 to 3599 seconds.
     */
    private static boolean isValidDuration(int duration) {
        return duration > 0 && duration < 60 * 60;
    }

    /**
     * Pending watch record for one video and page; its times are stored as received and divided by
     * 1000 only when flushed or serialised.
     */
    static class VideoStatInfo {
        long totalGap;
        long totalDuration;
        long maxProgress;
        long startPosition;
        String page, videoId;

        @Override
        public String toString() {
            return "VideoStatInfo{" +
                    "totalGap=" + totalGap +
                    ", totalDur=" + totalDuration +
                    ", maxProgress=" + maxProgress +
                    ", page='" + page + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", start='" + startPosition + '\'' +
                    '}';
        }
    }
}
