/*
 * Extends the basic player contract with multi-stream data sources for resolution switching,
 * string-keyed playback options, filters, recording, snapshots, audio PCM and volume callbacks,
 * playback rate, network statistics, key-frame seeks and stop reasons. It keeps the parent's
 * lifecycle and listener model and adds its own constant groups, each behind a source-only typedef
 * that lint checks and the runtime ignores. In the array form of setDataSource, urlArray and
 * dataSourceArray are paired by index and defaultIndex picks the starting pair: with two entries
 * and defaultIndex 1, playback starts from urlArray[1] with dataSourceArray[1].
 */
package com.qihoo.videocloud;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Map;

public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    /**
     * Reason codes 0–4 for stop(int); as source-only typedefs they do not prevent other ints from
     * reaching an implementation at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({USER_CLOSE, PLAY_OVER, PLAY_ERROR, PLAY_INCOMING_CALL, PLAY_OTHER})
    @interface StopReason {
    }

    int USER_CLOSE = 0;
    /**
     * 播放正常结束
     */
    int PLAY_OVER = 1;
    /**
     * 播放错误
     */
    int PLAY_ERROR = 2;
    /**
     * 播放被打断
     */
    int PLAY_INCOMING_CALL = 3;
    /**
     * 退后台
     */
    int PLAY_OTHER = 4;

    /**
     * Play modes use 0 and 1, while the decode modes declared just below use 10 and 11, so no
     * value belongs to both sets; the DecodeMode typedef that groups the decode modes is declared
     * further down.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAYMODE_FLUENCY, PLAYMODE_LOWLATENCY})
    @interface PlayMode {
    }

    //流畅模式
    int PLAYMODE_FLUENCY = 0;

    //低延时模式
    int PLAYMODE_LOWLATENCY = 1;

    //软解码模式
    int LIVECLOUD_SOFT_DECODE_MODE = 10;

    //智能硬解码模式
    int LIVECLOUD_SMART_DECODE_MODE = 11;

    /**
     * Keys for string-keyed option maps such as otherOptions in setDataSource. For
     * KEY_OPTION_POSITION in preview mode, meaning KEY_OPTION_PREVIEW_DURATION is set, a value
     * below 1 is read as a fraction and a value above 1 as seconds: 0.25 means the quarter point
     * of the preview, and 30 means 30 seconds in. KEY_OPTION_POSITION_ACCURATE decides whether
     * that position is exact or aligned to a key frame.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef
    @interface OptionKey {

    }

    /**
     * 播放模式
     */
    String KEY_OPTION_PLAY_MODE = "playMode";
    /**
     * 不同的流的type
     */
    String KEY_OPTION_STREAM_TYPE = "streamType";
    /**
     * 开启静音
     */
    String KEY_OPTION_MUTE = "mute";

    /**
     * 渲染模式
     */
    String KEY_OPTION_RENDER_MODE = "renderMode";

    /**
     * 设置调度url
     */
    String KEY_OPTION_SCHEDULE_URL = "scheduleUrl";

    /**
     * 解码模式, 软解和硬解
     */
    String KEY_OPTION_DECODE_MODE = "decodeMode";
    /**
     * 是否精准seek，支持直播回放和预览,
     * 对于一般视频, 需要向flv转码, 对h264的seek不使用关键帧方式
     *{@link #KEY_OPTION_PREVIEW_DURATION}
     */
    String KEY_OPTION_POSITION_ACCURATE = "positionAccurate";

    /**
     * 直播回放设置播放获取的位置
     * 如果是预览模式, 则当浮点数小于1时候为百分比（配合previewDuration）;如果大于1为秒级别 {@link #KEY_OPTION_PREVIEW_DURATION}
     * 为了兼容, 直播回放的start保留秒
     * 结合KEY_OPTION_POSITION_ACCURATE是否精准, 如果不精准, 则直播回放按关键帧
     *
     * {@link #KEY_OPTION_POSITION_ACCURATE}
     * {@link #KEY_OPTION_PREVIEW_DURATION}
     */
    String KEY_OPTION_POSITION = "position";


    /**
     *  直播预览的时长, 如果设置, 则表示预览各考
     *  {@link #KEY_OPTION_POSITION} 参数
     */
    String KEY_OPTION_PREVIEW_DURATION = "previewDuration";

    /**
     * 强制使用P2P
     */
    String KEY_OPTION_FORCE_P2P = "force_p2p";

    /**
     * Adds no methods, so an implementation supplies only the inherited
     * SurfaceTextureRenderListener callbacks, and setSurfaceRenderListener accepts it through this
     * narrower type.
     */
    interface SurfaceRenderListener extends SurfaceTextureEGLSurface.SurfaceTextureRenderListener {
        // 当前方法只用作回调
    }

    /**
     * 可用来清除surface中的内容
     * 向surface中画出图片
     */
    void setSurfaceRenderListener(SurfaceRenderListener listener);

    /**
     * switchResolutionStop
     * 预设多个流进行拨测
     *
     * @param dataSourceArray 多个datasource
     * @param urlArray        dataSourceArray对应的urlArray
     * @param defaultIndex    默认选择第defaultIndex个
     * @param tag             在stop，switchResolution有一致，在多切换时用于唯一标记一个切换
     * @param type            播放类型
     */
    void setDataSource(@PlayType int type, @NonNull String[] urlArray, @NonNull String[] dataSourceArray, int defaultIndex, @NonNull String tag, @NonNull String refererToken, @Nullable Map<String, Object> otherOptions) throws IOException, IllegalArgumentException, IllegalStateException;


    /**
     * 设置data datasource
     *
     * @param url        url
     * @param type       直播：IQHVCPlayer.PLAYTYPE_LIVE; 直播回放 IQHVCPlayer.PLAYTYPE_VOD;
     * @param dataSource target object
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    void setDataSource(@PlayType int type, @NonNull String url, @NonNull String dataSource, @NonNull String refererToken, @Nullable Map<String, Object> otherOptions)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * 调节滤镜
     *
     * @param brightness 亮度调节 范围是[-1 1], 1最亮
     * @param contrast   调节对比度, 范围[-1 1], 1对比度最强
     * @param saturation 调节饱和度 ，范围[-1 1], 1饱和度最强
     */
    void setFilterValues(float brightness, float contrast, float saturation);

    /**
     * 设置是否禁用render
     *
     * @param enable true 禁用render
     * @throws IllegalStateException
     */
    void disableRender(boolean enable) throws IllegalStateException;

    /**
     * 启动录像， 在直播回放和直播过程中起效
     *
     * @param filePath         文件路径
     * @param recorderFormat   视频格式, 目前支持mp4(h264 + acc)   mov, gif(10s, fps=6, 480*...)
     * @param recorderConfig   视频的参数配置, 目前支持码率设置
     * @param recordListener   录制成功回调
     * @return 0 成功执行
     */
    int startRecorder(String filePath, @RecorderFormat String recorderFormat, RecordConfig recorderConfig, OnRecordListener recordListener);

    /**
     * Render modes 0–2, the same numeric range that the parent's getRenderMode doc lists.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RENDER_MODE_IN, RENDER_MODE_OUT, RENDER_MODE_FULL})
    @interface RenderMode {
    }

    int RENDER_MODE_IN = 0;
    int RENDER_MODE_OUT = 1;
    int RENDER_MODE_FULL = 2;

    /**
     * Groups LIVECLOUD_SOFT_DECODE_MODE (10) and LIVECLOUD_SMART_DECODE_MODE (11). getDecoderMode
     * returns a plain int without this annotation, so callers compare the result to these
     * constants themselves.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LIVECLOUD_SOFT_DECODE_MODE, LIVECLOUD_SMART_DECODE_MODE})
    @interface DecodeMode {
    }

    /**
     * 停止录制
     *
     * @return 0成功
     */
    int stopRecorder();

    /**
     * 截图保存到指定文件
     *
     * @return 是否成功
     */
    boolean snapshot(String jpg);

    /**
     * PCM 16bit for 1bit(byte)
     */
    interface OnAudioPCMListener {
        /**
         * @param byteBuffer 音频数据
         */
        void onAudioPCM(int bufferLen, int channel, ByteBuffer byteBuffer, long pts, int channelConfig, int channelFormat, int tag);
    }

    /**
     * Called at the interval passed as time to setOnAudioVolumeListener, where volume reporting is
     * supported; the left and right channels arrive as separate ints.
     */
    interface OnAudioVolumeListener {
        /**
         * 音量回调
         *
         * @param volumeLeft  左通道
         * @param volumeRight 右通道
         */
        void onAudioVolume(int volumeLeft, int volumeRight);
    }

    /**
     * 设置音量回调，如果支持的话，回调次数按照间隔回调
     *
     * @param time 回调间隔
     */
    void setOnAudioVolumeListener(OnAudioVolumeListener audioVolumeListener, long time) throws IllegalArgumentException;

    /**
     * @param onAudioPCMListener pcm音频数据返回, 如果没有, 说明没有音频或者无拉取到音频
     */
    void setOnAudioPCMListener(OnAudioPCMListener onAudioPCMListener);

    /**
     * @param rate 播放速率
     */
    void setPlayBackRate(float rate) throws IllegalStateException;

    /**
     * 切换清晰度
     *
     * @param listener
     */
    void switchResolution(int resolution, QHVCSwitchResolutionListener listener);

    /**
     * 清晰度切换回调
     */
    interface QHVCSwitchResolutionListener {
        void onPrepare();

        void onStart();

        void onSuccess(int resolution, String url);

        void onError(int i, String msg);
    }

    /**
     * @param enable 是否启用
     * @return bool 0 失败 1成功
     */
    int setResolutionAdapt(boolean enable, QHVCSwitchResolutionListener listener);

    /**
     * Both codes are negative, which keeps them apart from the 0 and 1 that setResolutionAdapt
     * documents as its results.
     */
    interface QHVCSwitchResolutionError {
        int NOT_SUPPORT_STATUS = -1;
        int FAILED = -2;

    }

    /**
     * 结束清晰度切换
     *
     * @param resolutionUrl
     * @return
     */
    int switchResolutionStop(String resolutionUrl);

    @Retention(RetentionPolicy.SOURCE)
    @StringDef
    @interface RecorderFormat {
    }

    /**
     * Values for the recorderFormat argument of startRecorder, one per format listed in its doc.
     * These are String constants, so compare them with equals; "MP4".equals(RECORDER_FORMAT_MP4)
     * is false.
     */
    String RECORDER_FORMAT_MP4 = "mp4";
    String RECORDER_FORMAT_MOV = "mov";
    String RECORDER_FORMAT_GIF = "gif";

    /**
     * Only success has a callback here; the parent's ErrorExtra group holds the record-related
     * codes ERROR_EXTRA_RECORD_ERROR (10010) and ERROR_EXTRA_RECORD_FILE_ERROR (10011).
     */
    interface OnRecordListener {
        /**
         * 录制成功回调
         */
        void onRecordSuccess();
    }


    /**
     * 是否使用系统MediaPlayer
     */
    boolean isSystemMediaPlayer();

    int getPropertyRotate();

    int getDecoderMode();

    void enableP2P(boolean force);

    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener onPlayerNetStatsListener);

    /**
     * 获取视频网络信息
     */
    interface OnPlayerNetStatsListener {
        /**
         * Ten positional numeric arguments, most of them long. Keep the exact order when
         * implementing or calling, because swapping two long parameters still compiles.
         */
        void onPlayerNetStats(int p2pcurr, long bytes, long p2pUp, long p2pDown, long offset, long duration, long cdnDataLen, long cdnDataSpeed, long time, long extraStat);
    }

    interface OnUserDefinedDataListener {
        /**
         * 获取自定义用户信息
         *
         * @param what
         * @param data
         */
        void onUserDefinedData(int what, byte[] data);
    }

    /**
     * 设置回放内容播放到的时间,
     * 直播回放, seek到最近的关键帧, 否则seek到指定位置
     *
     * @param msec  准备播放到的时间
     * @param isKey 是不是关键帧
     * @throws IllegalStateException if it is called in an invalid state
     */
    void seekTo(int msec, boolean isKey) throws IllegalStateException;

    /**
     * 停止播放
     *
     * @param reason 停止原因
     * @throws IllegalStateException if it is called in an invalid state
     */
    void stop(@StopReason int reason) throws IllegalStateException;

    int addToGroup(int id);
}
