/*
 * Drives the launcher's video tab against a stub video server that is started for each test. setUp
 * points the video module's URL settings at the server, and tearDown stops it and clears the
 * player plugin's static instance. Tests open MainActivity, select tab 1 and take its
 * LiveFragment. They then reach the shown VideoListFragment's ListView through recursive helpers
 * over child fragments and view trees. waitFor polls each condition while running the main looper.
 * The cases cover channel tabs and paging, inline play moving between rows, full screen and back,
 * and the cached feed when the server is stopped or the cache is old.
 */
package cn.prilafen.news.wangfei.fragment;

import static com.dalvavex.video.VideoServerTest.addClip;
import static com.dalvavex.video.VideoServerTest.fingerTap;
import static com.dalvavex.video.VideoServerTest.turn;
import static com.dalvavex.video.VideoServerTest.useWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.MainActivity;

import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.widget.video.VideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.video.VideoServer;
import tv.danmaku.ijk.media.FullEmbedView;
import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    /**
     * A stub server created in setUp for each test and stopped in tearDown.
     */
    private VideoServer server;

    @Before
    public void setUp() {
        server = VideoServer.start();
        // Both settings are static, so every video request made during the test goes to this
        // server. Activities are only built after this point.
        UrlUtils.defaultScheme = UrlUtils.SCHEME_HTTP;
        UrlUtils.setApiHost(server.host());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the player plugin singleton keeps the state the video list's player left; later player tests need a fresh one
        java.lang.reflect.Field plugin = com.qihoo.videocloud.QHVCPlayerPlugin.class.getDeclaredField("sInstance");
        // setAccessible lets the reflective write pass access checks. set(null, null) writes the
        // static field, where the first null stands for no instance.
        plugin.setAccessible(true);
        plugin.set(null, null);
    }

    /**
     * Polls done until it returns true, and fails with an AssertionError after 15 seconds. Each
     * round runs the main looper's pending work, then sleeps 20 ms so other threads can post more.
     * A condition that is already true returns before any idling.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search through child fragments for the VideoListFragment of the page that is
     * shown. Fragments whose user-visible hint is false are skipped along with their subtree, so
     * off-screen pages are never chosen. It returns null until a visible list fragment exists,
     * which is why the waits check for null first.
     */
    static VideoListFragment findList(Fragment parent) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (!f.getUserVisibleHint()) {
                continue;
            }
            if (f instanceof VideoListFragment) {
                return (VideoListFragment) f;
            }
            VideoListFragment inner = findList(f);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * A ListView ends the descent: its adapter items are read and its child views are not visited.
     * Only plain VideoResInfo items count, and SubjectVideoResInfo items are left out. For
     * example, ten videos plus one subject entry give ten titles.
     */
    static void collect(View v, List<String> out) {
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                if (item instanceof com.dalvavex.video.datamanager.VideoResInfo && !(item instanceof com.dalvavex.video.datamanager.SubjectVideoResInfo)) {
                    out.add(((com.dalvavex.video.datamanager.VideoResInfo) item).title);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Selects the tab at index 1 and idles the main looper so the fragment change runs. It then
     * returns the first LiveFragment among the activity's top-level fragments, and fails the test
     * if there is none.
     */
    static LiveFragment openVideoTab(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment) {
                return (LiveFragment) f;
            }
        }
        throw new AssertionError("no LiveFragment");
    }

    /** The launcher's Video tab lists its channels and each page's feed; pull to refresh brings newer videos,
     *  the end of the list loads the next page. */
    @Test
    public void videoTabShowsCategoriesAndEachPageListsItsFeed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final LiveFragment live = openVideoTab(controller);

        final TabLayout tabs = (TabLayout) live.getView().findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("美食", tabs.getTabAt(2).getText());

        waitFor(() -> findList(live) != null && titles(findList(live).getView()).size() == 10);
        final VideoListFragment page = findList(live);
        assertEquals("城市清晨的第一班地铁", titles(page.getView()).get(0));

        server.addVideo(new org.json.JSONObject("{\"id\":\"2001\",\"channel\":1,\"title\":\"刚刚发布的视频\",\"author\":\"a1\",\"duration\":\"01:00\",\"playCnt\":1,\"publicTime\":1767000000}"));
        // A video added after the first load only shows if pull to refresh asks the server again.
        // That request must carry direction "up" and put the new video first.
        pullRefresh(page.getView()).setRefreshing(true, true);
        waitFor(() -> titles(page.getView()).contains("刚刚发布的视频"));
        assertEquals("刚刚发布的视频", titles(page.getView()).get(0));
        assertEquals("up", server.lastCall("/api/sdk/video/list").query.get("direction"));

        server.addVideo(new org.json.JSONObject("{\"id\":\"2002\",\"channel\":1,\"title\":\"下一页的视频\",\"author\":\"a1\",\"duration\":\"01:00\",\"playCnt\":1,\"publicTime\":1766000000}"));
        ListView list = listOf(page.getView());
        // Selecting the last row reaches the end of the list, which must request the next page
        // with direction "down".
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> titles(page.getView()).contains("下一页的视频"));
        assertEquals("down", server.lastCall("/api/sdk/video/list").query.get("direction"));

        controller.pause().stop().destroy();
    }

    /** A row shows its title and play icon over the cover; a tap on the play icon plays that video in the row,
     *  a tap on the next row's icon moves play there and the first row shows its play icon again. */
    @Test
    public void tappingARowsPlayIconPlaysItInlineAndASecondTapMovesPlay() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final LiveFragment live = openVideoTab(controller);
        waitFor(() -> findList(live) != null && titles(findList(live).getView()).size() == 10);
        final ListView list = listOf(findList(live).getView());
        int firstRow = 0;
        // Rows before the first VideoResInfo hold other item types. Skipping them makes firstRow
        // the first video, and the next position is also cast as a video.
        while (!(list.getItemAtPosition(firstRow) instanceof VideoResInfo)) {
            firstRow++;
        }
        // Scrolling firstRow to the top and idling makes child 0 and child 1 the views for
        // firstRow and firstRow + 1.
        list.setSelectionFromTop(firstRow, 0);
        ShadowLooper.idleMainLooper();
        final View first = list.getChildAt(0);
        final View second = list.getChildAt(1);
        VideoResInfo video = (VideoResInfo) list.getItemAtPosition(firstRow);
        VideoResInfo next = (VideoResInfo) list.getItemAtPosition(firstRow + 1);
        useWifi();
        // Each video's media URL under the stub server is passed to addClip, so both rows can be
        // played in turn.
        for (VideoResInfo v : new VideoResInfo[] {video, next}) {
            addClip(server.baseUrl() + "media/" + v.videoId + ".mp4", 60000);
        }
        assertEquals(video.title, ((TextView) first.findViewById(R.id.video_title)).getText().toString());
        assertTrue(shownInFull(first.findViewById(R.id.adapter_video_iv_cover)) && shownInFull(first.findViewById(R.id.detail_block)));

        tap(first.findViewById(R.id.img_ic_play));
        waitFor(() -> playsIn(first, video));
        assertEquals(View.GONE, first.findViewById(R.id.adapter_player_control).getVisibility());

        tap(second.findViewById(R.id.img_ic_play));
        waitFor(() -> playsIn(second, next));
        assertTrue(first.findViewById(R.id.img_ic_play).isShown());
        controller.pause().stop().destroy();
    }

    /** A row plays inline; its full-screen button with the device turned plays it over the whole window, and back
     *  (the launcher asks the player first) turns it upright into its row, still playing, the app still open. */
    @Test
    public void backInFullScreenReturnsToThePlayingRow() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final LiveFragment live = openVideoTab(controller);
        waitFor(() -> findList(live) != null && titles(findList(live).getView()).size() == 10);
        useWifi();
        addClip(server.baseUrl() + "media/1001.mp4", 60000);
        tap(live.getView().findViewById(R.id.img_ic_play));
        // This is the player view PlayerHolder keeps for this activity. The same object is
        // followed into full screen and back.
        final PlayerView player = PlayerHolder.getInstance().getPlayerView(controller.get());
        waitFor(() -> player.isPlaying());
        // The player is touched before the full-screen button is tapped, because tap fails unless
        // that button shows in full.
        fingerTap(controller.get(), player);
        tap(controller.get().findViewById(R.id.view_jky_player_fullscreen));
        turn(controller, "+land");
        // In full screen the player's parent is a FullEmbedView. After back and turning upright,
        // its grandparent must be a VideoController instead.
        assertTrue(player.getParent() instanceof FullEmbedView && player.isPlaying());

        controller.get().onBackPressed();
        turn(controller, "+port");
        assertFalse(controller.get().isFinishing());
        assertTrue(player.isPlaying() && player.getParent().getParent() instanceof VideoController);
        controller.pause().stop().destroy();
    }

    /** The view shows on screen in full: visible, and no parent clips it. */
    static boolean shownInFull(View v) {
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when nothing shows, and a partly clipped view gives a
        // smaller rectangle. For example, a 100 by 50 view clipped by 20 pixels shows 100 by 30
        // and fails.
        return v.isShown() && v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight();
    }

    /** A finger's tap: on a view that shows in full. */
    static void tap(View v) {
        // Asserting first means a hidden or clipped view fails the test, instead of taking a click
        // no finger could give.
        assertTrue(shownInFull(v));
        v.performClick();
    }

    /** The list's player sits in this row's player area and plays this video. */
    static boolean playsIn(View row, VideoResInfo video) {
        ViewGroup container = (ViewGroup) row.findViewById(R.id.adapter_video_container);
        return container.getChildCount() == 1 && container.getChildAt(0) instanceof PlayerView
                && ((PlayerView) container.getChildAt(0)).isPlaying() && video.videoId.equals(((PlayerView) container.getChildAt(0)).getVideoId());
    }

    /** With the server down the cached feed shows: on the Video tab opened anew, and on a page whose view is made anew. */
    @Test
    public void withTheServerDownTheCachedListShows() throws Exception {
        loadFeedOnce();
        // Stopping the server after one full load leaves only the cache to fill the next launcher.
        server.stop();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final LiveFragment live = openVideoTab(controller);
        waitFor(() -> findList(live) != null && titles(findList(live).getView()).size() == 10);
        ViewPager pager = (ViewPager) live.getView().findViewById(R.id.news_viewpager);
        // Jumping to page 2 and back without animation, with an idle in between, is what remakes
        // page 0's view. The wait that follows checks the remade list, filled from the cache.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0, false);
        waitFor(() -> titles(findList(live).getView()).size() == 10);
        assertEquals("城市清晨的第一班地铁", titles(findList(live).getView()).get(0));
        controller.pause().stop().destroy();
    }

    /** A cached feed more than two hours old is refreshed from the server as soon as it shows. */
    @Test
    public void aCachedFeedOlderThanTwoHoursIsRefreshed() throws Exception {
        loadFeedOnce();
        server.addVideo(new org.json.JSONObject("{\"id\":\"2003\",\"channel\":1,\"title\":\"缓存过期后的新视频\",\"author\":\"a1\",\"duration\":\"01:00\",\"playCnt\":1,\"publicTime\":1767000000}"));
        // Setting the tab's last request to one second beyond REFRESH_INTERVAL_MS makes the cache
        // count as old when the tab opens. The added video can only appear through a new request.
        com.dalvavex.video.video.TabRefreshTime.putTabRequestTime("推荐", System.currentTimeMillis() - VideoListFragment.REFRESH_INTERVAL_MS - 1000);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final LiveFragment live = openVideoTab(controller);
        waitFor(() -> findList(live) != null && titles(findList(live).getView()).contains("缓存过期后的新视频"));
        assertEquals("缓存过期后的新视频", titles(findList(live).getView()).get(0));
        controller.pause().stop().destroy();
    }

    /** Opens the Video tab until the first page lists its feed (which fills the cache), then closes the launcher. */
    static void loadFeedOnce() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        final LiveFragment loaded = openVideoTab(first);
        waitFor(() -> findList(loaded) != null && titles(findList(loaded).getView()).size() == 10);
        first.pause().stop().destroy();
    }

    static ListView listOf(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listOf(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    static com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout pullRefresh(View v) {
        // The list's direct parent must be the PullRefreshLayout, or this throws
        // ClassCastException. A tree without any ListView throws NullPointerException.
        return (com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout) listOf(v).getParent();
    }
}
