/*
 * Exercises the video details page against the test `server`. It covers opening from a list item
 * or the module home, the title, related videos and comments, replies and likes, the player's tap
 * bar, full screen with rotation, the more and share panels, the topic strip, the previous-video
 * history, offline videos and related paging. A few widgets are also tested on their own. Page
 * tests open through VideoNavigator and reset its static lastClickTime first, so that back-to-back
 * opens are not swallowed by its click guard. They then build VideoDetailsActivity from the
 * captured Intent. Server-driven content is awaited with waitFor, and click effects are settled by
 * idling the main looper. Private helpers find the details ListView, count requests or related
 * rows, tap items in the more panel and compare the shown title.
 */
package com.dalvavex.video.videodetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoServerTest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.UnknownItemBean;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.share.activity.PosterShareActivity;
import com.dalvavex.video.topic.TopicActivity;
import com.dalvavex.video.ui.suggestlist.SuggestListCallback;
import com.dalvavex.video.ui.suggestlist.VideoSuggestList;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.comment.CommentListAdapter;
import com.dalvavex.video.videodetails.ui.comment.CommentSubListFragment;
import com.dalvavex.video.videodetails.ui.fragment.VideoHistoryStack;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.webview.WebViewActivity;
import com.dalvavex.video.widget.FolderTextView;
import com.dalvavex.video.widget.video.VideoController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.FullEmbedView;
import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.support.NetMonitor;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest extends VideoServerTest {
    @Test
    public void detailsShowTitleRelatedVideosAndComments() throws Exception {
        VideoResInfo info = new VideoResInfo();
        // The JSON mirrors one list item: an id, a title and a postfix.
        info.parse(new JSONObject().put("id", "1001").put("title", "城市清晨的第一班地铁").put("postfix", "vid=1001"));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(VideoNavigator.class, "lastClickTime", 0L); // its one-second click guard
        VideoNavigator.openVideoDetails(list, info, 3, "test");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The position passed to openVideoDetails, 3, travels to the page as the param_video_pos
        // extra.
        assertEquals(3, intent.getExtras().getInt("param_video_pos"));

        final Activity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        // The title is filled in after the page loads its data, so this polls until tv_video_title
        // shows the expected text.
        waitFor(() -> {
            TextView title = details.findViewById(R.id.tv_video_title);
            return title != null && "城市清晨的第一班地铁".equals(title.getText().toString());
        });
        // The details list is the first child of list_container, and its header views come before
        // the data rows.
        final ListView listView = (ListView) ((android.view.ViewGroup) details.findViewById(R.id.list_container)).getChildAt(0);
        // More rows than headers plus one means at least one related video has arrived, with at
        // least one further row after it.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + 1);
        // The first row after the headers is a related video.
        assertTrue(listView.getAdapter().getItem(listView.getHeaderViewsCount()) instanceof VideoResInfo);
        // the comments the page loaded follow the related videos (or the no-comment row)
        Object last = listView.getAdapter().getItem(listView.getAdapter().getCount() - 1);
        assertTrue(last instanceof CommentsDecodeBean.Comment || last instanceof UnknownItemBean);
        // The related-videos request was made with the opened video's id.
        assertEquals("1001", server.lastCall("/api/sdk/video/relate").query.get("id"));
    }

    /** Opens the details page of a video from a list item, as the feed does. */
    private Activity openDetails(String id, String title) throws Exception {
        VideoResInfo info = new VideoResInfo();
        info.parse(new JSONObject().put("id", id).put("title", title).put("postfix", "vid=" + id));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The guard is reset on each call, because one test may open several pages in a row.
        ReflectionHelpers.setStaticField(VideoNavigator.class, "lastClickTime", 0L);
        VideoNavigator.openVideoDetails(list, info, 0, "test");
        // Builds the details page from the Intent that openVideoDetails just started on the host
        // activity.
        return Robolectric.buildActivity(VideoDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Relies on list_container's first child being the ListView. Any other view there would fail
     * the cast.
     */
    private static ListView detailsList(Activity details) {
        return (ListView) ((android.view.ViewGroup) details.findViewById(R.id.list_container)).getChildAt(0);
    }

    @Test
    public void commentRepliesOpenAndALikeCountsOnTheServer() throws Exception {
        final VideoDetailsActivity details = (VideoDetailsActivity) openDetails("1001", "城市清晨的第一班地铁");
        final ListView listView = detailsList(details);
        // Polls until the last row is a real comment, not the no-comment UnknownItemBean row.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getItem(listView.getAdapter().getCount() - 1)
                instanceof CommentsDecodeBean.Comment);
        ListAdapter adapter = listView.getAdapter();
        // A null convertView makes the adapter inflate a fresh row, so the row can be checked
        // without it being on screen.
        View row = adapter.getView(adapter.getCount() - 1, null, listView);
        assertEquals("每天都坐这班车", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        row.findViewById(R.id.sub1).performClick(); // three replies, two shown: the row opens them all
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Opening the replies puts a CommentSubListFragment into comment_list_container on the
        // activity's support fragment manager.
        final CommentSubListFragment replies = (CommentSubListFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.comment_list_container);
        waitFor(() -> {
            ListView list = replies.getView() == null ? null : replies.getView().findViewById(R.id.common_list_view);
            // Only data rows are counted: the adapter count minus headers and footers must equal
            // the three replies.
            return list != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3;
        });
        // The replies request carried the parent comment's id, c1, as pid.
        assertEquals("c1", server.lastCall("/comment/lists").query.get("pid"));
        // findViewById returns the first zan_click_area in the fragment's view.
        TextView like = replies.getView().findViewById(R.id.zan_click_area);
        like.performClick();
        // One tap must bring both the shown like count and the server's stored count for c1 to 6.
        waitFor(() -> "6".equals(like.getText().toString()));
        assertEquals(6, server.likes("c1"));

        replies.getView().findViewById(R.id.tv_tag_back).performClick(); // closing the replies shows the details list again
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(listView.isShown());
        // After going back, the replies fragment is removed and the details list is shown again.
        assertNull(details.getSupportFragmentManager().findFragmentById(R.id.comment_list_container));
    }

    /** The module home's first row opens its details page, as the Video tab's feed does. */
    private static ActivityController<VideoDetailsActivity> openFirstRowDetails() throws Exception {
        NetMonitor.setIgnore(false); // as the app starts: it asks before playing on mobile data (an earlier test's "continue" lasts the process)
        Activity home = openHome();
        // The home page fills in asynchronously, so this waits until a detail_block exists before
        // clicking it.
        waitFor(() -> home.findViewById(R.id.detail_block) != null);
        ReflectionHelpers.setStaticField(VideoNavigator.class, "lastClickTime", 0L);
        home.findViewById(R.id.detail_block).performClick();
        // The controller is returned rather than the activity, so the caller can also rotate it.
        return Robolectric.buildActivity(VideoDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** A finger on the playing video shows the player's bar with 更多 and asks for no new play address; full screen
     *  by its button, the device turned, keeps the video playing in full; back turns it upright into the page again. */
    @Test
    public void aTapOnThePlayingVideoShowsItsBarAndFullScreenTurnsAndComesBack() throws Exception {
        // Wi-Fi is used so that playback starts without the mobile-data question.
        useWifi();
        // Media is registered for the URL the page will play, so the player can actually reach the
        // playing state.
        addClip(server.baseUrl() + "media/1001.mp4", 60000);
        ActivityController<VideoDetailsActivity> controller = openFirstRowDetails();
        final VideoDetailsActivity details = controller.get();
        final PlayerView player = ((VideoController) details.findViewById(R.id.adapter_video_layout)).getPlayer();
        // Waiting until the control bar is hidden means the tap has to bring it up, not find it
        // already showing.
        waitFor(() -> player.isPlaying() && !details.findViewById(R.id.adapter_player_control).isShown());
        fingerTap(details, player);
        assertTrue(details.findViewById(R.id.app_video_menu).isShown());
        // One play request so far: tapping the video reuses the address it already has.
        assertEquals(1, requests("/api/sdk/video/play"));

        fingerTap(details, details.findViewById(R.id.view_jky_player_fullscreen));
        // The fullscreen button is tapped first, then the configuration is turned to landscape, as
        // a device would be.
        turn(controller, "+land");
        // In full screen the same PlayerView is moved into a FullEmbedView and keeps playing.
        assertTrue(player.getParent() instanceof FullEmbedView && player.isPlaying());
        // After the turn, the full-screen control overlay, found by its tag on the decor view, is
        // hidden.
        assertFalse(details.getWindow().getDecorView().findViewWithTag(PlayerView.PLAYER_FULL_CONTROL_TAG).isShown());
        details.onBackPressed();
        // Back followed by a turn to portrait must leave the page open, with the player back
        // inside adapter_video_container.
        turn(controller, "+port");
        assertFalse(details.isFinishing());
        assertEquals(R.id.adapter_video_container, ((View) player.getParent()).getId());
        assertTrue(player.isPlaying());
        // Still one play request after the whole round trip, so full screen and return asked for
        // no new address.
        assertEquals(1, requests("/api/sdk/video/play"));
    }

    /** How many requests the stand-in has had for this path. */
    private int requests(String path) {
        int n = 0;
        for (stubs.video.VideoServer.Call call : server.calls()) {
            // Counts every recorded call whose path equals the argument exactly.
            n += call.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** The player's 更多 (its top bar shows over the mobile-data prompt) opens the more panel, whose items do their jobs. */
    @Test
    public void thePlayersMorePanelItemsDoTheirJobs() throws Exception {
        final Activity details = openFirstRowDetails().get();
        // No useWifi here. The test waits for both the title and the player's menu button before
        // using the panel.
        waitFor(() -> showsTitle(details, "城市清晨的第一班地铁") && details.findViewById(R.id.app_video_menu).isShown());
        tapInMore(details, R.string.share_item_haibao);
        // The poster item starts PosterShareActivity.
        assertEquals(PosterShareActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        tapInMore(details, R.string.share_item_copy);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item puts on the clipboard a text that contains "clickfrom=copyurl".
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("clickfrom=copyurl"));

        tapInMore(details, R.string.more_item_feedback);
        Intent report = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The feedback item opens WebViewActivity, with a url extra that contains the report path
        // for video 1001.
        assertTrue(report.getStringExtra("url").contains("hotrizon2/report?vid=1001"));

        tapInMore(details, R.string.more_item_no_interest);
        Dialog dislike = ShadowDialog.getLatestDialog();
        ((ViewGroup) dislike.findViewById(R.id.dislike_layout_dislikechoices)).getChildAt(1).performClick();
        dislike.findViewById(R.id.dislike_dialog_notinterrest).performClick();
        // The dislike reaches the server asynchronously. Exactly one is recorded, and its vid is
        // 1001.
        waitFor(() -> server.dislikes().size() == 1);
        assertEquals("1001", server.dislikes().get(0).getString("vid"));
    }

    /** Taps 更多 on the player, then the panel item with that label (the row scrolled to it, as a finger swipes it). */
    private static void tapInMore(Activity details, int label) {
        details.findViewById(R.id.app_video_menu).performClick();
        // Idling lets the panel dialog be created before its views are searched.
        ShadowLooper.idleMainLooper();
        // find locates the view showing the label, or gives null when none shows it. Its parent is
        // taken as the clickable panel item.
        View item = (View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details.getString(label)).getParent();
        ((View) item.getParent().getParent()).scrollTo(item.getLeft(), 0);
        item.performClick();
        // Idling runs the click's effect, so the caller can assert on it straight away.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The player's share button opens the share panel. The details page's own (PGC) style hides that button; the
     * UGC details style shows it beside 更多, as the test does here.
     */
    @Test
    public void thePlayersShareButtonOpensTheSharePanel() throws Exception {
        final Activity details = openFirstRowDetails().get();
        waitFor(() -> details.findViewById(R.id.app_video_menu).isShown());
        View share = details.findViewById(R.id.app_video_shgk);
        // The share button is forced visible, as the UGC style would show it, before it is
        // clicked.
        share.setVisibility(View.VISIBLE);
        share.performClick();
        ShadowLooper.idleMainLooper();
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(panel, details.getString(R.string.share_weixin)));
        // The share panel has the share_weixin item but not the not-interested item, which tells
        // it apart from the more panel.
        assertNull(find(panel, details.getString(R.string.more_item_no_interest)));
    }

    /** The page asks for the topic by its video's id: the strip shows the topic holding it and its title opens the
     *  topic page; the unfolded title shows the video's release time (seed publicTime 1765996400, 2025-12-17). */
    @Test
    public void topicStripTitleOpensTheTopicAndTheReleaseTimeShows() throws Exception {
        final Activity details = openDetails("1001", "城市清晨的第一班地铁");
        waitFor(() -> {
            // The topic strip sits in ll_header2. Its title is polled until it is shown and reads
            // "城市漫游".
            TextView topic = details.findViewById(R.id.ll_header2).findViewById(R.id.title);
            return topic.isShown() && "城市漫游".equals(topic.getText().toString());
        });
        details.findViewById(R.id.ll_header2).findViewById(R.id.title).performClick();
        Intent topic = shadowOf(details).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // The topic page is started with the topic's id, t1, in the topic_id extra.
        assertEquals("t1", topic.getStringExtra("topic_id"));

        // Unfolding the title area through iv_video_fold is what makes tv_video_release_time
        // visible.
        details.findViewById(R.id.iv_video_fold).performClick();
        TextView released = details.findViewById(R.id.tv_video_release_time);
        assertTrue(released.isShown());
        // The assert's message is the field's own text, so a failure prints what it actually
        // showed.
        assertTrue(released.getText().toString(), released.getText().toString().contains("12-17"));
    }

    private static boolean showsTitle(Activity details, String title) {
        TextView view = details.findViewById(R.id.tv_video_title);
        // Null-safe, because the title view may not exist yet while the page is still loading.
        return view != null && title.equals(view.getText().toString());
    }

    @Test
    public void previousGoesBackThroughTheHistoryToTheFirstVideo() throws Exception {
        // The history stack is cleared, so that videos opened by earlier tests cannot feed the
        // previous button.
        VideoHistoryStack.clear();
        final Activity details = openDetails("1001", "城市清晨的第一班地铁");
        final ListView first = detailsList(details);
        waitFor(() -> showsTitle(details, "城市清晨的第一班地铁") && first.getAdapter() != null
                && first.getAdapter().getCount() > first.getHeaderViewsCount() + first.getFooterViewsCount());
        // The first data row sits right after the headers. performItemClick takes that adapter
        // position, with a null view.
        int pos = first.getHeaderViewsCount();
        final VideoResInfo related = (VideoResInfo) first.getAdapter().getItem(pos);
        first.performItemClick(null, pos, 0);
        waitFor(() -> showsTitle(details, related.title));
        View previous = details.findViewById(R.id.view_jky_player_center_pre);
        // Once a second video has been opened from the first, the previous button in the player's
        // centre is visible.
        assertEquals(View.VISIBLE, previous.getVisibility());

        previous.performClick();
        waitFor(() -> showsTitle(details, "城市清晨的第一班地铁"));
        // Going back loads the first video again and makes a fresh detail request for id 1001.
        assertEquals("1001", server.lastCall("/api/sdk/video/detail").query.get("id"));
    }

    /** The play address answers errno 200000: the page finishes and hands the video back as its result. */
    @Test
    public void aVideoGoneOfflineFinishesWithItsResult() throws Exception {
        useWifi();
        // The server is set to report video 1001 as offline before the page is opened.
        server.setOffline("1001");
        final Activity details = openDetails("1001", "城市清晨的第一班地铁");
        waitFor(() -> server.lastCall("/api/sdk/video/play") != null);
        // Up to 100 rounds of 100 ms looper time, plus a short real sleep so background threads
        // can post back, wait for the page to finish.
        for (int i = 0; i < 100 && !details.isFinishing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The finished page returns RESULT_OK, with the offline video under the
        // OFFLINE_VIDEO_RES_INFO extra, and its videoId is 1001.
        VideoResInfo gone = shadowOf(details).getResultIntent().getParcelableExtra(VideoPgcDetailsFragment.OFFLINE_VIDEO_RES_INFO);
        assertEquals("1001", gone.videoId);
    }

    /** A long comment shows its first three lines; a tap on the last line shown opens the whole text. */
    @Test
    public void aTapOnAFoldedCommentsLastLineUnfoldsIt() {
        FolderTextView text = new FolderTextView(RuntimeEnvironment.getApplication(), null);
        text.setText("一\n二\n三\n四\n五");
        // A fixed width of 400 with unspecified height lets the view wrap its five short lines
        // under its own line limit.
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 400, text.getMeasuredHeight());
        // The ACTION_UP lands at x 10, one pixel below the top of line index 2, which is the third
        // and last line shown.
        text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, text.getLayout().getLineTop(2) + 1, 0));
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        // After the tap the line limit is lifted to Integer.MAX_VALUE, and getClickTail reports
        // that the tail was tapped.
        assertTrue(text.getClickTail());
    }

    @Test
    public void aVideoWithoutCommentsShowsTheNoCommentRow() throws Exception {
        // Video 1002 has no comments on the server.
        final Activity details = openDetails("1002", "山间小路骑行记");
        final ListView listView = detailsList(details);
        // Waits until the comment request has been made and the list ends with the no-comment row.
        waitFor(() -> server.lastCall("/comment/lists") != null && listView.getAdapter() != null
                && listView.getAdapter().getItem(listView.getAdapter().getCount() - 1) instanceof UnknownItemBean);
        ListAdapter adapter = listView.getAdapter();
        View row = adapter.getView(adapter.getCount() - 1, null, listView);
        // The no-comment row shows its empty-state title.
        assertEquals("暂无评论，快来抢沙发", ((TextView) row.findViewById(R.id.common_no_content_title)).getText().toString());
        assertEquals(0, details.findViewById(R.id.recyclerList).getHeight()); // in no topic: the empty strip takes no room
    }

    /** With comments off the end of the list pages the related videos; the empty page past the end shows the held-back rest and stops. */
    @Test
    public void relatedPagingShowsTheRestAndStopsAtTheEnd() throws Exception {
        Object setting = com.dalvavex.video.VideoHelper.get().getSetting();
        // Comments are switched off through a reflected field on the VideoHelper setting. The
        // finally block switches them back on, so later tests see comments again.
        ReflectionHelpers.setField(setting, "showComment", false); // the host's sdk_user_key.json switch "showcomment"
        try {
            final Activity details = openDetails("1001", "城市清晨的第一班地铁");
            final ListView listView = detailsList(details);
            // The first related page holds 10 videos.
            waitFor(() -> relatedShown(listView) == 10);
            for (int i = 0; i < 3; i++) {
                // Each pass jumps to the last row to ask for more. The first pass adds one video,
                // from 10 to 11, and the next two passes must leave the count at 11.
                listView.setSelection(listView.getAdapter().getCount() - 1);
                waitFor(() -> relatedShown(listView) == 11);
            }
            // Only two related requests are made: the first page and one more. The later scrolls
            // past the end ask for nothing.
            assertEquals(2, requests("/api/sdk/video/relate"));
        } finally {
            ReflectionHelpers.setField(setting, "showComment", true);
        }
    }

    private static int relatedShown(ListView listView) {
        int n = 0;
        // A missing adapter gives 0. Only VideoResInfo rows are counted, so headers, comments and
        // the load row are skipped.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            n += listView.getAdapter().getItem(i) instanceof VideoResInfo ? 1 : 0;
        }
        return n;
    }

    /** A comment row in the comment list shows its first two replies, each with its author. */
    @Test
    public void aCommentRowShowsItsFirstTwoReplies() throws Exception {
        CommentsDecodeBean.Comment comment = new CommentsDecodeBean.Comment();
        // ext and user_info are JSON text inside the JSON, which Comment.parse reads. sub_num says
        // 3, while only two replies are included.
        comment.parse(new JSONObject().put("id", "c1").put("message", "每天都坐这班车").put("ext", "{\"sub_num\":3}")
                .put("sub_comment", new JSONArray()
                        .put(new JSONObject().put("id", "r1").put("message", "我也是").put("user_info", "{\"nick_name\":\"小王\"}"))
                        .put(new JSONObject().put("id", "r2").put("message", "早上人少").put("user_info", "{\"nick_name\":\"小李\"}"))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentListAdapter adapter = new CommentListAdapter(activity, R.layout.fragment_video_details_comments_item);
        adapter.setItems(Collections.singletonList(comment));
        View row = adapter.getView(0, null, new ListView(activity));
        // Each reply line reads the author's nick_name, then " : ", then the reply message.
        assertEquals("小王 : 我也是", ((TextView) row.findViewById(R.id.tv_comment_sub1)).getText().toString());
        assertEquals("小李 : 早上人少", ((TextView) row.findViewById(R.id.tv_comment_sub2)).getText().toString());
    }

    /** A suggest list hands a row tap and each load-more at the list's end to its callback. */
    @Test
    public void aSuggestListReportsTapsAndEachLoadMore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSuggestList list = new VideoSuggestList(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.BottomLoadMore, "true").build());
        final List<String> calls = new ArrayList<>();
        list.setCallback(new SuggestListCallback() {
            public void onLoadMore() { calls.add("more"); }
            public void onRefresh() { calls.add("refresh"); }
            public void onVideoClick(VideoResInfo info) { calls.add(info.videoId); }
        });
        VideoResInfo info = new VideoResInfo();
        info.parse(new JSONObject().put("id", "1001").put("title", "城市清晨的第一班地铁"));
        list.setData(Collections.singletonList(info));
        // The list's first child is the ListView that holds the rows.
        ListView listView = (ListView) list.getChildAt(0);
        // Clicking the built row reports the video's id to onVideoClick.
        listView.getAdapter().getView(0, null, listView).performClick();
        AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();
        for (int i = 0; i < 2; i++) {
            // First position 0 with 2 visible of 2 in total puts the list at its end, and going
            // idle then asks to load more.
            scroll.onScroll(listView, 0, 2, 2);
            scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // setData is called again after each load-more, as a page arriving would, so the next
            // end-of-list scroll is reported too.
            list.setData(Collections.singletonList(info));
        }
        // One tap and two load-mores in order, with onRefresh never called.
        assertEquals(Arrays.asList("1001", "more", "more"), calls);
    }
}
