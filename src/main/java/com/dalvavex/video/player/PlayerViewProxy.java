/*
 * Wraps a QHVC advanced player bound to a QHVCTextureView, plays a URL and forwards the player's
 * events to one PlayerCallback. start builds data-source options, which lazily creates the player
 * and wires it to the view; it then sets the source, and prepare registers one inner listener
 * object for every event before calling prepareAsync. onPrepared then starts playback by itself. A
 * mute requested while no usable player exists is parked in pendingOptions and merged into the
 * next start. stopPlay releases and nulls the player so the next start builds a fresh one, and a
 * screen wake lock is acquired in prepare and resume and released in pause and stopPlay.
 */
package com.dalvavex.video.player;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayerBuilder;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.HashMap;
import java.util.Map;

public class PlayerViewProxy{

	private static final String TAG = "PlayerViewProxy";

	private QHVCTextureView textureView;
	/**
	 * Null until the first start creates it, and null again after stopPlay. Most methods check it
	 * and return a default (0, -1, false or true) when it is null.
	 */
	private IQHVCPlayerAdvanced player;
	/**
	 * May be null; every forward to it checks for null first.
	 */
	private PlayerCallback listener;
	private Context context;
	/**
	 * A single instance serves as every listener registered in prepare, so it survives player
	 * recreation.
	 */
	private PlayerCallbacks playerCallbacks;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set by info event 2012 and cleared only when stopPlay releases the player.
	 */
	private boolean firstFrameRendered;
	
	/**
	 * When non-null, stopPlay reports its session id to Stats.userStop and then drops it.
	 */
	private LiveCloudConfig config;


	/**
	 * Holds settings that could not be applied to a player; in this class only the mute key is
	 * written. buildOptions copies them into the next data-source options and clears them, and
	 * stopPlay discards them.
	 */
	private Map<String, Object> pendingOptions = new HashMap<String, Object>();

	public void setListener(PlayerCallback listener) {
		this.listener = listener;
	}

	public PlayerViewProxy(Context context, QHVCTextureView surfaceView) {
		this.context = context;
		this.textureView = surfaceView;
		playerCallbacks = new PlayerCallbacks();
	}

	/**
	 * With no player this reports true, both before start and after stopPlay.
	 */
	public boolean isSystemPlayer() {
		if(player != null)
			return player.isSystemMediaPlayer();
		return true;
	}

	public void start(String pullUrl, int currentPosition) {
		Logger2.debug(TAG, "start, url = " + pullUrl + ", currentPosition = "
				+ currentPosition);
		// A null or empty URL is ignored silently, with no error callback and no player created.
		if (TextUtils.isEmpty(pullUrl))
			return;
		// Must run before setDataSource because it creates the player on first use. A second start
		// without stopPlay reuses the existing player.
		final Map<String, Object> options = buildOptions(currentPosition);
		try {
			// On failure the listener gets onError(-1, 0) and prepare is skipped. The player
			// created by buildOptions stays attached to the view.
			this.player.setDataSource(1, pullUrl, "YOUR_CHANNEL_ID", "", options);
		} catch (Exception e) {
			if (Logger2.isDebug())
				e.printStackTrace();
			if (listener != null) {
				listener.onError(-1, 0);
			}
			return;
		}
		prepare();
	}


	/**
	 * Builds the data source options, creating the player on first use.
	 * 
	 * @param currentPosition start position
	 * @return the options for the data source
	 */
	private Map<String, Object> buildOptions(int currentPosition) {
		final Map<String, Object> options = new HashMap<String, Object>();
		// Pending options are copied first so the fixed keys below win any clash. Clearing them
		// means a parked mute applies to this one start only.
		if (pendingOptions != null && pendingOptions.size() > 0) {
			options.putAll(pendingOptions);
			pendingOptions.clear();
		}

		options.put("decodeMode", 10);
		options.put("renderMode", 0);
		options.put("position", currentPosition);
		options.put("positionAccurate", true);
		// With P2P enabled, force_p2p is set to false and a newly created player gets
		// enableP2P(true). A player that already exists is not changed.
		final boolean p2pEnabled = P2pManager.isP2pEnabled();
		if (p2pEnabled)
			options.put("force_p2p", false);
		// Only the first call after construction or stopPlay creates the player and links it with
		// the texture view in both directions.
		if (player == null) {
			player = QHVCPlayerBuilder.getInstance()
					.getPlayer(this.context);
			if(p2pEnabled)
				player.enableP2P(true);
			this.textureView.onPlay();
			this.textureView.setPlayer(this.player);
			this.player.setDisplay(this.textureView);
		}
		return options;
	}
	
	
	/**
	 * All listeners are set before prepareAsync so that onPrepared and early info events reach
	 * playerCallbacks. The wake lock is taken here, before playback has actually begun.
	 */
	private void prepare(){
		this.player.setOnPreparedListener(this.playerCallbacks);
		this.player.setOnInfoListener(this.playerCallbacks);
		this.player.setOnBufferingEventListener(this.playerCallbacks);
		this.player.setOnErrorListener(this.playerCallbacks);
		this.player.setOnSeekCompleteListener(this.playerCallbacks);
		this.player.setOnCompletionListener(this.playerCallbacks);
		this.player.setOnPlayerNetStatsListener(this.playerCallbacks);
		this.player.setOnProgressChangeListener(this.playerCallbacks);
		this.player.setOnBufferingUpdateListener(this.playerCallbacks);
		this.player.setOnVideoSizeChangedListener(this.playerCallbacks);
		this.player.prepareAsync();
		this.acquireWakeLock();
	}

	public void stopPlay() {
		Logger2.debug(TAG, "stopPlay");
		if (this.textureView != null) {
			this.textureView.stopRender();
		}
		if (this.player != null) {
			try {
				// stop can throw IllegalStateException from some player states. Catching it lets
				// release and the reset below still run.
				this.player.stop(0);
			} catch (IllegalStateException e) {
				if (Logger2.isDebug())
					e.printStackTrace();
			}
			this.player.release();
			this.player = null;
			// Resetting this means the next start will report its first frame again.
			this.firstFrameRendered = false;
		}
		this.pendingOptions.clear();
		if(this.config != null){
			Stats.userStop(this.config.getSid());
			this.config = null;
		}
		this.releaseWakeLock();
	}

	public void resume() {
		Logger2.debug(TAG, "resume");
		// Only a paused player is resumed; a player that is preparing or absent is left alone.
		if (this.player != null && this.player.isPaused()) {
			if (this.textureView != null) {
				this.textureView.resumeSurface();
			}
			this.player.start();
			this.acquireWakeLock();
		}
	}

	public void pause() {
		Logger2.debug(TAG, "pause");
		// In debug builds the caller's stack trace is logged, which shows where the pause came
		// from.
		if(Logger2.isDebug()){	
			Logger2.debug(TAG, Log.getStackTraceString(new Throwable()));
		}
		
		// Nothing happens unless the player is playing, so a pause before playback starts leaves
		// the wake lock held.
		if (this.isPlaying()) {
			this.player.pause();
			if (this.textureView != null) {
				this.textureView.pauseSurface();
			}
			this.releaseWakeLock();
		}
	}

	public boolean isMuted() {
		// True if the live player is muted or if a mute is waiting in pendingOptions for the next
		// start.
		return (this.player != null && this.player.isMute()) || Boolean.TRUE.equals(this.pendingOptions.get("mute"));
	}

	public void setMute(boolean mute) {
		Logger2.debug(TAG, "setMute mute = " + mute);
		if(this.player != null){
			try {
				// If the player rejects setMute with IllegalStateException, the value is parked in
				// pendingOptions so that the next start applies it instead.
				this.player.setMute(mute);
			} catch (IllegalStateException e) {
				if (Logger2.isDebug())
					e.printStackTrace();
				pendingOptions.put("mute", mute);
			}
		}else{
			this.pendingOptions.put("mute", mute);
		}
	}

	/**
	 * 设置进入后台时的暂停画面表示
	 * 
	 * @param on 设置是否在后台,true没有绘制,false则直接绘制
	 */
	public void setInBackground(boolean on) {
		Logger2.debug(TAG, "setInBackground inBackground = " + on);
		if (player != null) {
			// A player id of 0 returns early without changing rendering.
			if(this.player.getPlayerId() == 0){
				return;
			}
			try {
				this.player.disableRender(on);
			} catch (IllegalStateException e) {
				if(Logger2.isDebug())
					e.printStackTrace();
			}
		}
	}

	public void pauseRendering() {
		if (textureView != null) {
			textureView.pauseSurface();
		}
	}

	public void resumeRendering() {
		if (textureView != null) {
			textureView.resumeSurface();
		}
	}

	public void setPlaybackRate(float rate) {
		if (player != null) {
			try {
				this.player.setPlayBackRate(rate);
			} catch (IllegalStateException e) {
				if (Logger2.isDebug())
					e.printStackTrace();
			}
		}
	}

	public boolean isPlaying() {
		return this.player != null && this.player.isPlaying();
	}

	public boolean isPaused() {
		return this.player != null && this.player.isPaused();
	}

	public int getCurrentPosition() {
		if (player != null) {
			return this.player.getCurrentPosition();
		}
		return 0;
	}

	public void seekTo(int position) {
		Logger2.debug(TAG, "seekTo msec" + position);
		if (this.player != null) {
			boolean accurate = false;
			// Media shorter than 30 * 1000 ms seeks accurately. For example, a 20000 ms clip uses
			// accurate seeking, while a 60000 ms clip does not.
			if (this.player.getDuration() < 30 * 1000) {
				accurate = true;
			}
			Logger2.debug(TAG, "seekTo msec accurate = " + accurate);
			try {
				this.player.seekTo(position, accurate);
			} catch (IllegalStateException e) {
				if (Logger2.isDebug())
					e.printStackTrace();
			}
		}
	}

	public int getDuration() {
		if (this.player != null) {
			return player.getDuration();
		}
		return 0;
	}

	/**
	 * Adapts the player's many listener interfaces to the single PlayerCallback, mostly dropping
	 * the handle argument. Each forward is skipped while listener is null.
	 */
	private class PlayerCallbacks implements IQHVCPlayer.OnBufferingEventListener,
			IQHVCPlayer.OnBufferingUpdateListener,
			IQHVCPlayer.OnCompletionListener, IQHVCPlayer.OnErrorListener, IQHVCPlayer.OnInfoListener,
			IQHVCPlayer.OnPreparedListener,
			IQHVCPlayer.OnSeekCompleteListener,IQHVCPlayer.OnVideoSizeChangedListener, IQHVCPlayer.onProgressChangeListener,
			IQHVCPlayerAdvanced.OnPlayerNetStatsListener {

		@Override
		public void onPrepared() {
			Logger2.debug(TAG, "onPrepared");
			if (listener != null) {
				listener.onPrepared();
			}
			if (player != null) {
				// Playback starts automatically once preparation finishes, after the listener has
				// been told.
				player.start();
			}
		}

		@Override
		public void onVideoSizeChanged(int handle, int width, int height) {
			Logger2.debug(TAG, "onVideoSizeChanged width = " + width + ", height = " + height);
			if (listener != null) {
				listener.onSizeChanged(width, height);
			}
		}

		@Override
		public void onInfo(int handle, int what, int extra) {
			Logger2.debug(TAG, "onInfo what : " + what + " extra : " + extra);
			// Info codes are dispatched by value: 2001 becomes onStart, and 2010 triggers a render
			// pass unless the player is paused. 2014 pauses the surface, 2012 marks and reports
			// the first frame, and 2013 and any other code are only logged.
			if (what == 2001) {
				if (listener != null) {
					listener.onStart();
				}
			} else if (what == 2013) {
				Logger2.debug("PlayerViewProxy", "onInfo---INFO_DEVICE_RENDER_ERR");
			} else if (what == 2010) {
				if (textureView != null && player != null && !player.isPaused()) {
					textureView.render_proc(1, 0);
				}
			} else if (what == 2014) {
				if (textureView != null) {
					textureView.pauseSurface();
				}
			}else if(what == 2012){
				firstFrameRendered = true;
				if(listener != null){
					listener.onFirstFrame();
				}
			}
		}

		@Override
		public void onBufferingStart(int i) {
			if (listener != null) {
				listener.onBufferingStart();
			}
		}

		@Override
		public void onBufferingProgress(int i, int i2) {
		}

		@Override
		public void onBufferingStop(int i) {
			if (listener != null) {
				listener.onBufferingEnd();
			}
		}

		@Override
		public boolean onError(int handle, int what, int extra) {
			Logger2.debug(TAG, "onError what : " + what + " extra : " + extra);
			if (listener != null) {
				// The int extra is widened to the long the callback takes.
				listener.onError(what, extra);
			}
			return false;
		}

		@Override
		public void onSeekComplete(int handle) {
			Logger2.debug(TAG, "onSeekComplete");
			if (listener != null) {
				listener.onSeekComplete();
			}
		}

		@Override
		public void onCompletion(int handle) {
			Logger2.debug(TAG, "onCompletion");
			if (listener != null) {
				listener.onCompletion();
			}
		}

		@Override
		public void onPlayerNetStats(int handle, long dvbps, long dabps,
				long dvfps, long dafps, long fps, long bitrate,
				long param1, long param2, long param3) {
			Logger2.debug(TAG, "onPlayerNetStats "
					+ "handle = " + handle
					+ ",dvbps = " + dvbps + ","
					+ "dabps = " + dabps
					+ ",dvfps = " + dvfps
					+ ",dafps = " + dafps
					+ ",fps = " + fps
					+ ",bitrate = " + bitrate 
					+ ", param1 = " + param1
					+ ", param2 = " + param2
					+ ", param3 = " + param3);
		}
		

		@Override
		public void onProgressChange(int handle, int total, int progress) {
			Logger2.debug(TAG,"onProgressChange total = " + total+ ",progress = " + progress);
			if(Logger2.isDebug()){
				// P2P statistics are built only in debug builds; getP2pStats queries the player's
				// media information on every call.
				Logger2.debug("ffmpeg", "p2pmsg = " + getP2pStats());
			}
			if (listener != null) {
				listener.onProgressChange(total, progress);
			}
		}

		@Override
		public void onBufferingUpdate(int handle, int percent) {
			Logger2.debug(TAG, "onCacheDuration percent = " + percent);
			if(listener != null){
				// The buffering percent is forwarded as the cache-duration value, widened to long.
				listener.onCacheDuration(percent);
			}
			
		}
	}

	public void acquireWakeLock() {
		// A lock is created and acquired only when none is held, so repeated calls from prepare
		// and resume do not stack acquisitions. A null context skips it entirely.
		if (this.wakeLock == null) {
			if(context == null)
				return;
			PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// The application context is used for the system service. ON_AFTER_RELEASE lets the
			// screen stay on a while after the lock is released.
			this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, PlayerViewProxy.class.getName());
			if (this.wakeLock != null) {
				try {
					this.wakeLock.acquire();
				} catch (Exception e) {
					if (Logger2.isDebug())
						e.printStackTrace();
				}
			}
		}
	}

	public void releaseWakeLock() {
		if (this.wakeLock != null) {
			try {
				this.wakeLock.release();
			} catch (Exception e) {
				if (Logger2.isDebug())
					e.printStackTrace();
			}
			// Nulled even if release throws, so the next acquireWakeLock creates a new lock.
			this.wakeLock = null;
		}
	}

	public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
		if (textureView != null) {
			if(layoutParams != null)
				textureView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Returns the player's recorder result, or -1 when there is no player. Success is also
	 * reported later through listener.onRecordSuccess.
	 */
	public int startRecord(String filePath, String fileFormat, RecordConfig recordConfig) {
		Logger2.debug(TAG, "getMediaInfo filePath = " + filePath+ ",fmt = " + fileFormat);
		if (this.player != null) {
			return this.player.startRecorder(filePath, fileFormat, recordConfig,new IQHVCPlayerAdvanced.OnRecordListener() {
				
				@Override
				public void onRecordSuccess() {
					if(listener != null){
						listener.onRecordSuccess();
					}					
				}
			});
		}
		return -1;
	}

	public int stopRecord() {
		Logger2.debug(TAG, "stopRecord");
		if (this.player != null) {
			// Returns -1 below when no player exists, matching startRecord.
			return this.player.stopRecorder();
		}
		return -1;
	}
	
	public boolean snapshot(String path) {
		Logger2.debug(TAG, "snapshot path = " + path);
		// False when there is no player.
		return this.player != null && this.player.snapshot(path);
	}

	public boolean isFirstFrameRendered() {
		return firstFrameRendered;
	}
	
	/**
	 * Builds a log string from the player's media information, dividing each reported speed by
	 * 1024 to show it in k. For example, 2048000 becomes 2000k. If there is no player or no
	 * information, the no-data text is returned.
	 */
	private String getP2pStats() {
		long p2pDownloadSpeed = 0;
		long cdnDownloadSpeed = 0;
		Map<String, Object> p2pStats = null;
		if (player != null) {
			p2pStats = player.getMediaInformation();
		}
		StringBuilder buffer = new StringBuilder();
		if (p2pStats == null) {
			buffer.append("无p2p数据");
		} else {
			if (p2pStats.containsKey("p2p_download_speed")) {
				// The value is read as a Long and integer-divided, so a speed under 1024 shows as
				// 0k; an absent key adds nothing.
				p2pDownloadSpeed = (Long) p2pStats.get("p2p_download_speed") / 1024;
				buffer.append("P2P下载数据: ").append(p2pDownloadSpeed).append("k    ");
			}
			if (p2pStats.containsKey("cdn_download_speed")) {
				cdnDownloadSpeed = (Long) p2pStats.get("cdn_download_speed") / 1024;
				buffer.append("CDN下载数据: ").append(cdnDownloadSpeed).append("k     ");
			}
		}
		return buffer.toString();
	}
}
