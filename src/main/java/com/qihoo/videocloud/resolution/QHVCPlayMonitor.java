/*
 * Gathers playback statistics from the player to decide whether to switch to the next source in a
 * list. Callers push events into stat() using STAT_ codes, which update counters for low-cache
 * reports, buffering and seeks. needSwitchResolution then requires all of the following: a
 * non-empty next source, a position more than 10 s before the end, a network connection, at least
 * 3 low-cache marks with the cache under 10000, and more than 3000 ms since the last switch. A
 * switch result resets the counters and stamps the switch time. Only isSeek is volatile; the other
 * fields have no synchronization.
 */
package com.qihoo.videocloud.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.Arrays;

/**
 * 功能描述: 播放控制器. 根据状态设置一些行为，如自动切换...
 */

public class QHVCPlayMonitor {
    private static final String TAG = "QHVCPlayMonitor";
    // 视频时长
    private static final long VIDEO_DURATION = 0;
    // 未到视频结尾时是否缓存不够. 判断参考码率、影响用户体验
    private static final long DURATION_TO_END = 10 * 1000L;
    /**
     * Serves both as the level below which the cache counts as low and as the base of the growth
     * threshold.
     */
    private static final int CACHE_CHECK_THRESHOLD = 10 * 1000;
    // 缓存不够次数 小于此次数认为不够是因为没开始播放. 应该避免或处理.
    private static final int CACHE_NOT_FULL_COUNT_MAX = 3;

    // for setting
    // 状态
    // 当前缓存大小
    public static final int STAT_CACHE_SIZE = 0;
    // 播放位置
    public static final int STAT_PLAY_POSITION = 1;
    /**
     * For DATA_SOURCE, arg1 is the current index and obj a String[]. For BUFFERING, arg1 is 0 at
     * the start and 1 at the end. For PLAYABCK_RATE, obj is a Float.
     */
    public static final int STAT_DATA_SOURCE = 2;
    public static final int STAT_PLAYER_SWITCH_RESULT = 3;
    public static final int STAT_PLAYER_BUFFERING = 4;
    public static final int STAT_SET_RESOLUTION_ADAPT = 5;
    public static final int STAT_SEEK = 6;
    public static final int STAT_PLAYABCK_RATE = 7;

    // 切换的也依据的最小缓存值 todo
    private final int maxCacheSize = 30 * 1000;
    private final int maxCheckCacheSize = CACHE_CHECK_THRESHOLD;
    // 缓存没有满的次数
    private int cacheNotFullCount = 0;
    // 缓冲次数 目前做后置优化. 第一次缓冲和加载数据有关 不处理; 第二次缓冲对播放卡顿有影响.
    private int bufferingCount = 0;
    /**
     * isFirstBuffering is never set back to true, not even by resetStat, so the first-buffering
     * time is measured once per instance.
     */
    private boolean isFirstBuffering = true;
    private long firstBufferingStartTick = 0;
    private long firstBufferingUseTime = 0;
    // seek之后的缓冲 不统计？ 太短了不统计；太长统计
    private volatile boolean isSeek = false;
    // 最近一次切换结束的时间点
    private long mLastSwitchTick = 0;
    /**
     * 播放的速率，默认为1，大于1为倍速播放
     */
    private float mPlayBackRate = 1.0f;
    //缓存大小
    private int lastCacheSize;
    /**
     * Growth between the previous and latest STAT_CACHE_SIZE reports is compared with the
     * rate-scaled threshold.
     */
    private int currentCacheSize;
    //视频时长
    private int duration;
    //播放位置
    private int playPos;
    // 播放源
    String[] src;
    /**
     * The entry after srcIdx in src is the switch target.
     */
    int srcIdx;


    public QHVCPlayMonitor() {
    }

    public void stat(int what, int arg1, int arg2, Object obj) {
        PlayerLogger.v(TAG, "stat. what: " + what + " arg1: " + arg1 + " arg2: " + arg2 + " obj: " + (obj == null ? "" : obj));
        switch (what) {
            case STAT_CACHE_SIZE:
                lastCacheSize = currentCacheSize;
                currentCacheSize = arg1;
                if (currentCacheSize < maxCheckCacheSize) {
                    // With rate 1, going from 4000 to 9000 grows by 5000, which is under 10000, so
                    // the count rises. Any report of 10000 or more resets the count to 0.
                    if (currentCacheSize < lastCacheSize || currentCacheSize - lastCacheSize < getCheckCacheThresholdValue()) {
                        cacheNotFullCount ++;
                    }
                    PlayerLogger.d(TAG, "max_cache: " + maxCacheSize + " last_cache:" + lastCacheSize + " current_cache: " + currentCacheSize + " count: " + cacheNotFullCount);
                } else {
                    cacheNotFullCount = 0;
                }
                break;
            case STAT_PLAY_POSITION:
                duration = arg1;
                playPos = arg2;
                break;
            case STAT_DATA_SOURCE:
                if (obj != null && obj instanceof String[]) {
                    src = (String[]) obj;
                    srcIdx = arg1;
                }
                break;
            case STAT_PLAYER_SWITCH_RESULT:
                // Clears the counters and stamps the time, so needSwitchResolution waits 3000 ms
                // before allowing another switch.
                resetStat();
                mLastSwitchTick = System.currentTimeMillis();
                break;
            case STAT_SET_RESOLUTION_ADAPT:
                // 手动切换置0
                mLastSwitchTick = 0;
                break;
            case STAT_SEEK:
                // A seek clears the low-cache count and marks the next buffering start to be
                // skipped.
                cacheNotFullCount = 0;
                isSeek = true;
                break;
            case STAT_PLAYER_BUFFERING:
                if (arg1 == 0) {
                    // 缓冲开始刚出现的时候统计
                    if (isFirstBuffering) {
                        firstBufferingStartTick = System.currentTimeMillis();
                        PlayerLogger.d(TAG, "first buffering tick: " + firstBufferingStartTick);
                    }
                    // The start tick above is still recorded for a first buffering that a seek
                    // filters out.
                    if (isSeek) {
                        isSeek = false;
                        PlayerLogger.d(TAG, "seek effect. filter this buffering.");
                        return;
                    }
                    bufferingCount ++;
                    if (bufferingCount > 1) {
                        if (bufferingCount == 2) {
                            // At the second buffering, the count is forced to its maximum only if
                            // the first buffering took over 100 ms; from the third buffering on it
                            // is always forced.
                            if (firstBufferingUseTime > 100) {
                                // 首次缓冲时间长于100ms. 满足条件切换
                                cacheNotFullCount = CACHE_NOT_FULL_COUNT_MAX;
                            }
                            PlayerLogger.d(TAG, "set cache count max. because first buffering use time: " + firstBufferingUseTime);

                        } else {
                            // 缓冲两次以上 满足条件切换
                            cacheNotFullCount = CACHE_NOT_FULL_COUNT_MAX;
                            PlayerLogger.d(TAG, "set cache count max. because buffering count: " + bufferingCount);
                        }
                    }
                } else if (arg1 == 1 && isFirstBuffering) {
                    firstBufferingUseTime = System.currentTimeMillis() - firstBufferingStartTick;
                    isFirstBuffering = false;
                    PlayerLogger.d(TAG, "first buffering use: " + firstBufferingUseTime);
                }
                break;
            case STAT_PLAYABCK_RATE:
                // A non-Float value leaves the previous rate in place.
                if (obj instanceof Float) {
                    mPlayBackRate = (float) obj;
                } else {
                    PlayerLogger.e(TAG, "STAT_SWITCH_MULTIPLE_FACTOR param error. " + obj);
                }
                break;
        }
    }

    /**
     * 是否需要切换
     * @return 是否需要切换
     */
    public boolean needSwitchResolution(Context context, boolean playbackOnly) {
        PlayerLogger.v(TAG, "check need switch resolution!");
        // When not checking playback, the answer depends only on connectivity.
        if (!playbackOnly) {
            // 不判断播放是因为有时播放结束才判断
            return (context != null && NetUtil.isConnected(context));
        }
        if (isSourceValid()) {
            if (isPlayPosValid()) {
                // 网络不可用
                if (context != null && NetUtil.isConnected(context)) {
                    //缓存多次不足且小于10s
                    if (isCacheDecrease()) {
                        // After a manual switch sets mLastSwitchTick to 0, the gap equals the
                        // current time, so this check passes.
                        long between = System.currentTimeMillis() - mLastSwitchTick;
                        if (between > 3000L) {
                            return true;
                        } else {
                            PlayerLogger.d(TAG, "between last switch: " + between);
                        }
                    }
                } else {
                    PlayerLogger.d(TAG, "network not connected!");
                }
            } else {
                PlayerLogger.d(TAG, "duration: " + duration + " position: " + playPos);
            }
        } else {
            PlayerLogger.d(TAG, "source invalid. index: " + srcIdx + " sources: " + Arrays.toString(src));
        }
        return false;
    }

    /**
     * Leaves the first-buffering timing, isSeek, the rate, the sources and mLastSwitchTick
     * untouched.
     */
    public void resetStat() {
        PlayerLogger.d(TAG, "reset stat.");
        lastCacheSize = 0;
        currentCacheSize = 0;
        cacheNotFullCount = 0;
        bufferingCount = 0;
        duration = 0;
        playPos = 0;
    }

    private boolean isSourceValid() {
        int nextIdx = srcIdx + 1;
        // With three sources and srcIdx 2, nextIdx is 3, out of range, so the result is false.
        return src != null && nextIdx >= 0 && nextIdx < src.length && !TextUtils.isEmpty(src[nextIdx]);
    }

    private boolean isPlayPosValid() {
        // With duration 60000, position 45000 passes (55000 < 60000) while 52000 fails.
        return playPos != 0 && duration != 0 && duration > VIDEO_DURATION && playPos + DURATION_TO_END < duration ;
    }

    private boolean isCacheDecrease() {
        return cacheNotFullCount >= CACHE_NOT_FULL_COUNT_MAX && currentCacheSize < maxCheckCacheSize;
    }

    private int getCheckCacheThresholdValue() {
        // Rates below 1 count as 1 and the result is capped at 25000: rate 2 gives 20000, rate 3
        // gives 25000 and rate 0.5 gives 10000.
        float factor = mPlayBackRate <1?1:mPlayBackRate;
        int threshold = (int) (CACHE_CHECK_THRESHOLD * factor);
        if (threshold > 25*1000) {
            threshold = 25*1000;
        }
        return threshold;
    }

}
