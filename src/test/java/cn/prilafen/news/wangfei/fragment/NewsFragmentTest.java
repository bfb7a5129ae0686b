/*
 * Hosts NewsFragment on its own in a plain FragmentActivity and checks its channel tab strip and
 * loading page. The feed behind it returns no content, so the page ends on its retry error while
 * the 25 channel tabs still appear. The second test rebuilds the fragment's view to check that the
 * channels are added only once.
 */
package cn.prilafen.news.wangfei.fragment;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.prilafen.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /** The GDT content feed's tabs; the GDT stand-in has no content, so the page shows its retry error. */
    @Test
    public void contentFeedShowsItsChannelsAndItsRetryError() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously, so its views exist before the lookups
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();
        // Runs work the fragment posted, so the tabs and the error text are in place when
        // asserted.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(25, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        TextView loading = (TextView) activity.findViewById(R.id.loading_page);
        // loading_page doubles as the error view. It stays visible and carries the tap-to-retry
        // text.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("加载失败，点击重试", loading.getText().toString());
    }

    /** The same fragment's view made again (detach, attach) shows the 25 channels once, not twice. */
    @Test
    public void viewMadeAgainKeepsOneSetOfChannels() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        NewsFragment fragment = new NewsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Detach destroys the fragment's view but keeps the instance. Attach then rebuilds the
        // view on the same object, so any channel list kept in a field would be added again and
        // give 50 tabs instead of 25.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(25, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }
}
