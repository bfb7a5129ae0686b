package cn.prilafen.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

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

    /** Replies still in flight are handled before the test ends, not in the next test's set-up. */
    @After
    public void stopServer() throws Exception {
        Field field = HttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) field.get(null)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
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
