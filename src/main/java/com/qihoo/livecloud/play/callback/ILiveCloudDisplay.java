package com.qihoo.livecloud.play.callback;

/** A view a player renders into: bound to a player handle, rendering started and stopped by the player. */
public interface ILiveCloudDisplay {

    void setHandle(int handle);

    void startRender();

    void stopRender();
}
