/* STAND-IN for the native renderer binding of the video-cloud SDK (libjplayer): surfaces are only remembered. */
package com.qihoo.livecloud.play.jni;

import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class JPlayer {

    private static final Map<Integer, Surface> sSurfaces = new HashMap<Integer, Surface>();

    public static synchronized void setSurface(String from, int playerId, Surface surface) {
        if (surface == null) {
            sSurfaces.remove(playerId);
        } else {
            sSurfaces.put(playerId, surface);
        }
    }
}
