/*
 * Checks MainActivity's tab bar and its fragments against a fresh news server from NewsServerTest.
 */
package cn.prilafen.news.wangfei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import cn.prilafen.news.NewsServerTest;
import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends NewsServerTest {

    @Test
    public void launcherStartsThroughTheApplicationAndShowsItsTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("新闻", tabs.getTabAt(0).getText());
        assertEquals("视频", tabs.getTabAt(1).getText());
        assertEquals("我的", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        // Two fragments are expected: one for the tab open at launch and one for the tab just
        // selected.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    /**
     * The handler counts /news/index requests and blocks on a semaphore that starts with no
     * permits, so no news reply reaches the app during the test. Waiting for the first request
     * makes sure a call is in flight before the recreate.
     */
    @Test
    public void recreatedLauncherKeepsOneFragmentPerOpenedTab() throws Exception {
        // the news lists' replies reach their fragments after the recreate has destroyed them
        Semaphore replies = new Semaphore(0);
        AtomicInteger asked = new AtomicInteger();
        server.on("/news/index", req -> {
            asked.incrementAndGet();
            replies.acquireUninterruptibly();
            // The empty list is the handler's result for the held-back request once it is
            // released.
            return new ArrayList<>();
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.main_tabs)).getTabAt(2).select();
        waitFor(() -> asked.get() > 0);
        int shown = 0;
        for (Fragment fragment : controller.recreate().get().getSupportFragmentManager().getFragments()) {
            shown += fragment.isVisible() ? 1 : 0;
        }
        // After recreate(), exactly one fragment may be visible. A restored fragment shown next to
        // a newly added one would make this 2.
        assertEquals(1, shown);
        // This frees up to 100 blocked handler calls. Without it, stopServer's wait for OkHttp's
        // running calls to reach 0 would run out its 500 rounds and fail.
        replies.release(100);
    }
}
