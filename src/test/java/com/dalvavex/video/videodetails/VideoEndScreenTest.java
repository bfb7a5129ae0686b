package com.dalvavex.video.videodetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.VideoServerTest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.prefetch2.AutoPlaySettings;
import com.dalvavex.video.sdk.VideoOption;
import com.qihoo.videocloud.QHVCPlayerPlugin;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.video.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class VideoEndScreenTest {
    private VideoServer server;

    @After
    public void tearDown() {
        AutoPlaySettings.setAutoPlayEnabled(false);
        server.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** When the details screen's video ends, VideoController's end screen offers the next video: the next one
     *  of the topic strip while the video has one (1001 is in topic t1: 1001, 1003, 1007), else the first related. */
    @Test
    public void endScreenOffersTheNextVideo() {
        server = VideoServer.start();
        UrlUtils.defaultScheme = "http";
        UrlUtils.setApiHost(server.host());
        Application app = RuntimeEnvironment.getApplication();
        VideoServerTest.useWifi();
        VideoHelper.get().Init(app, "", new VideoOption());
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false); // as Init leaves it (usesdkplay false), whatever an earlier test set
        VideoServerTest.addClip(server.baseUrl() + "media/1001.mp4", 3000);

        AutoPlaySettings.setAutoPlayEnabled(true); // the user's auto-play switch: with it off the end screen offers replay only
        VideoResInfo video = new VideoResInfo();
        video.videoId = "1001";
        video.title = "first";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(VideoNavigator.class, "lastClickTime", 0L); // its one-second click guard
        VideoNavigator.openVideoDetails(host, video, 0, false, 0, "test", "");
        VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // the topic strip and related videos arrive over HTTP while the clip stands at its start
        VideoPgcDetailsFragment details = (VideoPgcDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.common_content_layout);
        for (int i = 0; i < 250 && (details.loadNextInfo(null) == null || !"1003".equals(details.loadNextInfo(null).videoId)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_end_next_layout).getVisibility());
        assertEquals("老街的修鞋匠", ((TextView) activity.findViewById(R.id.video_end_next_title)).getText().toString());
    }
}
