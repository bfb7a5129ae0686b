/*
 * Receives playback events, each with the context, the video title and its vid; OnFullScreen also
 * reports whether the screen is horizontal.
 */
package com.dalvavex.video.sdk.listener;

import android.content.Context;

public interface VideoPlayListener {
    void OnStart( Context context, String title , String vid);
    void OnPause( Context context, String title , String vid);
    void OnResume( Context context, String title , String vid);
    void OnPlayExit( Context context, String title , String vid);
    void OnFullScreen( Context context,String title , boolean isHorizontal , String vid);
    void OnPlayFinish( Context context, String title , String vid);
}
