/*
 * Drives a PlayerView in a Robolectric activity through playback scenarios, with Robolectric's
 * shadowed MediaPlayer serving a registered 10-second clip under URL. Each test calls play, clicks
 * controls or changes the simulated network, then advances the main looper and checks the player's
 * state or tip text. setUp keeps a fixed order: register the clip, build the activity, pick Wi-Fi,
 * initialise VideoHelper, reset the plugin flag, then create, attach and resume the player.
 * tearDown destroys every player through PlayerHolder so the next test's setUp starts afresh.
 */
package tv.danmaku.ijk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.sdk.VideoOption;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    /**
     * Key under which media() registers the clip; every play call passes this same string,
     * otherwise the shadow has no MediaInfo to answer with.
     */
    private static final String URL = "http://127.0.0.1/clip.mp4";
    private Activity activity;
    private PlayerView player;

    interface Condition {
        boolean met();
    }

    /**
     * Polls at most 250 times, advancing the main looper's clock 100 ms each time, so at most 25
     * simulated seconds; it stops early once the condition holds, and the final assert fails the
     * test if it never does.
     */
    private static void waitFor(Condition condition) {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.met());
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the activity and player exist; tests needing another behaviour call
        // media again, registering new info under the same URL.
        media(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wi-Fi by default, so play starts without the traffic prompt that
        // mobileDataAsksBeforePlaying expects on mobile data.
        useNetwork(ConnectivityManager.TYPE_WIFI);
        VideoHelper.get().Init(activity.getApplicationContext(), "", new VideoOption());
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false); // as Init leaves it (usesdkplay false), whatever an earlier test set
        player = PlayerHolder.getInstance().createPlayerView(activity, "uid");
        activity.setContentView(player);
        player.onResume(false);
    }

    @After
    public void tearDown() {
        // PlayerHolder is reached through getInstance in every test, so players created here are
        // destroyed before the next setUp creates another.
        PlayerHolder.getInstance().destroyAll();
    }

    /** The clip as Android's MediaPlayer (shadowed) finds it: 10 s long, ready after the given delay (-1: never),
     *  reporting its first frame rendered. */
    private static ShadowMediaPlayer.MediaInfo media(int preparationDelay) {
        // Duration 10000 ms and the given preparation delay in ms; media(-1) is how
        // loadTimeoutShowsRetry gets a load that never finishes.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, preparationDelay);
        // Rendering-start info 40 ms into playback.
        info.scheduleInfoAtOffset(40, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        return info;
    }

    private void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // idle() runs tasks already due without advancing the clock, so asserts right after a
        // click see only its immediate effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tip() {
        return ((TextView) player.findViewById(R.id.view_jky_player_tip_text)).getText().toString();
    }

    /** Play through the controls: prepared, playing, paused, resumed, seek near the end, completion. */
    @Test
    public void playsPausesSeeksAndCompletes() throws Exception {
        player.play(URL, "v1");
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });

        // The same centre button pauses here and resumes two lines later.
        click(R.id.view_jky_player_center_play);
        assertTrue(player.isPaused());
        click(R.id.view_jky_player_center_play);
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.app_video_seekBar);
        // The listener is called by hand around setProgress to reproduce a drag, because
        // setProgress from code does not report a user change.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(990);
        listener.onStopTrackingTouch(seekBar);
        waitFor(new Condition() {
            public boolean met() { return player.isComplete(); }
        });
    }

    /** A failed load shows the error with Retry; Retry loads the video again once the CDN answers. */
    @Test
    public void errorOffersRetryThatPlaysAgain() throws Exception {
        // Replaces the default info from setUp; the error uses MEDIA_ERROR_UNKNOWN (1) with
        // MEDIA_ERROR_IO (-1004) as extra, 50 ms into playback.
        media(0).scheduleErrorAtOffset(50, 1, -1004);
        player.play(URL, "v3");
        waitFor(new Condition() {
            public boolean met() { return player.findViewById(R.id.view_jky_player_tip_control).getVisibility() == View.VISIBLE; }
        });
        // Registers clean info again so the retried load no longer hits the scheduled error.
        media(0);
        // The same view serves as Retry here and as Continue in mobileDataAsksBeforePlaying.
        click(R.id.view_jky_player_tv_continue);
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });
    }

    /** On mobile data the player asks first (traffic prompt) and plays after Continue. */
    @Test
    public void mobileDataAsksBeforePlaying() throws Exception {
        // Set before play, because setUp chose Wi-Fi.
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        player.play(URL, "v7");
        // Only idles, without advancing the clock, so the prompt must appear at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_jky_player_tip_control).getVisibility());
        // Expected text is net_check_text_1 with its placeholder filled by an empty string.
        assertEquals(String.format(activity.getString(R.string.net_check_text_1), ""), tip());
        assertTrue(!player.isPlaying());
        click(R.id.view_jky_player_tv_continue);
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });
    }

    /** A load that does not finish within 20 s is stopped with the timeout message. */
    @Test
    public void loadTimeoutShowsRetry() throws Exception {
        media(-1);
        player.play(URL, "v4");
        // One step of 21 simulated seconds runs every task due by then, one second past the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(activity.getString(R.string.player_loading_timeout), tip());
    }

    /** The speed button cycles 1.0 -> 1.8 -> 3.8 -> 1.0. */
    @Test
    public void speedButtonCyclesRates() throws Exception {
        player.play(URL, "v5");
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });
        click(R.id.change_play_rate_layout);
        // PLAY_RATE is a static field read off the class, so its value outlives the player; three
        // clicks bring it back to 1.0, the value it starts the test at.
        assertEquals(1.8f, PlayerView.PLAY_RATE, 0f);
        click(R.id.change_play_rate_layout);
        assertEquals(3.8f, PlayerView.PLAY_RATE, 0f);
        click(R.id.change_play_rate_layout);
        assertEquals(1.0f, PlayerView.PLAY_RATE, 0f);
    }

    /** Full screen asks for landscape for a landscape video and back to portrait. */
    @Test
    public void fullScreenTogglesOrientation() throws Exception {
        player.play(URL, "v6");
        waitFor(new Condition() {
            public boolean met() { return player.isPlaying(); }
        });
        click(R.id.view_jky_player_fullscreen);
        // Only the landscape request is asserted; the test does not click again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
