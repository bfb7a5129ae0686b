package com.dalvavex.video.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.sdk.VideoOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubs.video.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private VideoServer server;

    @Before
    public void setUp() {
        server = VideoServer.start();
        UrlUtils.defaultScheme = "http";
        UrlUtils.setApiHost(server.host());
        VideoHelper.get().Init(RuntimeEnvironment.getApplication(), "", new VideoOption());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    @Test
    public void typeSeeSuggestionsThenSearchAndPage() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        final SearchActivity activity = controller.get();
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText("的");
        final ListView remind = activity.findViewById(R.id.search_remind_listview);
        waitFor(() -> remind.getAdapter() != null && remind.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_remind_layout).getVisibility());
        assertEquals(10, remind.getAdapter().getCount());

        activity.findViewById(R.id.search).performClick();
        final ListView results = (ListView) activity.findViewById(R.id.common_content_layout).findViewById(R.id.common_list_view);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 10);
        assertEquals("的", server.lastCall("/api/sdk/video/search").query.get("title"));
    }
}
