/*
 * Drives SearchActivity under Robolectric against the test `server` that VideoServerTest provides,
 * checking suggestions, the search request, the history list, and keywords with special
 * characters. Each test builds a fresh activity and types into search_edit. It then presses the
 * search button or Enter. Results that arrive from the server are polled for with waitFor, while
 * click-driven view changes are settled by idling the main looper. History is read through
 * SearchHelper's static getters. The history tests search first and only then clear the input,
 * which is what brings the history list on screen.
 */
package com.dalvavex.video.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoServerTest;
import com.dalvavex.video.search.helper.SearchHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends VideoServerTest {
    @Test
    public void typeSeeSuggestionsThenSearchAndPage() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // findViewById.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        final SearchActivity activity = controller.get();
        EditText edit = activity.findViewById(R.id.search_edit);
        // Nothing but setText happens before the wait, so the suggestion rows must come from
        // typing alone.
        edit.setText("的");
        final ListView remind = activity.findViewById(R.id.search_remind_listview);
        // Suggestions come back from the server asynchronously, so this polls until the adapter
        // exists and holds at least one row.
        waitFor(() -> remind.getAdapter() != null && remind.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_remind_layout).getVisibility());
        // The remind layout is expected to be visible with exactly ten suggestion rows for this
        // keyword.
        assertEquals(10, remind.getAdapter().getCount());

        activity.findViewById(R.id.search).performClick();
        // The result list is looked up inside common_content_layout rather than on the whole
        // activity.
        final ListView results = (ListView) activity.findViewById(R.id.common_content_layout).findViewById(R.id.common_list_view);
        // More than ten rows in the adapter is taken as the search results having arrived.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 10);
        // The server's last search call carried the typed keyword unchanged in its title query
        // parameter.
        assertEquals("的", server.lastCall("/api/sdk/video/search").query.get("title"));
    }

    @Test
    public void historyKeepsTheLastFiveAndEmptySearchIsRefused() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.search_edit);
        // Enter is sent while the box is still empty, and the idle lets the toast it produces be
        // posted.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty search shows the search_input_keyword toast and makes no search request at all.
        assertEquals(activity.getString(R.string.search_input_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("/api/sdk/video/search"));

        // Six words are searched in order. The history keeps five with the newest first, so the
        // first word "猫" drops out and the last word "城市" sits at index 0.
        for (String word : new String[]{"猫", "狗", "海", "山", "雪", "城市"}) {
            edit.setText(word);
            activity.findViewById(R.id.search).performClick();
        }
        // The history count is polled rather than read at once, so the test holds even if saving
        // finishes after the clicks.
        waitFor(() -> SearchHelper.getSearchHistoryCount() == 5);
        assertEquals("城市", SearchHelper.getSearchHistory().get(0));
        assertFalse(SearchHelper.getSearchHistory().contains("猫"));

        // clearing the input shows the history: five words and the clear-all row; × deletes one, clear-all the rest
        activity.findViewById(R.id.search_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = activity.findViewById(R.id.search_history_listview);
        assertTrue(history.isShown());
        // Six children means the five saved words plus the clear-all row, which is the last child.
        assertEquals(6, history.getChildCount());
        // Child 0 is the newest word, "城市". Its right_icon removes only that entry, so the count
        // goes from 5 to 4.
        history.getChildAt(0).findViewById(R.id.right_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, SearchHelper.getSearchHistoryCount());
        assertFalse(SearchHelper.getSearchHistory().contains("城市"));
        // The last child is the clear-all row. Clicking it empties the history, and the history
        // list is then no longer shown.
        history.getChildAt(history.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SearchHelper.getSearchHistoryCount());
        assertFalse(history.isShown());
    }

    /** A keyword with '&' reaches the search call whole. */
    @Test
    public void keywordWithAmpersandIsSearchedWhole() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("猫&狗");
        activity.findViewById(R.id.search).performClick();
        waitFor(() -> server.lastCall("/api/sdk/video/search") != null);
        // The '&' stays inside the title value rather than splitting the query into a second
        // parameter.
        assertEquals("猫&狗", server.lastCall("/api/sdk/video/search").query.get("title"));
    }

    /** A keyword with ':' comes back from the history whole, and its x removes it. */
    @Test
    public void keywordWithColonStaysWholeInTheHistory() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.search_edit);
        // The colon word is searched last, so it becomes the newest history entry.
        for (String word : new String[]{"猫", "比分 2:1"}) {
            edit.setText(word);
            activity.findViewById(R.id.search).performClick();
        }
        // History lists the newest first.
        assertEquals(Arrays.asList("比分 2:1", "猫"), SearchHelper.getSearchHistory());

        activity.findViewById(R.id.search_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = activity.findViewById(R.id.search_history_listview);
        // Child 0 is "比分 2:1". Deleting it leaves only "猫", so the colon word was stored and
        // removed as one entry.
        history.getChildAt(0).findViewById(R.id.right_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("猫"), SearchHelper.getSearchHistory());
    }
}
