/*
 * Plays a VOD URL through the SDK player with P2P enabled and checks that the P2P task fetched the
 * clip from the local media server. waitFor polls a condition while idling the main looper, so the
 * listener callbacks posted there get delivered. The test waits for prepared, then playing, then
 * the task's CDN byte count.
 */
package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.videocloud.p2p.P2PServer;
import com.qihoo.videocloud.p2p.TaskInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.player.MediaServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class P2PPlayTest {

    private MediaServer server;

    @After
    public void tearDown() {
        // Tears down the P2P server's static state so the next test starts without this test's
        // task.
        P2PServer.destroy();
        if (server != null) server.stop();
    }

    interface Condition {
        boolean met();
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 seconds. A condition
     * still false afterwards fails the assert.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    /** A VOD with P2P on is opened through the P2P task, which fetches the clip from the CDN. */
    @Test
    public void p2pTaskServesTheVideoThePlayerOpens() throws Exception {
        server = MediaServer.start();
        final String url = server.baseUrl() + "clip.mp4";
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialised before the builder is asked for a player.
        QHVCSdk.getInstance().init(new QHVCSdkConfig.Builder(app).setBusinessId("bid").setAppVersion("1")
                .setMachineId("mid").build());
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(true); // the SDK player, whatever an earlier test chose
        QHVCPlayer.setP2PCacheDir(app.getCacheDir().getAbsolutePath());

        final IQHVCPlayerAdvanced player = QHVCPlayerBuilder.getInstance().getPlayer(app);
        // A one-element array, so the anonymous listener can set a flag the test reads.
        final boolean[] prepared = new boolean[1];
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                prepared[0] = true;
            }
        });
        // P2P is switched on before setDataSource, so the VOD source is opened through a P2P task.
        player.enableP2P(true);
        player.setDataSource(IQHVCPlayer.PLAYTYPE_VOD, url, "cid", "", null);
        player.prepareAsync();
        waitFor(new Condition() {
            public boolean met() { return prepared[0]; }
        });
        player.start();
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });

        final TaskInfo info = new TaskInfo();
        waitFor(new Condition() {
            // getTaskInfo returns 0 when it found the task for this URL and filled info; the wait
            // ends once the task reports 48000 bytes from the CDN.
            public boolean met() { return P2PServer.getTaskInfo(url, info) == 0 && info.cdnDownSize == 48000; }
        });
        // The media server's first request must be the clip itself, so the bytes came from this
        // server.
        assertEquals("GET /clip.mp4", server.requests.get(0));
        player.release();
    }
}
