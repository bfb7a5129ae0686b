/*
 * Robolectric tests that open the module's screens against the test server and check what each
 * screen shows, requests or starts. These screens include the home tabs, the dislike dialog, the
 * subject, topic and author lists, and the web page with its JS bridge. The base class's setUp
 * starts a fresh server for each test and points the API host at it. Replies arrive off the main
 * thread, so tests poll with waitFor, which idles the main looper between checks. The two list
 * helpers wait for real rows to appear and then read the server's recorded calls to learn which
 * endpoint a screen used.
 */
package com.dalvavex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.subject.SubjectActivity;
import com.dalvavex.video.topic.TopicActivity;
import com.dalvavex.video.webview.JavascriptInterface;
import com.dalvavex.video.webview.WebViewActivity;
import com.dalvavex.video.webview.WebViewFragment;
import com.dalvavex.video.widget.PagerSlidingTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * Inherits the per-test server, openHome, find and waitFor from VideoServerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPagesTest extends VideoServerTest {
    /**
     * Builds an Intent carrying one string extra and drives the activity through create, start and
     * resume with setup(). It suits only screens that need a single string extra.
     */
    private Activity open(Class<? extends Activity> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Passes once the list holds at least one data row, then requires the latest server call to be
     * the given path. Because only the last call is checked, a later request from the screen would
     * fail this even if the expected call was made.
     */
    private void assertListFills(final Activity activity, String path) throws Exception {
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.common_list_view);
            // With headers or footers added, the ListView's adapter count includes them. For
            // example, a count of 3 with one header and one footer gives 3 > 2, which means one
            // real row.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        assertEquals(path, server.calls().get(server.calls().size() - 1).path);
    }

    @Test
    public void homeScreenShowsCategoryTabsAndOpensSearch() throws Exception {
        Activity home = openHome();
        final PagerSlidingTab tabs = home.findViewById(R.id.tabs);
        // Waits until the strip's first child holds three children, so the category reply has been
        // turned into tabs.
        waitFor(() -> tabs.getChildCount() > 0 && ((ViewGroup) tabs.getChildAt(0)).getChildCount() == 3);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("推荐", ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getPageTitle(0));
        home.findViewById(R.id.tab_search).performClick();
        // Robolectric records the started Intent instead of launching it, so the test reads the
        // target class from it.
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The tab strip's saved state comes back through a parcel, as when the process was killed in the background. */
    @Test
    public void theTabStripsSavedStateSurvivesAParcel() throws Exception {
        Activity home = openHome();
        PagerSlidingTab tabs = home.findViewById(R.id.tabs);
        // No assertion follows: the test passes if writing and reading the saved state back
        // through a real Parcel throws nothing.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(tabs.onSaveInstanceState(), 0);
        // Rewinds to the start so the read sees what was just written; otherwise it would read
        // past the data.
        parcel.setDataPosition(0);
        // The tab strip's class loader is passed so its saved-state class can be found while
        // unparcelling.
        tabs.onRestoreInstanceState(parcel.readParcelable(PagerSlidingTab.class.getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void dislikeWithTwoReasonsReachesTheServerAndCancelSendsNothing() throws Exception {
        Activity home = openHome();
        final ListView list = home.findViewById(R.id.common_list_view);
        // Waits until a visible row offers a More button, which needs the feed to have loaded and
        // been laid out.
        waitFor(() -> moreOfFirstVideo(list) != null);
        Dialog cancelled = openDislikeDialog(home, list);
        ((ViewGroup) cancelled.findViewById(R.id.dislike_layout_dislikechoices)).getChildAt(0).performClick();
        cancelled.findViewById(R.id.dislike_dialog_cancel_view).performClick();
        // Cancel must dismiss the dialog. The single dislike call counted at the end also shows
        // that cancelling sent nothing.
        assertEquals(false, cancelled.isShowing());

        Dialog dislike = openDislikeDialog(home, list);
        ViewGroup chips = dislike.findViewById(R.id.dislike_layout_dislikechoices);
        assertEquals(3, chips.getChildCount());
        chips.getChildAt(0).performClick();
        // Picks the first and third of the three reasons and skips the middle one.
        chips.getChildAt(2).performClick();
        dislike.findViewById(R.id.dislike_dialog_notinterrest).performClick();
        // Both reasons go in one request (see the call count below), and the server records one
        // entry per reason, in the order the chips were picked.
        waitFor(() -> server.dislikes().size() == 2);
        assertEquals("看过了", server.dislikes().get(0).getJSONArray("dislike").getString(0));
        assertEquals("画质差", server.dislikes().get(1).getJSONArray("dislike").getString(0));
        assertEquals(1, server.calls().stream().filter(c -> c.path.equals("/api/sdk/video/dislike")).count());
    }

    /** The item's More button, then "not interested" in the panel: the reasons dialog. */
    private static Dialog openDislikeDialog(Activity home, ListView list) {
        // The looper is idled after each click so the dialog that the click posts is actually
        // shown before it is read.
        moreOfFirstVideo(list).performClick();
        ShadowLooper.idleMainLooper();
        // The newest dialog here is the More panel, and its label is searched for in the panel's
        // view tree.
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) find(panel, home.getString(R.string.more_item_no_interest)).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // Idled after the panel item's click, the newest dialog is now the reasons dialog opened
        // by that item.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only rows currently laid out are children of a ListView, so this returns the first visible
     * row's More view. It returns null before any row is laid out, and waitFor polls on that.
     */
    private static View moreOfFirstVideo(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.more_root) != null) {
                return list.getChildAt(i).findViewById(R.id.more_root);
            }
        }
        return null;
    }

    @Test
    public void subjectPageListsItsVideos() throws Exception {
        assertListFills(open(SubjectActivity.class, SubjectActivity.QID_EXTRA, "s1"), "/hotrizon2/special/detail");
    }

    @Test
    public void topicPageListsItsVideos() throws Exception {
        assertListFills(open(TopicActivity.class, "topic_id", "t1"), "/hotrizon2/topic/detail");
    }

    @Test
    public void authorPageShowsHeaderAndVideos() throws Exception {
        Activity activity = open(MediaPublisherActivity.class, MediaPublisherActivity.EXTRA_QID, "a1");
        assertListFills(activity, "/api/sdk/video/protal");
        // An author whose page loads normally keeps the violation view hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.author_violation).getVisibility());
    }

    @Test
    public void offlineAuthorShowsTheViolationView() throws Exception {
        // For qid "a4" the test expects the violation view to become visible instead of the list.
        final Activity activity = open(MediaPublisherActivity.class, MediaPublisherActivity.EXTRA_QID, "a4");
        waitFor(() -> activity.findViewById(R.id.author_violation).getVisibility() == View.VISIBLE);
    }

    @Test
    public void webPageLoadsAndAnswersTheJsBridge() throws Exception {
        String url = server.baseUrl() + "hotrizon2/report?vid=v1";
        Activity activity = open(WebViewActivity.class, WebViewActivity.EXTRA_URL, url);
        // The fragment adds its WebView to this container after the activity is set up, so the
        // test waits for a child.
        waitFor(() -> activity.findViewById(R.id.fragment_webview) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.fragment_webview)).getChildCount() > 0);
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.fragment_webview)).getChildAt(0);
        // The shadow WebView records the last URL passed to loadUrl, so the page must have been
        // loaded with exactly the given URL.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Takes the object registered under JS_NAME, the same one page scripts would call.
        JavascriptInterface bridge = (JavascriptInterface) shadowOf(webView).getJavascriptInterface(WebViewFragment.JS_NAME);
        bridge.doCopy("video link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("video link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.close();
        // The bridge's close() on the web page finishes that activity.
        assertEquals(true, activity.isFinishing());
    }

    /** The bridge's calls come on its own thread: a page's close() on the module's home backs out of the full-screen player. */
    @Test
    public void closeFromTheBridgesThreadLeavesTheFullScreenPlayer() throws Exception {
        Activity home = openHome();
        PlayerView player = PlayerHolder.getInstance().getPlayerView(home);
        // Enters full screen first; the idle lets the posted layout change take effect before the
        // bridge is called.
        player.toggleFullScreen();
        ShadowLooper.idleMainLooper();
        // The second argument is null here, so only the activity passed in is available to the
        // bridge.
        final JavascriptInterface bridge = new JavascriptInterface(home, null);
        // A one-slot array carries any throwable out of the lambda, because the lambda cannot
        // assign a local variable.
        final Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                bridge.close();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        // Joins so close() has fully returned before the main looper runs whatever it posted.
        thread.join();
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        assertTrue(player.isPortrait());
        // On the home screen in full screen, close() only leaves full screen: the player is back
        // in portrait and the activity keeps running.
        assertFalse(home.isFinishing());
    }
}
