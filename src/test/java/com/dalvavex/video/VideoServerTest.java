package com.dalvavex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.sdk.VideoOption;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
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

    /** Opens the module's home screen as a host app does. */
    public static Activity openHome() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoHelper.get().showVideoListActivity(null, host, null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The TextView under root that shows text (a panel item's label). */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
