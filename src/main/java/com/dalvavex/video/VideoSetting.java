/*
 * Abstract settings on top of VideoSwitcher that add getters for the key, channel and app id,
 * comment and list-play flags, and ad space per type.
 */
package com.dalvavex.video;

import com.dalvavex.video.sdkconfig.AdSpaceConfig;
import com.dalvavex.video.sdk.VideoSwitcher;

public abstract class VideoSetting extends VideoSwitcher {
	public abstract String getSeckey();
	public abstract String getChanel();
	public abstract String GetAppid();
	public abstract boolean isShowComment();
	public abstract boolean isListplay();
	public abstract boolean isAutoPauseOnStop();
    public abstract AdSpaceConfig getAdSpace(int type);
}
