/*
 * Bridges network status changes to a player-level listener. An instance registers itself with
 * NetworkStatusManager and must be unregistered the same way. It splits each connected event into
 * mobile or wifi. The static ignore flag is shared by all instances.
 */
package tv.danmaku.ijk.media.support;

import com.dalvavex.net.NetworkStatus;
import com.dalvavex.net.NetworkStatusManager;

public class NetMonitor implements NetworkStatusManager.NetworkStatusListener {
    private static volatile boolean ignore = false;
    private OnNetChangeListener onNetChangeListener;

    public static boolean isIgnore() {
        return ignore;
    }

    public static void setIgnore(boolean ignore) {
        NetMonitor.ignore = ignore;
    }

    public void setNetChangeListener(OnNetChangeListener listener) {
        onNetChangeListener = listener;
    }

    public void registerNetReceiver() {
        NetworkStatusManager.getInstance().addListener(this);
    }

    public void unregisterNetReceiver() {
        NetworkStatusManager.getInstance().removeListener(this);
    }

    public boolean isInDataNet() {
        return NetworkStatus.isMobileNetwork();
    }

    /**
     * Does nothing without a listener. Any connected network that is not mobile is reported as
     * onWifi.
     */
    @Override
    public void onNetworkStatusChanged(boolean connected) {
        if (onNetChangeListener != null) {
            if (connected) {
                if (isInDataNet()) {
                    onNetChangeListener.onMobile();
                } else {
                    onNetChangeListener.onWifi();
                }
            } else {
                onNetChangeListener.onDisConnect();
            }
        }
    }

    public interface OnNetChangeListener {
        public void onWifi();

        public void onMobile();

        public void onDisConnect();
    }
}
