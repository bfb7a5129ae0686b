/*
 * Lets SDK code drive a PlayerView through the PlayerControler interface; each call forwards to
 * the matching player method and does nothing when the adapter was built with a null player.
 */
package com.dalvavex.video.sdkconfig;

import com.dalvavex.video.sdk.listener.PlayerControler;

import tv.danmaku.ijk.media.PlayerView;

public class PlayerViewAdapter implements PlayerControler {

    private PlayerView player;

    public PlayerViewAdapter(PlayerView player){
        this.player = player;
    }

    @Override
    public void stopVideo() {
        if(this.player != null){
            this.player.stopPlayVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if(this.player != null){
            this.player.onPause();
        }
    }

    @Override
    public void resumevideo() {
        if(this.player != null){
            this.player.onResume(true);
        }
    }
}
