/*
 * Checks that LocalServer falls back to plain URLs when its native library cannot be used. In the
 * first case the plugin is not installed; in the second a placeholder library file makes the
 * plugin count as installed but fail to load. In both cases initialize must return false and
 * getPlayUrl must return the given URL unchanged; the first case also requires doPrecache to
 * refuse.
 */
package net.renrira.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.plugin.core.PluginDownloadHelper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    /** Without the native localserver library the proxy stays off and every URL passes through. */
    @Test
    public void withoutLibraryPlayUrlIsTheOriginalAndPrecacheIsRefused() {
        // Turns the default-plugin flag off, so LocalServer cannot use a built-in library.
        LocalServerPlugin.getInstance().setDefaultPluginInstalled(false);
        boolean started = LocalServer.initialize(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(), "pass", "qvideo_sdk_and", null);

        assertFalse(started);
        // With the proxy off, the play URL is the CDN URL unchanged.
        assertEquals("http://cdn.example/v.mp4", LocalServer.getPlayUrl("v1", "http://cdn.example/v.mp4"));
        assertFalse(LocalServer.doPrecache("v1", "http://cdn.example/v.mp4", 1));
    }

    /** An installed plugin whose library does not load leaves the proxy off too. */
    @Test
    public void installedPluginThatFailsToLoadStillPassesUrlsThrough() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialises the plugin configuration before the plugin directory is looked up.
        PluginConfig.init(app);
        File dir = new File(PluginDownloadHelper.getPluginDir("localserver"));
        dir.mkdirs();
        // An empty file named like the library: enough for isPluginInstalled to be true, but
        // loading it must fail.
        new FileOutputStream(new File(dir, "liblocalserver.so")).close();
        LocalServerPlugin plugin = LocalServerPlugin.getInstance();
        plugin.setDefaultPluginInstalled(false);

        assertTrue(plugin.isPluginInstalled());
        // Loading must return ERROR_PLUGIN_LOAD_FAILED, and initialize must then return false.
        assertEquals(LocalServerPlugin.ERROR_PLUGIN_LOAD_FAILED, plugin.loadPlugin());
        assertFalse(LocalServer.initialize(app, app.getCacheDir().getAbsolutePath(), "pass", "qvideo_sdk_and", null));
        assertEquals("http://cdn.example/v.mp4", LocalServer.getPlayUrl("v1", "http://cdn.example/v.mp4"));
    }
}
