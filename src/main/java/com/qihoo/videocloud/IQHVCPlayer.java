/*
 * Declares the contract for a live and playback video player. A caller sets a data source with a
 * play type, prepares it asynchronously, controls playback with start, pause, seekTo and stop, and
 * finally calls release. Results come back through listener interfaces registered by setters, and
 * each listener reports numbered codes from the constant groups declared here: errors, error
 * details, info events and info extras. Media details are read from a string-keyed map whose key
 * constants are also declared here. Typedef annotations kept only in source let lint check that
 * int arguments come from the right group.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface IQHVCPlayer {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAYTYPE_LIVE,
            PLAYTYPE_VOD})
    @interface PlayType {

    }

    /**
     * 直播类型
     */
    int PLAYTYPE_LIVE = 0;
    /**
     * 直播回放
     */
    int PLAYTYPE_VOD = 1;

    /**
     * Top-level failure categories 1001–1005, passed as the first argument of
     * OnErrorListener.onError; the finer cause arrives as a separate code from the ErrorExtra
     * group, so handlers branch on both.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ERROR_PREPARE_FAILED,
            ERROR_START_PLAY_FAILED,
            ERROR_FORMATNOTSUPPORT,
            ERROR_FILE_NOT_OPEN,
            ERROR_PLAYER_PLUGIN_LOAD_FAILED})
    @interface Error {

    }

    int ERROR_PREPARE_FAILED = 1001; //prepare时候调用失败，比如URL字段非法
    int ERROR_START_PLAY_FAILED = 1002; //开始播放，比如插件缺少或者kernel初始化失败之类的问题

    int ERROR_FORMATNOTSUPPORT = 1003; // 格式不支持
    int ERROR_FILE_NOT_OPEN = 1004; // 文件打开失败
    int ERROR_PLAYER_PLUGIN_LOAD_FAILED = 1005;

    /**
     * Detail codes for the second onError argument. They run contiguously from 10000 to 10012 with
     * every value used, so a new detail code takes 10013, and the range cannot be mistaken for the
     * 1001–1005 categories when both are logged together.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ERROR_EXTRA_UNKNOW,
            ERROR_EXTRA_EMPTY,
            ERROR_EXTRA_PREPARE_DISPATCH_FAILED,
            ERROR_EXTRA_PLAY_SET_SESSION_FAILED,
            ERROR_EXTRA_PLAY_OPEN_URL_FAILED,
            ERROR_EXTRA_PLAY_JPLAYER_OPEN_FAILED,
            ERROR_EXTRA_PLAY_SN_FAILED,
            ERROR_EXTRA_PLAY_SUBSCRIBE_FAILED,
            ERROR_EXTRA_PLAY_UNSUPPORT_HARDWARE_DECODE,
            ERROR_EXTRA_PLAY_CONNECT_FAILED,
            ERROR_EXTRA_RECORD_ERROR,
            ERROR_EXTRA_RECORD_FILE_ERROR,
            ERROR_EXTRA_FORMAT_NOT_SUPPORT})
    @interface ErrorExtra {

    }

    int ERROR_EXTRA_UNKNOW = 10000;// 未知
    int ERROR_EXTRA_EMPTY = 10001;// empty错误
    /**
     * 线路拨测错误
     */
    int ERROR_EXTRA_PREPARE_DISPATCH_FAILED = 10002;
    int ERROR_EXTRA_PLAY_SET_SESSION_FAILED = 10003;
    int ERROR_EXTRA_PLAY_OPEN_URL_FAILED = 10004;
    int ERROR_EXTRA_PLAY_JPLAYER_OPEN_FAILED = 10005;
    int ERROR_EXTRA_PLAY_SN_FAILED = 10006;
    int ERROR_EXTRA_PLAY_SUBSCRIBE_FAILED = 10007;
    /**
     * 服务器不支持h265硬解/或者plugin不存在
     */
    int ERROR_EXTRA_PLAY_UNSUPPORT_HARDWARE_DECODE = 10008;
    int ERROR_EXTRA_PLAY_CONNECT_FAILED = 10009; //播放失败

    /**
     * 开始录制相关的错误
     */
    int ERROR_EXTRA_RECORD_ERROR = 10010; //录制报错
    int ERROR_EXTRA_RECORD_FILE_ERROR = 10011; //无效的文件路径
    int ERROR_EXTRA_FORMAT_NOT_SUPPORT = 10012; //清晰度切换时，不支持的格式

    /**
     * Event codes for the what argument of onInfo, filling 2000–2016 with no gaps. Declaration
     * order differs from numeric order, because 2008–2013 are declared before 2007 and 2006, so
     * check the numbers rather than the position before adding a code; the next free value is
     * 2017.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({INFO_PLAYER_OPEN_SUCCESS,
            INFO_LIVE_PLAY_START,
            INFO_LIVE_PLAY_SPEED,
            INFO_LIVE_PLAY_FPS,
            INFO_SESSION_CLOSED,
            INFO_CONNECT_INBACKGOURND,
            INFO_PLAYER_CLOSE,
            INFO_SEEK_FAILED,
            INFO_DEVICE_RENDER_QUERY_SURFACE,
            INFO_DEVICE_RENDER_SURFACE_CHANGE,
            INFO_DEVICE_RENDER_FIRST_FRAME,
            INFO_DEVICE_RENDER_ERR,
            INFO_PLAY_H265,
            INFO_VIDEO_CACHE,
            INFO_RENDER_RESET_SURFACE,
            INFO_PLAYER_PLUGIN_START_DOWNLOAD,
            INFO_PLAYER_PLUGIN_DOWNLOAD_SUCCESS})
    @interface Info {

    }

    int INFO_PLAYER_OPEN_SUCCESS = 2000;

    int INFO_LIVE_PLAY_START = 2001;

    int INFO_LIVE_PLAY_SPEED = 2002;

    int INFO_LIVE_PLAY_FPS = 2003;

    int INFO_SESSION_CLOSED = 2004;
    int INFO_CONNECT_INBACKGOURND = 2005;

    int INFO_PLAYER_CLOSE = 2008;

    int INFO_SEEK_FAILED = 2009;
    int INFO_DEVICE_RENDER_QUERY_SURFACE = 2010;
    int INFO_DEVICE_RENDER_SURFACE_CHANGE = 2011;
    int INFO_DEVICE_RENDER_FIRST_FRAME = 2012;
    int INFO_DEVICE_RENDER_ERR = 2013;

    int INFO_PLAY_H265 = 2007;

    /**
     * 缓存
     * extra value
     * 0 开始缓存
     * 1 结束缓存
     */
    int INFO_VIDEO_CACHE = 2006;

    /**
     * surfaceHolder已经不合邻接的时候
     */
    int INFO_RENDER_RESET_SURFACE = 2014;

    int INFO_PLAYER_PLUGIN_START_DOWNLOAD = 2015;
    int INFO_PLAYER_PLUGIN_DOWNLOAD_SUCCESS = 2016;

    /**
     * Codes for the extra argument of onInfo, 20001–20005. INFO_VIDEO_CACHE documents its extra as
     * 0 or 1 instead, so a handler reads extra according to the event code rather than assuming it
     * always comes from this group.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({INFO_EXTRA_EMPTY,
            INFO_EXTRA_VIDEO_CACHE_SUCCESS,
            INFO_EXTRA_VIDEO_CACHE_FAILED,
            INFO_EXTRA_H265_START_PLAY,
            INFO_EXTRA_H265_PLAY_FAILED})
    @interface InfoExtra {

    }

    int INFO_EXTRA_EMPTY = 20001;//empty 参数

    int INFO_EXTRA_VIDEO_CACHE_SUCCESS = 20002;
    int INFO_EXTRA_VIDEO_CACHE_FAILED = 20003;
    int INFO_EXTRA_H265_START_PLAY = 20004; //H265尝试硬解
    int INFO_EXTRA_H265_PLAY_FAILED = 20005; //H265播放失败，自动切换回来


    /**
     * Keys of the Map returned by getMediaInformation. Each constant's suffix names the value type
     * given in its doc (_INT Integer, _LONG long, _STRING String), so a reader casts to match,
     * e.g. (Integer) map.get(KEY_MEDIA_INFO_BITRATE_INT). A wrong cast throws ClassCastException,
     * and an absent key yields null, which throws NullPointerException when unboxed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef
    @interface MediaInfoKey {
    }
    /**
     * 视频宽 value Integer
     */
    String KEY_MEDIA_INFO_VIDEO_WIDTH_INT = "video_width";
    /**
     * 视频高 value Integer
     */
    String KEY_MEDIA_INFO_VIDEO_HEIGHT_INT = "video_height";
    /**
     * 码率 value Integer
     */
    String KEY_MEDIA_INFO_BITRATE_INT = "bitrate";
    /**
     * 视频格式 value String
     */
    String KEY_MEDIA_INFO_VIDEO_FORMAT_STRING = "video_format";
    /**
     * 视频FPS value Integer
     */
    String KEY_MEDIA_INFO_VIDEO_FPS_INT = "video_fps";
    /**
     * 视频时长 value Integer
     */
    String KEY_MEDIA_INFO_VIDEO_DURATION_INT = "video_duration";

    /**
     * 真实url地址
     */
    String KEY_MEDIA_INFO_REAL_URL_STRING = "real_play_url";

    /**
     * CDN下载速度,单位KByte/s, long
     */
    String KEY_MEDIA_INFO_CDN_DOWNLOAD_SPEED_LONG = "cdn_download_speed";
    /**
     * P2P下载速度,单位KByte/s, long
     */
    String KEY_MEDIA_INFO_P2P_DOWNLOAD_SPEED_LONG = "p2p_download_speed";

    /**
     * audioChannel   音频通道, 1或or 2
     */
    String KEY_MEDIA_INFO_AUDIO_CHANNEL_INT = "audio_channel";
    /**
     * audioSampleRate 音频采样率， 单位Hz
     */
    String KEY_MEDIA_INFO_AUDIO_SAMPLE_RATE_INT = "audio_sample_rate";
    /**
     * audioFormat 音频格式
     */
    String KEY_MEDIA_INFO_AUDIO_FORMAT_STRING = "audio_format";

    /**
     * 错误时的回调
     * error: 错误类型
     * errorExtra: 错误码
     * errorExtra2: 网络错误码
     */
    interface OnErrorListener {
        /**
         * Only error and errorExtra carry typedefs; errorExtra2 is a raw int with no declared
         * range.
         */
        boolean onError(@Error int error, @ErrorExtra int errorExtra, int errorExtra2);
    }

    /**
     * 播放完成时的回调
     * playerId: 播放器id
     */
    interface OnCompletionListener {
        void onCompletion(int playerId);
    }

    /**
     * 播放信息回调
     * what: 信息类型
     * extra: 信息附加码
     * extra2: 附加值
     */
    interface OnInfoListener {
        /**
         * Lint checks what against the Info group and extra against the InfoExtra group, but only
         * at compile time; extra2 is an unannotated int.
         */
        void onInfo(@Info int what, @InfoExtra int extra, int extra2);
    }

    /**
     * 资源prepare时候回调
     */
    interface OnPreparedListener {
        /**
         * Unlike most callbacks here, it receives no playerId, so a listener shared by several
         * players cannot tell which one became ready. Register it before prepareAsync so that the
         * asynchronous result has a receiver.
         */
        void onPrepared();
    }

    /**
     * Buffering callback in three parts, each carrying the player id. The separate percent-only
     * OnBufferingUpdateListener has its own setter, and both can be registered at once.
     */
    interface OnBufferingEventListener {
        void onBufferingProgress(int playerId, int percent);

        void onBufferingStart(int playerId);

        void onBufferingStop(int playerId);
    }
    interface OnVideoSizeChangedListener {
        /**
         * @param playerId  播放器id
         */
        void onVideoSizeChanged(int playerId,  int width, int height);
    }

        /**
         * position and total are both in milliseconds, so the played fraction is position /
         * (float) total. For example, 15000 of 60000 gives 0.25, while int division gives 0. Guard
         * against a total of 0 before dividing.
         */
        interface onProgressChangeListener {
        /**
         *
         * @param position int 播放时长，单位ms
         * @param total int 视频长度，单位ms
         * @param type int 拖动类型
         *          1 拖动开始,
         *     2 拖动结束.
         *     3 点击拖动.
         */
        void onProgressChange(int position,int total, int type);
    }


    /**
     * Gives the player an Android SurfaceTexture to render into, together with the public_mimi_id
     * string; setDisplay offers a second way to supply output, through an ILiveCloudDisplay.
     */
    void setSurface(String public_mimi_id, SurfaceTexture surface);

    // 获取当前播放的内容，对直播内容返回1，对于回放内容获取当前播放到的事件
    int getCurrentPosition();

    /**
     *  设置回放内容播放到的时间, 
     *  直播回放, seek到最近的关键帧, 否则seek到指定位置
     * @param msec  准备播放到的时间
     * @throws IllegalStateException if it is called in an invalid state
     */
    void seekTo(int msec) throws IllegalStateException;

    // 获取内容时长，对于直播内容返回1，对于直播回放返回整个录像的时常
    int getDuration();

    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * This value matches the playerId argument of the completion, buffering, seek and size
     * callbacks, which lets one listener object serve several players and route each call.
     */
    int getPlayerId();

    /**
     * 直播以json串方式返回各个item
     * @return  媒体信息
     */
    Map<String, Object> getMediaInformation();

    /**
     * pause播放，如果已经处于播放状态的话。
     * @throws IllegalStateException if it is called in an invalid state
     */
    void pause() throws IllegalStateException;

    /**
     * The declarations imply this order: setDataSource, then prepareAsync, whose result arrives
     * through OnPreparedListener or, on failure, OnErrorListener. start comes after onPrepared,
     * and the declared IllegalStateException covers calls made in the wrong state; release ends
     * the object's use.
     */
    void start() throws IllegalStateException;


    /**
     * No-argument stop; IQHVCPlayerAdvanced adds an overload, stop(int), which passes a StopReason
     * code.
     */
    void stop() throws IllegalStateException;

    /**
     * 是否暂停
     * @return
     */
    boolean isPaused();

    /**
     * 是否在播放
     * @return
     */
    boolean isPlaying();

    /**
     * 是否静音
     * @return
     */
    boolean isMute();
    /**
     * 设置是否静音, 推流端或者播放器都可以设置
     * @throws IllegalStateException if it is called in an invalid state
     */
    void setMute(boolean mute) throws IllegalStateException;

    /**
     * 获取音量大小
     * @return  音量大小，返回值为1 表示大于0
     * @throws IllegalStateException if it is called in an invalid state
     */
    float getVolume() throws IllegalStateException;
    /**
     * 设置音量大小
     * @param volume 音量大小，目前返回值为1.0f 表示大于0
     * @throws IllegalStateException if it is called in an invalid state
     */
    void setVolume(float volume) throws IllegalStateException;

    /**
     * 异步准备播放
     */
    void prepareAsync()throws IllegalStateException;


    /**
     * 释放对象资源
     */
    void release();

    void setDisplay(ILiveCloudDisplay display);

    /**
     * 0 等比例 (默认）
     * 1 全部填充
     * 2 四周黑边
     */
    int getRenderMode();

    /**
     * 视图的viewPort
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    int setSurfaceViewport(int x, int y, int width, int height);

    /**
     * 异步prepare回调
     * @param listener OnPreparedListener
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * 如果prepare 失败，会回调
     * @param listener
     */
    void setOnErrorListener(OnErrorListener listener);

    /**
     * seek完成回调
     * @param listener
     */
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * 视频结束
     * @param listener
     */
    void setOnCompletionListener(OnCompletionListener listener);

    /**
     *  视频宽高回调
     * @param listener
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     *  视频器信息
     * @param listener
     */
    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingEventListener(OnBufferingEventListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * Registered through setOnSeekCompleteListener, which is declared earlier; Java lets a member
     * name a nested type declared later. Its playerId identifies the player whose seekTo has
     * finished.
     */
    interface OnSeekCompleteListener {
        void onSeekComplete(int playerId);
    }
    /**
     * 设置data datasource，url是必须的，datSource是当存在密钥等配置时使用
     * @param url url
     * @param type: 直播：IQHVCPlayer.PLAYTYPE_LIVE; 直播回放 IQHVCPlayer.PLAYTYPE_VOD;
     * @param dataSource target object
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    void setDataSource(@PlayType int type, @NonNull String url, @NonNull String dataSource)
            throws IOException, IllegalArgumentException, IllegalStateException;


    /**
     * 设置data datasource
     * @param url url
     * @param type: 直播：IQHVCPlayer.PLAYTYPE_LIVE; 直播回放 IQHVCPlayer.PLAYTYPE_VOD;
     * @param dataSource target object
     * @param options 设置属性
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    void setDataSource(@PlayType int type, @NonNull String url, @NonNull String dataSource, @Nullable Map<String, Object> options)
            throws IOException, IllegalArgumentException, IllegalStateException;

    interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream received through
         * progressive HTTP download. The received buffering percentage
         * indicates how much of the content has been buffered or played. For
         * example a buffering update of 80 percent when half the content has
         * already been played indicates that the next 30 percent of the
         * content to play has been buffered.
         *
         * @param playerId player id
         * @param percent the percentage (0-100) of the content that has been buffered or played thus far
         */
        void onBufferingUpdate(int playerId, int percent);
    }




    void setOnProgressChangeListener(onProgressChangeListener listener);

}
