/*
 * Robolectric tests of the module's network and data layer, each run against a VideoServer started
 * fresh in setUp. setUp points UrlUtils at that server over http and inits VideoHelper before any
 * request is built, because built URLs read the host and scheme. Requests go out on HTTP threads
 * while callbacks may be posted to the main looper, so waitFor alternates idling the main looper
 * with short sleeps. Tests then read the server's recorded calls (path, query, form, headers) to
 * check what was sent. The tests cover category loading, URL schemes, errno handling, play-URL
 * caching, feed paging, form-post retries, multipart uploads, parcelling and ad lists.
 */
package com.dalvavex.video.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.datamanager.category.CategoryManager;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.sdk.VideoTypesLoader;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.video.VideoListCallback;
import com.dalvavex.video.video.VideoListLoader;
import com.dalvavex.video.video.bean.VideoUrlLoader;
import com.dalvavex.video.video.datastructure.AdVideoArrayList;
import com.dalvavex.video.videodetails.loader.RawUrlLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.video.VideoServer;

/** The video module's network and data layer against the video backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoDataLayerTest {
    /**
     * Started per test and stopped in tearDown, so calls recorded by one test never show up in
     * another.
     */
    private VideoServer server;
    private Context context;

    @Before
    public void setUp() {
        server = VideoServer.start();
        // defaultScheme is static, so each setUp sets it back to http even if an earlier test
        // changed it; the server is reached at a bare host.
        UrlUtils.defaultScheme = UrlUtils.SCHEME_HTTP;
        UrlUtils.setApiHost(server.host());
        context = RuntimeEnvironment.getApplication();
        // The cast selects the String overload for a null key; Init must report success or every
        // later call would run against an uninitialised module.
        assertTrue(VideoHelper.get().Init(context, (String) null, new VideoOption()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike the base class's poll of 200 tries, this one has a 10 second wall-clock deadline. It
     * checks the condition first and returns at once when it already holds. The main looper is
     * idled on each pass so callbacks posted to the main thread can run.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The channel call goes to the stand-in (proxy host) with the common params, and its channels come back. */
    @Test
    public void categoriesLoadThroughTheProxyHostWithCommonParams() throws Exception {
        final List<String> names = new ArrayList<>();
        VideoTypesLoader loader = new VideoTypesLoader();
        // The loader's notify is registered before the load starts, so the single category reply
        // reaches the callback that fills names.
        loader.Init(new CategoryQueryNotify() {
            @Override
            public void onCategoryQueryFinish(boolean isSuccess, List<CategoryInfoBase> list) {
                for (CategoryInfoBase info : list) {
                    names.add(info.name);
                }
            }
        });
        CategoryManager.getInstance().loadCategories(true);
        waitFor(() -> !names.isEmpty());

        // Only the first three names are pinned, so the reply may hold more channels.
        assertEquals("[推荐, 搞笑, 美食]", names.subList(0, 3).toString());
        assertEquals(1, loader.getCategoryInfos().get(0).topics.size());
        // lastCall gives the most recent recorded call to that path, so the checks below read the
        // query and headers of the channel request.
        VideoServer.Call call = server.lastCall("/api/sdk/channel");
        assertEquals("news_video", call.query.get("appid"));
        assertEquals("Android", call.query.get("os_type"));
        assertFalse(call.query.get("m2").isEmpty());
        // Header names are looked up in lower case here; the test expects the user agent to end
        // with the module's suffix.
        assertTrue(call.headers.get("user-agent").endsWith("; quickvideo"));
    }

    /** The opensdk URLs, which carry the device ids, take the API's scheme: https unless set to http. */
    @Test
    public void opensdkUrlsFollowTheDefaultScheme() {
        // Set to https just for this test and restored in finally, so a failed assertion cannot
        // leave the shared static on https.
        UrlUtils.defaultScheme = UrlUtils.SCHEME_HTTPS;
        try {
            assertTrue(UrlBuilder.buildChannelUrl().startsWith("https://"));
            assertTrue(UrlBuilder.buildSearchUrl("猫").startsWith("https://"));
        } finally {
            UrlUtils.defaultScheme = UrlUtils.SCHEME_HTTP;
        }
    }

    /** errno 200004 is the last page (loader finished, data delivered); any other errno is an error. */
    @Test
    public void envelopeLastPageAndErrorCodes() throws Exception {
        final List<Integer> errors = new ArrayList<>();
        final List<JSONObject> pages = new ArrayList<>();
        // The anonymous loader records every delivered page and every errno. Its isEmpty reflects
        // whether a page arrived, and reload does nothing.
        NetDataLoader search = new NetDataLoader(new RawUrlLoader(UrlBuilder.buildSearchUrl("猫"))) {
            @Override
            protected void onResponse(JSONObject json, int page) {
                pages.add(json);
            }

            @Override
            protected void onError(int errno) {
                errors.add(errno);
            }

            @Override
            public boolean isEmpty() {
                return pages.isEmpty();
            }

            @Override
            public void reload() {
            }
        };
        search.loadData();
        // The load state stays LOADING until the reply is handled, so leaving it marks the end of
        // the request.
        waitFor(() -> search.getLoadState() != DataLoader.LOAD_STATE_LOADING);

        assertEquals(DataLoader.LOAD_STATE_FINISHED, search.getLoadState());
        assertEquals(200004, pages.get(0).getInt("errno"));
        // The search word is sent as the title query parameter.
        assertEquals("猫", server.lastCall("/api/sdk/video/search").query.get("title"));

        // Detail id "9999" is answered with an errno other than 200004, which the loader treats as
        // an error.
        NetDataLoader detail = new NetDataLoader(new RawUrlLoader(UrlBuilder.buildDetailUrl("9999", null, null))) {
            @Override
            protected void onResponse(JSONObject json, int page) {
                pages.add(json);
            }

            @Override
            protected void onError(int errno) {
                errors.add(errno);
            }

            @Override
            public boolean isEmpty() {
                return true;
            }

            @Override
            public void reload() {
            }
        };
        detail.loadData();
        waitFor(() -> detail.getLoadState() != DataLoader.LOAD_STATE_LOADING);

        assertEquals(DataLoader.LOAD_STATE_FAILED, detail.getLoadState());
        assertEquals("[200000]", errors.toString());
        // The failed detail request delivered no page, so only the search page is present.
        assertEquals(1, pages.size());
    }

    /** A play address is reused until its resource expires; then it is fetched again (signed) from the play call. */
    @Test
    public void playAddressIsRefetchedOnceItsResourceExpires() throws Exception {
        List<VideoResInfo> list = new ArrayList<>();
        // A video entry with an id and postfix but no play address, so the parsed info starts with
        // an empty URL.
        JSONObject reply = new JSONObject("{\"errno\":0,\"data\":{\"videoList\":[{\"id\":\"1001\",\"postfix\":\"vid=1001\",\"ext\":\"mp4\"}]}}");
        list.addAll(VideoListParser.parseVideoList(reply, "test", 0));
        final VideoResInfo info = list.get(0);
        assertEquals("", info.getUrl());

        final int[] done = {0};
        // Returns true and calls the callback once the address is known. Here that happens after
        // the play call answers, so the test waits for the counter.
        assertTrue(VideoUrlLoader.fetchPlayUrlCached(context, info, () -> done[0]++));
        waitFor(() -> done[0] == 1);
        String url = info.getUrl();
        assertEquals(server.baseUrl() + "media/1001.mp4", url);
        VideoServer.Call play = server.lastCall("/api/sdk/video/play");
        assertEquals("1001", play.query.get("id"));
        // The play request is signed, so a sign parameter must be present.
        assertNotNull(play.query.get("sign"));

        int calls = server.calls().size();
        // With a fresh cached address the callback runs before fetchPlayUrlCached returns. The
        // count reaches 2 without waiting and no new server call is made.
        assertTrue(VideoUrlLoader.fetchPlayUrlCached(context, info, () -> done[0]++));
        assertEquals(2, done[0]);
        assertEquals(calls, server.calls().size());

        // Both the Wi-Fi and mobile resources are moved back 3601 seconds (3,601,000 ms), which
        // the test expects to be past their lifetime, so getUrl goes back to empty.
        info.resourceWifi.createTime -= 3601 * 1000L;
        info.resource4g.createTime -= 3601 * 1000L;
        assertEquals("", info.getUrl());
        assertTrue(VideoUrlLoader.fetchPlayUrlCached(context, info, () -> done[0]++));
        waitFor(() -> done[0] == 3);
        assertEquals(url, info.getUrl());
        // Expiry causes exactly one more play call, and the server returns the same address as
        // before.
        assertEquals(calls + 1, server.calls().size());
    }

    /** A category page's feed: refresh brings the newest videos, load-more the next ones. */
    @Test
    public void categoryFeedRefreshAndLoadMore() throws Exception {
        final List<String> events = new ArrayList<>();
        // Channel id 2, which is sent as the channel_id query parameter on the list call.
        VideoListLoader loader = new VideoListLoader(2, "搞笑", false);
        loader.setCallback(new VideoListCallback() {
            @Override
            public void onCacheLoaded() {
                events.add("cache");
            }

            @Override
            public void onNetworkLoaded() {
                events.add("network");
            }

            @Override
            public void onLoadError(int errorCode) {
                events.add("error " + errorCode);
            }
        });

        // A refresh load in direction "up"; only a network event is expected, with no cache event
        // first.
        loader.loadFromSource(false, "up", "", 0);
        waitFor(() -> events.size() == 1);
        List<VideoResInfo> first = loader.getDataManager().getCacheVideoResList();
        assertEquals("[network]", events.toString());
        assertEquals(10, first.size());
        assertEquals("猫咪偷吃被抓现行", first.get(0).title);
        VideoServer.Call call = server.lastCall("/api/sdk/video/list");
        assertEquals("2", call.query.get("channel_id"));
        assertEquals("up", call.query.get("direction"));
        // The keyword items come from the same list reply as the videos.
        assertEquals("段子", loader.getDataManager().getKeywordInfo().keywordItems.get(0).keyword);

        // A load-more in direction "down". The next wait expects exactly one more event.
        loader.loadFromSource(true, "down", "", 0);
        waitFor(() -> events.size() == 2);
        List<VideoResInfo> more = loader.getDataManager().getCacheVideoResList();
        // After load-more the cache list holds the 2 videos of the new reply, not 12, so it
        // reflects the latest page instead of adding to the first.
        assertEquals(2, more.size());
        assertEquals("down", server.lastCall("/api/sdk/video/list").query.get("direction"));

    }

    /** A form post whose first try failed is sent again to the other host as the same post: form, headers, reply thread. */
    @Test
    public void retriedFormPostKeepsItsFormHeadersAndReplyThread() throws Exception {
        // A thread-safe list, because with main-thread callbacks turned off the callback writes
        // from an HTTP thread while the test thread reads.
        final List<Boolean> onMain = new CopyOnWriteArrayList<>();
        // The URL's host is not the test server. The call is still recorded under /comment/post,
        // so the retry must have gone to the API host set in setUp.
        JsonRequest request = new JsonRequest(1, "http://k-api.video.example/comment/post?url=u1&uid=me", "post",
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        onMain.add(Looper.myLooper() == Looper.getMainLooper());
                    }

                    @Override
                    public void onError(HttpError error) {
                        onMain.add(Looper.myLooper() == Looper.getMainLooper());
                    }
                });
        request.addParam("message", "hello");
        request.addHeader("X-Client", "video");
        request.setCallbackOnMain(false);
        request.setShouldRetry(true);
        // Reports a 502 as the first try's outcome. With retry enabled this sends the request
        // again instead of calling onError.
        request.dispatchFailure(null, new HttpError("http status 502", 502)); // the first try's failure, as HttpTask reports it
        waitFor(() -> !onMain.isEmpty());

        VideoServer.Call call = server.lastCall("/comment/post");
        assertEquals("POST", call.method);
        assertEquals("hello", call.form.get("message"));
        assertEquals("video", call.headers.get("x-client"));
        // The retry is marked as try 2 of 2, and the form field and custom header are carried
        // over.
        assertEquals("2/2", call.headers.get("x-req-try"));
        // Exactly one callback ran, and it ran off the main thread because
        // setCallbackOnMain(false) was set.
        assertEquals("[false]", onMain.toString());
    }

    /** A form post is sent form-encoded, also once marked retried; a post that carries a file goes as multipart. */
    @Test
    public void formPostIsFormEncodedAndAFilePostIsMultipart() throws Exception {
        JsonRequest post = new JsonRequest(1, server.baseUrl() + "comment/post?url=u1&uid=me", "post", null);
        post.addParam("message", "hello");
        // Marked as retried but sent for the first time; the body must still be form-encoded with
        // the message field.
        post.setRetried(true);
        HttpClient.addRequest(post);
        waitFor(() -> server.lastCall("/comment/post") != null);
        assertEquals("hello", server.lastCall("/comment/post").form.get("message"));

        File log = File.createTempFile("log", ".txt");
        log.deleteOnExit();
        Files.write(log.toPath(), "line".getBytes("UTF-8"));
        JsonRequest upload = new JsonRequest(1, server.baseUrl() + "k2/hotrizon2/feedback", "upload", null);
        // Adding a file makes the request a multipart upload instead of a form-encoded body.
        upload.addFile("log", log.getPath());
        HttpClient.addRequest(upload);
        waitFor(() -> server.lastCall("/k2/hotrizon2/feedback") != null);
        // Only the prefix is checked, because the content type also carries a boundary parameter.
        assertTrue(server.lastCall("/k2/hotrizon2/feedback").headers.get("content-type").startsWith("multipart/form-data"));
    }

    /** A video handed to another screen (parcelled) keeps its counts. */
    @Test
    public void parcelledVideoKeepsItsCounts() throws Exception {
        VideoResInfo info = new VideoResInfo();
        // Counts come from nested JSON: zan under cnts.zcData and shareCnt under cnts, which
        // become zanCount 7 and shareCount 3.
        info.parse(new JSONObject("{\"id\":\"1001\",\"cnts\":{\"zcData\":{\"zan\":7},\"shareCnt\":3}}"));
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds so CREATOR reads the fields from the start, in the order writeToParcel wrote
        // them.
        parcel.setDataPosition(0);
        VideoResInfo copy = VideoResInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, copy.cnts.zanCount);
        assertEquals(3, copy.cnts.shareCount);
    }

    /** A feed list given no ad list keeps its items. */
    @Test
    public void aMissingAdListAddsNothing() {
        AdVideoArrayList<VideoResInfo> list = new AdVideoArrayList<>();
        // A null ad list must leave the empty feed list empty, without throwing.
        list.setAdList(null);
        assertEquals(0, list.size());
    }
}
