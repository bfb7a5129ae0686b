/*
 * Contract for a list row that plays a video: it exposes its controller, data, duration and
 * position, and can pause or resume.
 */
package com.dalvavex.video.video.adapter;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.widget.video.VideoController;

public interface VideoListItem {
	VideoController getVideoController();
	VideoResInfo getVideoInfo();
	
	int getDuration();
	int getPosition();
	
	void pause();
	void resume();
}
