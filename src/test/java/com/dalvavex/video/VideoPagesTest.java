package com.dalvavex.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.subject.SubjectActivity;
import com.dalvavex.video.topic.TopicActivity;
import com.dalvavex.video.webview.JavascriptInterface;
import com.dalvavex.video.webview.WebViewActivity;
import com.dalvavex.video.webview.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPagesTest extends VideoServerTest {
    private Activity open(Class<? extends Activity> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void assertListFills(final Activity activity, String path) throws Exception {
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.common_list_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        assertEquals(path, server.calls().get(server.calls().size() - 1).path);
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
        assertEquals(View.GONE, activity.findViewById(R.id.author_violation).getVisibility());
    }

    @Test
    public void webPageLoadsAndAnswersTheJsBridge() throws Exception {
        String url = server.baseUrl() + "hotrizon2/report?vid=v1";
        Activity activity = open(WebViewActivity.class, WebViewActivity.EXTRA_URL, url);
        waitFor(() -> activity.findViewById(R.id.fragment_webview) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.fragment_webview)).getChildCount() > 0);
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.fragment_webview)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        JavascriptInterface bridge = (JavascriptInterface) shadowOf(webView).getJavascriptInterface(WebViewFragment.JS_NAME);
        bridge.doCopy("video link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("video link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.close();
        assertEquals(true, activity.isFinishing());
    }
}
