package net.renrira.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    /** Without the native localserver library the proxy stays off and every URL passes through. */
    @Test
    public void withoutLibraryPlayUrlIsTheOriginalAndPrecacheIsRefused() {
        LocalServerPlugin.getInstance().setDefaultPluginInstalled(false);
        boolean started = LocalServer.initialize(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(), "pass", "qvideo_sdk_and", null);

        assertFalse(started);
        assertEquals("http://cdn.example/v.mp4", LocalServer.getPlayUrl("v1", "http://cdn.example/v.mp4"));
        assertFalse(LocalServer.doPrecache("v1", "http://cdn.example/v.mp4", 1));
    }
}
