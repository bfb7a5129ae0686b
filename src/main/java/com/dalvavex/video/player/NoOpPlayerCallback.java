/*
 * Supplies a PlayerCallback whose every method does nothing. A caller can pass it wherever a
 * listener is required and override only the events it handles.
 */
package com.dalvavex.video.player;

public class NoOpPlayerCallback implements PlayerCallback{

	@Override
	public void adaptOnStart() {

	}

	@Override
	public void adaptOnPrepare() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onBufferingStart() {

	}

	@Override
	public void onBufferingEnd() {

	}

	@Override
	public void onPrepared() {

	}

	/**
	 * The codes are whatever the caller passes. PlayerViewProxy forwards the player's own what and
	 * extra values, or -1 and 0 when setting the data source throws.
	 */
	@Override
	public void onError(int what, long extra) {

	}

	@Override
	public void onClosed() {

	}

	@Override
	public void onProgressChange(int total, int progress) {

	}

	@Override
	public void adaptOnSuccess(int reason, String data) {

	}

	@Override
	public void adaptOnError(int what, String data) {

	}

	@Override
	public void onSeekComplete() {

	}

	@Override
	public void onCompletion() {

	}

	@Override
	public void onSizeChanged(int width, int height) {

	}

	@Override
	public void onCacheDuration(long duration) {

	}

	@Override
	public void onFirstFrame() {

	}

	@Override
	public void onRecordSuccess() {

	}

}
