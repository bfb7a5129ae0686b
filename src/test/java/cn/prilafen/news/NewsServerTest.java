package cn.prilafen.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.prilafen.news.wangfei.utils.CommonUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import stubs.news.NewsServer;

/** Base of the news tests: the app's hosts point at a fresh news stand-in. */
public abstract class NewsServerTest {
    protected NewsServer server;

    @Before
    public void startServer() {
        server = NewsServer.start();
        CommonUtil.webUrl = server.baseUrl();
        CommonUtil.webserver = server.apiUrl();
        CommonUtil.weblogo = server.baseUrl() + "/logo.png";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (replies arrive on okhttp's threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
