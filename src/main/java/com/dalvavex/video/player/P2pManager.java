/*
 * Configures the player SDK's P2P cache and upload from the app's UseP2p setting and keeps upload
 * in step with network changes. enableP2p sets the cache size and directory, then either enables
 * upload when the network is allowed and registers the shared listener, or turns upload off. The
 * listener allows upload on wifi or wired links and disables it on mobile networks or when the
 * setting is off.
 */
package com.dalvavex.video.player;

import android.text.TextUtils;

import com.dalvavex.net.NetworkStatus;
import com.dalvavex.net.NetworkStatusManager;
import com.dalvavex.net.NetworkStatusManager.NetworkStatusListener;
import com.dalvavex.video.VideoHelper;
import com.qihoo.videocloud.QHVCPlayer;

/**
 * P2p网络协助播放
 * <p/>
 */

public class P2pManager {

    public static void enableP2p() {
        QHVCPlayer.setP2PCacheSize(PlayerConfig.p2pCacheSize);
        String p2pCacheDir = PlayerConfig.getP2pCacheDir();
        if (!TextUtils.isEmpty(p2pCacheDir)) {
            QHVCPlayer.setP2PCacheDir(p2pCacheDir);
        }

        if (isP2pEnabled()) {
            if (NetworkStatus.isNetworkAllowed(true)) {
                QHVCPlayer.enableP2PUpload(true);
            }
            NetworkStatusManager.getInstance().registerListener(p2pStatusListener);
        } else {
            QHVCPlayer.enableP2PUpload(false);
        }
    }

    private static NetworkStatusListener p2pStatusListener = new NetworkStatusListener() {
        @Override
        public void onNetworkStatusChanged(boolean isNetWorkEnabled) {
            if (isP2pEnabled()) {
                // When the network goes down, the upload state is left unchanged.
                if (isNetWorkEnabled) {
                    if (NetworkStatus.isMobileNetwork()) {
                        QHVCPlayer.enableP2PUpload(false);
                    } else { // wifi或者有线网络直接开启
                        QHVCPlayer.enableP2PUpload(true);
                    }
                }

            } else {
                QHVCPlayer.enableP2PUpload(false);
            }
        }
    };

    static boolean isP2pEnabled() {
        return VideoHelper.get().getSetting().UseP2p;
    }
}
