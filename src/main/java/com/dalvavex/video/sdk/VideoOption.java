/*
 * Bundles the listeners for the big-image ad view, playback events and the detail fragment's
 * lifecycle. The copy constructor takes over the three references of another option object; a null
 * argument, which the no-argument constructor passes, leaves all three null.
 */
package com.dalvavex.video.sdk;

import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.FragmentLifeCycle;
import com.dalvavex.video.sdk.listener.VideoPlayListener;

public class VideoOption {
    public AdViewListener bigImgListener;
    public VideoPlayListener playCtrlListener;
    public FragmentLifeCycle DetailFragmentListener;
    public VideoOption() {
        this(null);
    }
    public VideoOption(VideoOption in) {
        if(in == null) {
            bigImgListener = null;
            playCtrlListener = null;
            DetailFragmentListener = null;
        } else {
            // Only references are copied, so both option objects share the same listener
            // instances.
            bigImgListener = in.bigImgListener;
            playCtrlListener = in.playCtrlListener;
            DetailFragmentListener = in.DetailFragmentListener;

        }
    }
}
