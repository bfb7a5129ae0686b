/*
 * Checks that when no ad fills, the details screen plays its video with no pre-roll view and the
 * list ad loader holds no ads. setUp clears the module and ad-loader singletons before the base
 * setUp, so Init creates both again for this test. The test turns on Wi-Fi and registers the clip
 * that the play call resolves to. It then opens video details through the navigator and waits
 * until the player is playing.
 */
package com.dalvavex.video.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.VideoServerTest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.widget.video.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoFillAdTest extends VideoServerTest {

    /** The module starts afresh, so Init asks for the list ads again and the ad slots are made from sdk_user_key.json. */
    @Before
    @Override
    public void setUp() {
        // Both singletons are cleared before super.setUp() because that is where Init runs.
        // Cleared later, instances left by earlier tests would serve this one.
        ReflectionHelpers.setStaticField(VideoHelper.class, "_inst", null);
        AdLoaderManager.sInstance = null;
        super.setUp();
    }

    /** The AK SDK fills no slot; the list slot stays empty, the details video gets no pre-roll and plays. */
    @Test
    public void videoPlaysWithoutPreRollWhenNoAdFills() throws Exception {
        useWifi();
        // The clip is registered at the address that the play call for id 1001 resolves to, with a
        // length of 3000 ms.
        addClip(server.baseUrl() + "media/1001.mp4", 3000);
        assertNotNull(AdLoaderManager.getBeforePlayLoader());

        VideoResInfo video = new VideoResInfo();
        video.videoId = "1001";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(VideoNavigator.class, "lastClickTime", 0L); // its one-second click guard
        VideoNavigator.openVideoDetails(host, video, 0, "test");
        // The navigator only records the Intent, so the details activity is built from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        final Activity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        final VideoController controller = details.findViewById(R.id.adapter_video_layout);
        // Playing starts only if no pre-roll holds the video back.
        waitFor(() -> controller.getPlayer().isPlaying());

        assertNull(details.findViewById(R.id.premovie_item));
        // No list ads were loaded.
        assertEquals(0, AdLoaderManager.getVideoListLoader().Size());
    }
}
