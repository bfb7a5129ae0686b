/*
 * End-to-end tests of the News tab against the local news server from NewsServerTest, which
 * supplies server, startServer and waitFor. The server's channel 1 starts with six articles, and
 * tests add more through server.articles before or after launch. Each test launches MainActivity,
 * waits for the three server channels as tabs and for the first channel's list, then pages, pulls,
 * reselects or opens the channel manager and the 24h view. The last two tests stop the server to
 * check that stored channels and a channel's cached reply are used offline.
 */
package cn.prilafen.news.wangfei.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.prilafen.news.NewsServerTest;
import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.ChannelManagerActivity;
import cn.prilafen.news.wangfei.activity.MainActivity;
import cn.prilafen.news.wangfei.activity.news.NewsInfoActivity;
import cn.prilafen.news.wangfei.activity.news.TwentyFourActivity;
import cn.prilafen.news.wangfei.dialog.GoldDialog;
import cn.prilafen.news.wangfei.fragment.news.NewsListFragmentBak;
import cn.prilafen.news.wangfei.view.irecyclerview.IRecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTabTest extends NewsServerTest {

    /**
     * Ids continue from the list's current size, so they stay unique across calls. Topics restart
     * at "第1条" on every call. For example, 35 articles added to a list of n get ids n+1 to n+35.
     */
    private void addArticles(int count, String type) {
        for (int i = 0; i < count; i++) {
            Map<String, Object> article = new HashMap<>();
            article.put("id", String.valueOf(server.articles.size() + 1));
            article.put("type", type);
            article.put("topic", "第" + (i + 1) + "条");
            article.put("source", "测试");
            article.put("ispicnews", "0");
            article.put("pics", 1);
            article.put("content", "正文");
            server.articles.add(article);
        }
    }

    /** The list's adapter holds the refresh header and the load-more footer around the news rows. */
    private static int rows(RecyclerView list) {
        // Returns -1 while no adapter is set, so "not loaded yet" differs from zero rows. For
        // example, 32 adapter items mean 30 news rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 2;
    }

    private static String firstTitle(RecyclerView list) {
        // Adapter position 1 is the first news row because position 0 is the refresh header. This
        // throws if that row is not laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_news_tv_title)).getText().toString();
    }

    /** The launcher once its News tab shows the server's three channels as tabs. */
    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // The channels load asynchronously, so the tab count is polled until all three server
        // channels are present.
        waitFor(() -> tabs.getTabCount() == 3);
        return activity;
    }

    /** The first channel's list once it shows that many articles. */
    private IRecyclerView firstChannel(Activity activity, int articles) throws Exception {
        final IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.iRecyclerView);
        // Waits for exactly this many rows, so a page that is too large or too small keeps it
        // waiting.
        waitFor(() -> rows(list) == articles);
        return list;
    }

    /** The launcher's News tab shows the server's channels, a channel's first page, then its next page. */
    @Test
    public void newsTabShowsChannelsAndPagesThroughAChannel() throws Exception {
        // Channel 1 then holds 6 + 35 = 41 articles. The first page shows 30, newest first, so its
        // top title is the 35th one added.
        addArticles(35, "1");
        MainActivity activity = launch();
        assertEquals("推荐", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText());
        // Launching also shows GoldDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoldDialog);
        final RecyclerView list = firstChannel(activity, 30);
        assertEquals("第35条", firstTitle(list));
        // Scrolling far past the end reaches the load-more footer, which fetches the remaining 11
        // rows: 30 + 11 = 41.
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) == 41);
        // The first row has to be laid out again before it can be clicked, hence the wait for its
        // view holder.
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The row click starts NewsInfoActivity and passes the article's topic as the "title"
        // extra.
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("第35条", article.getStringExtra("title"));
    }

    /** The channel manager adds a channel to the tabs; "24h" lists the channel's news by day. */
    @Test
    public void channelManagerAndTwentyFourHours() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        activity.findViewById(R.id.change_channel).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the start request, so the manager is built from that intent by
        // hand.
        ChannelManagerActivity manager = Robolectric.buildActivity(ChannelManagerActivity.class, manage).setup().get();
        GridView more = (GridView) manager.findViewById(R.id.grid_more_channel);
        // Clicks the first entry of the "more channels" grid, passing no item view and id 0.
        more.performItemClick(null, 0, 0);
        // Going back finishes the manager and sets its result intent.
        manager.onBackPressed();
        // Hands that result to MainActivity under the request intent it started with, so the
        // result is routed back to the caller.
        shadowOf(activity).receiveResult(manage, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        // The added channel is appended after the three server channels: 3 + 1 = 4 tabs, with the
        // new one at index 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("财经", tabs.getTabAt(3).getText());
        activity.findViewById(R.id.twenty_four).performClick();
        TwentyFourActivity day = Robolectric.buildActivity(TwentyFourActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        final RecyclerView timeline = (RecyclerView) day.findViewById(R.id.recycler_view);
        waitFor(() -> timeline.getAdapter() != null);
        // View type 0 is a day heading and 1 is an article, so summing the types counts the
        // articles.
        int articles = 0;
        for (int i = 0; i < timeline.getAdapter().getItemCount(); i++) {
            articles += timeline.getAdapter().getItemViewType(i); // 0 a day's heading, 1 an article
        }
        // The timeline starts with a day heading before any article.
        assertEquals(0, timeline.getAdapter().getItemViewType(0));
        assertEquals(6, articles);
    }

    /** Pulling the list down past its header refreshes it with the server's newest articles. */
    @Test
    public void pullingDownRefreshesTheChannel() throws Exception {
        MainActivity activity = launch();
        final RecyclerView list = firstChannel(activity, 6);
        addArticles(1, "1");
        // A touch sequence that presses at y 100, drags down to 200 and then 400, and lifts there.
        // That is 300 px of downward pull, which is enough to pass the header.
        float[] ys = {100, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // obtain takes down time 0, event time i × 50 ms, the action, x 50, y from the array,
            // and meta state 0.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 50, ys[i], 0));
        }
        // The refresh adds the one new article: 6 + 1 = 7 rows, with it on top as the newest.
        waitFor(() -> rows(list) == 7);
        assertEquals("第1条", firstTitle(list));
    }

    /** Tapping the News tab again reloads the channel page. */
    @Test
    public void reselectingTheNewsTabReloadsTheChannel() throws Exception {
        MainActivity activity = launch();
        final RecyclerView list = firstChannel(activity, 6);
        addArticles(1, "1");
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(0).select();
        waitFor(() -> rows(list) == 7);
        assertEquals("第1条", firstTitle(list));
    }

    /** Paging end: past the last article a further page adds nothing and the footer hides again. */
    @Test
    public void loadingPastTheEndAddsNothing() throws Exception {
        MainActivity activity = launch();
        final IRecyclerView list = firstChannel(activity, 6);
        // With only six rows, less than a full page, scrolling to the footer asks for a next page
        // that comes back empty.
        list.scrollBy(0, 100000);
        // The toast confirms the empty page was handled. The row count is unchanged and the footer
        // is hidden again.
        waitFor(() -> "数据已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, rows(list));
        assertEquals(View.GONE, list.getLoadMoreFooterView().getVisibility());
    }

    /** Without the server the News tab says so; once channels are stored, it shows them. */
    @Test
    public void newsTabWithoutTheServerSaysSoAndShowsTheStoredChannels() throws Exception {
        // With the server down before the first launch, fetching channels fails. That gives
        // exactly one toast and no tabs.
        server.stop();
        MainActivity offline = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(0, ((TabLayout) offline.findViewById(R.id.tab_layout)).getTabCount());
        // After a successful launch has stored the channels, a launch with the server stopped
        // again still shows those three tabs.
        startServer();
        launch();
        server.stop();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        final TabLayout tabs = (TabLayout) again.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("推荐", tabs.getTabAt(0).getText());
    }

    /** A channel's page shows its cached reply when the server cannot be reached. */
    @Test
    public void channelPageFallsBackOnItsCache() throws Exception {
        FragmentActivity first = Robolectric.setupActivity(FragmentActivity.class);
        // Hosts the channel-1 list fragment directly. This first load, with the server up, is the
        // reply that gets cached.
        first.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NewsListFragmentBak.newInstance("1")).commitNow();
        final RecyclerView list = (RecyclerView) first.findViewById(R.id.iRecyclerView);
        waitFor(() -> rows(list) == 6);
        server.stop();
        FragmentActivity second = Robolectric.setupActivity(FragmentActivity.class);
        second.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NewsListFragmentBak.newInstance("1")).commitNow();
        final RecyclerView cached = (RecyclerView) second.findViewById(R.id.iRecyclerView);
        // Checked right after commitNow, with no wait, so the cached rows must be in place as soon
        // as the view is created.
        assertEquals(6, rows(cached));
        // The failed network request is still reported by a toast, while the loading page stays
        // hidden and the cached list stays shown.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.GONE, second.findViewById(R.id.loading_page).getVisibility());
        assertEquals(View.VISIBLE, cached.getVisibility());
    }
}
