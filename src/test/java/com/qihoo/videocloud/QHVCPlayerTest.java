/*
 * Exercises IQHVCPlayerAdvanced from QHVCPlayerBuilder against a local media server. open wires
 * the prepared, completion and error listeners into the test's fields and starts preparing.
 * Playback begins from the prepared callback, so the tests wait on isPlaying and then check pause,
 * seek to completion, snapshot, recording and the error codes for a missing file. Two tests run
 * without a player: one covers QHVCPlayMonitor's resolution-switch decision, one the builder's
 * fallback to the system player when the plugin flag is off.
 */
package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.player.MediaServer;

/** The player PlayerView drives (PlayerViewProxy takes it from QHVCPlayerBuilder), on the native stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class QHVCPlayerTest {

    private MediaServer server;
    private Application app;
    private IQHVCPlayerAdvanced player;
    /**
     * Filled by the error listener: index 0 gets "what", index 1 gets "extra"; 0 in index 0 means
     * no error yet.
     */
    private final int[] error = new int[2];
    private boolean prepared;
    private boolean completed;

    interface Condition {
        boolean met();
    }

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 seconds, before the
     * final assert.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    @Before
    public void setUp() throws Exception {
        server = MediaServer.start();
        app = RuntimeEnvironment.getApplication();
        QHVCSdk.getInstance().init(new QHVCSdkConfig.Builder(app).setBusinessId("bid").setAppVersion("1")
                .setMachineId("mid").build());
        // The plugin flag is process-wide, so each test sets it again before building a player.
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(true); // the SDK player, whatever an earlier test chose
    }

    @After
    public void tearDown() {
        // Null when a test never called open, as in the monitor and builder tests.
        if (player != null) player.release();
        server.stop();
    }

    /**
     * The listeners are set before setDataSource and prepareAsync, so no callback can arrive
     * unheard.
     */
    private void open(String url) throws Exception {
        player = QHVCPlayerBuilder.getInstance().getPlayer(app);
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                prepared = true;
                // Playback starts here, inside the prepared callback; that is why tests wait for
                // isPlaying instead of calling start.
                player.start();
            }
        });
        player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int playerId) {
                completed = true;
            }
        });
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int playerId, int what, int extra) {
                error[0] = what;
                error[1] = extra;
                // Returning true reports the error as handled.
                return true;
            }
        });
        player.setDataSource(IQHVCPlayer.PLAYTYPE_VOD, url, "cid", "", null);
        player.prepareAsync();
    }

    @Test
    public void preparedPlayingPausedSeekCompleted() throws Exception {
        open(server.baseUrl() + "clip.mp4");
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });
        assertTrue(prepared);
        // The served clip is expected to last 30000 ms.
        assertEquals(30000, player.getDuration());

        player.pause();
        assertTrue(player.isPaused());
        player.start();
        assertTrue(player.isPlaying());

        // Seeks to 200 ms before the 30000 ms end, so completion comes quickly; the position must
        // already be at or past the target.
        player.seekTo(29800);
        assertTrue(player.getCurrentPosition() >= 29800);
        waitFor(new Condition() {
            public boolean met() { return completed; }
        });
        assertFalse(player.isPlaying());
    }

    @Test
    public void snapshotAndRecordingWriteFiles() throws Exception {
        open(server.baseUrl() + "clip.mp4");
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });
        File shot = new File(app.getCacheDir(), "shot.png");
        assertTrue(player.snapshot(shot.getAbsolutePath()));
        assertTrue(shot.length() > 0);

        final boolean[] recorded = new boolean[1];
        File clip = new File(app.getCacheDir(), "rec.mp4");
        // startRecorder and stopRecorder each return 0 on success. The file is checked only after
        // onRecordSuccess has fired.
        assertEquals(0, player.startRecorder(clip.getAbsolutePath(), "mp4", null, new IQHVCPlayerAdvanced.OnRecordListener() {
            @Override
            public void onRecordSuccess() {
                recorded[0] = true;
            }
        }));
        assertEquals(0, player.stopRecorder());
        waitFor(new Condition() {
            public boolean met() { return recorded[0]; }
        });
        assertTrue(clip.exists());
    }

    @Test
    public void unreachableSourceReportsConnectError() throws Exception {
        open(server.baseUrl() + "missing.mp4");
        waitFor(new Condition() {
            public boolean met() { return error[0] != 0; }
        });
        // A URL the server does not have must give what 1002 and extra 10006.
        assertEquals(1002, error[0]);
        assertEquals(10006, error[1]);
    }

    @Test
    public void oneBufferingAfterResolutionSwitchAsksNoFurtherSwitch() {
        QHVCPlayMonitor monitor = new QHVCPlayMonitor();
        // Announces a source with two resolutions, "sd" and "hd", so a switch is possible at all.
        monitor.stat(QHVCPlayMonitor.STAT_DATA_SOURCE, 0, 0, new String[]{"sd", "hd"});
        for (int i = 0; i < 3; i++) {
            monitor.stat(QHVCPlayMonitor.STAT_PLAYER_BUFFERING, 0, 0, null);
        }
        // Clears the counts, including the three buffering events above; afterwards only the one
        // buffering event below is counted.
        monitor.resetStat(); // what QHVCPlayer calls once the switch is done
        // Reports a play position, with 60000 and 5000 as its two numbers, before that single
        // buffering event.
        monitor.stat(QHVCPlayMonitor.STAT_PLAY_POSITION, 60000, 5000, null);
        monitor.stat(QHVCPlayMonitor.STAT_PLAYER_BUFFERING, 0, 0, null);
        assertFalse(monitor.needSwitchResolution(app, true));
    }

    @Test
    public void builderFallsBackToSystemPlayerWithoutPlayerPlugin() {
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
        try {
            // With the flag off, the builder must hand out the system media player.
            assertTrue(QHVCPlayerBuilder.getInstance().getPlayer(app).isSystemMediaPlayer());
        } finally {
            // Restored in finally, so a failed assert cannot leave the flag off for later tests.
            QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(true);
        }
    }
}
