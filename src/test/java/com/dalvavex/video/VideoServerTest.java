package com.dalvavex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.sdk.VideoOption;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.video.VideoServer;

/** Base of the video screen tests: the module is set up as the app does, its API host on a fresh video stand-in. */
public abstract class VideoServerTest {
    protected VideoServer server;

    @Before
    public void setUp() {
        server = VideoServer.start();
        UrlUtils.defaultScheme = "http";
        UrlUtils.setApiHost(server.host());
        VideoHelper.get().Init(RuntimeEnvironment.getApplication(), "", new VideoOption());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (replies arrive on okhttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }
}
