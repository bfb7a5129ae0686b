/*
 * Tests the network helpers by setting the active NetworkInfo on Robolectric's shadow
 * ConnectivityManager and reading the result back. The first test steps through Wi-Fi, EDGE, LTE
 * and no network, checking type names, weak-network detection and whether uploads are allowed. The
 * second checks that NetworkStatusManager listeners receive connectivity broadcasts only while
 * registered.
 */
package com.dalvavex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dalvavex.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

    /**
     * A negative type means no active network and sets null. subType is a TelephonyManager network
     * type and only matters for mobile.
     */
    private void setNetwork(int type, int subType) {
        Context context = RuntimeEnvironment.getApplication();
        // Built as available and CONNECTED in both the detailed and the coarse state.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void networkKindDecidesTypeNameWeaknessAndUploadPermission() {
        // Wi-Fi counts as not mobile, has a type name, maps to "wifi" and allows uploads even when
        // the flag passed is true.
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(NetworkStatus.isWifi(true));
        assertFalse(NetworkStatus.isMobileNetwork());
        assertEquals("NET_TYPE_WIFI", NetworkStatus.getNetTypeName());
        assertEquals("wifi", NetworkUtils.getNetworkType(null));
        assertTrue(NetworkStatus.isNetworkAllowed(true));

        // EDGE is mobile and weak, maps to "2g", and with true passed the upload check refuses it.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(NetworkStatus.isMobileNetwork());
        assertTrue(NetworkStatus.isWeakNetwork());
        assertEquals("2g", NetworkUtils.getNetworkType(null));
        assertFalse(NetworkStatus.isNetworkAllowed(true));

        // LTE is named as 4G and is not weak.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("NET_TYPE_MOBILE_4G", NetworkStatus.getNetTypeName());
        assertFalse(NetworkStatus.isWeakNetwork());

        // With no active network, the connection check is false and the type is "none".
        setNetwork(-1, 0);
        assertFalse(NetworkStatus.isConnected(false));
        assertEquals("none", NetworkUtils.getNetworkType(null));
    }

    @Test
    public void listenersHearConnectivityChangesUntilRemoved() {
        final List<Boolean> heard = new ArrayList<>();
        NetworkStatusManager.NetworkStatusListener listener = new NetworkStatusManager.NetworkStatusListener() {
            @Override
            public void onNetworkStatusChanged(boolean connected) {
                heard.add(connected);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // The registered listener gets one call per broadcast. The third broadcast, sent after
        // unregistering, must not reach it, which leaves two entries: false, then true.
        NetworkStatusManager.getInstance().register(listener);
        setNetwork(-1, 0);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is drained before the network state
        // changes again.
        ShadowLooper.idleMainLooper();
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        NetworkStatusManager.getInstance().unregister(listener);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(2, heard.size());
        assertFalse(heard.get(0));
        assertTrue(heard.get(1));
    }
}
