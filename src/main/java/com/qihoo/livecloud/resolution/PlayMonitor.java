/*
 * Gathers playback statistics reported through stat and decides whether adaptive playback should
 * switch to the next source. stat keeps the source list and index, a counter of slow or shrinking
 * cache reports, the play position, buffering counts and the markers for seeks and switches. When
 * play state is checked, needSwitchResolution requires a non-empty next source, a position more
 * than 10000 before the end, a connected network, a counter at its maximum with the cache still
 * low, and more than 5 s since the last switch. A reported switch result clears most of these
 * statistics and stamps the switch time.
 */
package com.qihoo.livecloud.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.Arrays;

public class PlayMonitor {
    private static final String TAG = "LiveCloudPlayer-playMonitor";

    /**
     * Type codes for stat's first argument; what p1, p2 and obj mean depends on the branch for
     * each code.
     */
    public static final int STAT_CACHE_SIZE = 0;
    public static final int STAT_PLAY_POSITION = 1;
    public static final int STAT_DATA_SOURCE = 2;
    public static final int STAT_PLAYER_SWITCH_RESULT = 3;
    public static final int STAT_PLAYER_BUFFERING = 4;
    public static final int STAT_SET_RESOLUTION_ADAPT = 5;
    public static final int STAT_SEEK = 6;

    private static final long VIDEO_DURATION = 0;

    /**
     * Compared in isPlayPosValid with values reported through STAT_PLAY_POSITION, so it is in the
     * same units as that position.
     */
    private static final long DURATION_TO_END = 10 * 1000;
    private final int maxCacheSize = 30 * 1000;
    /**
     * A reported cache below this value counts as low; at or above it, the counter is reset.
     */
    private final int maxCheckCacheSize = 10 * 1000;
    /**
     * Once cacheNotFullCount reaches this value, isCacheDecrease can report a shrinking cache.
     */
    private static final int CACHE_NOT_FULL_COUNT_MAX = 3;
    private int currentCacheSize;
    private int lastCacheSize;
    private int cacheNotFullCount = 0;
    private int duration;
    private int playPos;
    String[] src;
    int srcIdx;

    private int bufferingCount = 0;
    private boolean isFirstBuffering = true;
    private long firstBufferingStartTick = 0;
    private long firstBufferingUseTime = 0;
    private volatile boolean isSeek = false;
    private long mLastSwitchTick = 0;

    public void stat(int type, int p1, int p2, Object obj) {
        PlayerLogger.v(TAG, "stat. what: " + type + " arg1: " + p1 + " arg2: " + p2 + " obj: " + (obj == null ? "" : obj));
        switch (type) {
            case STAT_DATA_SOURCE:
                // Only a String[] obj replaces the list and index; anything else leaves the
                // previous source state in place.
                if (obj != null
                        && obj instanceof String[]) {
                    src = (String[]) obj;
                    srcIdx = p1;
                }
                break;
            case STAT_CACHE_SIZE:
                // Example with a current cache below 10000: 5000 then 5500 raises the counter,
                // since the gain of 500 is under 1000; 5000 then 4000 raises it as a drop; 5000
                // then 7000 neither raises nor resets it; 12000 resets it to 0.
                lastCacheSize = currentCacheSize;
                currentCacheSize = p1;
                if (currentCacheSize < maxCheckCacheSize) {
                    if (currentCacheSize < lastCacheSize
                            || currentCacheSize - lastCacheSize < 1000) {
                        ++cacheNotFullCount;
                    }
                    PlayerLogger.d(TAG, "max_cache: " + maxCacheSize + " last_cache:" + lastCacheSize + " current_cache: " + currentCacheSize + " count: " + cacheNotFullCount);
                } else {
                    // 缓存充足，直接重置
                    cacheNotFullCount = 0;
                }
                break;
            case STAT_PLAY_POSITION:
                duration = p1;
                playPos = p2;
                break;
            case STAT_SET_RESOLUTION_ADAPT:
                // 本次为用户选择/默认的清晰度，清零切换时间
                mLastSwitchTick = 0;
                break;
            case STAT_PLAYER_SWITCH_RESULT:
                // 切换结束，重置统计并记录切换时间
                resetStat();
                mLastSwitchTick = System.currentTimeMillis();
                break;
            case STAT_PLAYER_BUFFERING:
                // p1: 0 = buffering 开始, 1 = buffering 结束
                if (p1 == 0) {
                    // 首次 buffering
                    if (isFirstBuffering) {
                        // The start time is taken before the seek filter, so a first buffering
                        // caused by a seek is still timed.
                        firstBufferingStartTick = System.currentTimeMillis();
                        PlayerLogger.d(TAG, "first buffering tick: " + firstBufferingStartTick);
                    }

                    // 对于用户手动seek的effect，不考虑
                    if (isSeek) {
                        // Only the one buffering start that follows a seek is skipped; the flag is
                        // cleared here so later ones count again.
                        isSeek = false;
                        PlayerLogger.d(TAG, "seek effect. filter this buffering.");
                        return;
                    }

                    // The first buffering changes nothing; the second sets the counter to its
                    // maximum only if the first took over 100; the third and later always set it.
                    ++bufferingCount;
                    // 播放中buffering多次
                    if (bufferingCount > 1) {
                        // 第二次buffering，如果首次buffering用时超过100ms，直接置为最大计数
                        if (bufferingCount == 2) {
                            if (firstBufferingUseTime > 100) {
                                cacheNotFullCount = CACHE_NOT_FULL_COUNT_MAX;
                            }
                            PlayerLogger.d(TAG, "set cache count max. because first buffering use time: " + firstBufferingUseTime);
                        } else {
                            // 第三次及以上buffering，直接置为最大计数
                            cacheNotFullCount = CACHE_NOT_FULL_COUNT_MAX;
                            PlayerLogger.d(TAG, "set cache count max. because buffering count: " + bufferingCount);
                        }
                    }

                } else if (p1 == 1) {
                    // 统计首次buffering用时
                    if (isFirstBuffering) {
                        // isFirstBuffering is never set back to true, not even by resetStat, so
                        // this is measured once per instance.
                        firstBufferingUseTime = System.currentTimeMillis() - firstBufferingStartTick;
                        isFirstBuffering = false;
                        PlayerLogger.d(TAG, "first buffering use: " + firstBufferingUseTime);
                    }
                }
                break;
            case STAT_SEEK:
                // 手动seek 重置
                cacheNotFullCount = 0;
                isSeek = true;
                break;
            default:
                break;
        }

    }

    /**
     * if user manual select resolution, just set param {@code checkPlayState} = false.
     *
     * @param checkPlayState if check play state for resolution.
     * @return true: input resolution fine. false: doesn't permit to adjust resolution
     * because check play info failed or current network disconnected.
     */
    public boolean needSwitchResolution(Context ctx, boolean checkPlayState) {
        PlayerLogger.v(TAG, "check need switch resolution!");

        // 不检查播放状态时，只检测网络连接状态
        if (!checkPlayState) {
            // When play state is not checked, only a non-null context and a connected network are
            // required.
            if (null != ctx && NetUtil.isConnected(ctx)) {
                return true;
            } else {
                return false;
            }
        }

        // 源有效，且存在下一个源；播放进度、总长有效；网络已连接；缓存数据减小
        if (isSourceValid()) {
            if (isPlayPosValid()) {
                if (null != ctx && NetUtil.isConnected(ctx)) {
                    if (isCacheDecrease()) {
                        // 距上次切换需超过5秒
                        long sinceSwitch = System.currentTimeMillis() - mLastSwitchTick;
                        // Example: a switch stamped at T and checked at T+4000 gives 4000, not
                        // above 5000, so no switch.
                        if (sinceSwitch > 5000) {
                            return true;
                        } else {
                            PlayerLogger.d(TAG, "between last switch: " + sinceSwitch);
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
     * Clears only the per-source counters and position, leaving the source list and switch time as
     * they are.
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
        // 存在下一个源，才进行切换。
        int nextIdx = srcIdx + 1;
        // Example: srcIdx 1 with three sources checks index 2 and may pass; srcIdx 2 gives index
        // 3, which is not below the length 3, so it fails.
        return src != null
                && nextIdx >= 0
                && nextIdx < src.length
                && !TextUtils.isEmpty(src[nextIdx]);
    }

    private boolean isPlayPosValid() {
        // 播放位置与总时长有效，且距结尾超过10秒
        return playPos != 0
                && duration != 0
                && duration > VIDEO_DURATION
                && playPos + DURATION_TO_END < duration;
    }

    private boolean isCacheDecrease() {
        // Both conditions are needed: a counter at its maximum with a cache of 10000 or more still
        // returns false.
        if (cacheNotFullCount >= CACHE_NOT_FULL_COUNT_MAX
                && currentCacheSize < maxCheckCacheSize) {
            return true;
        }

        return false;
    }
}
