/*
 * Checks CollectionActivity against the test base's server. Favourites are made directly through
 * HttpUtils with the signed-in user's id. The list is then checked for deleting selected entries,
 * and for filling when a login happens while the screen is already open.
 */
package cn.prilafen.news.wangfei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.MineTestBase;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest extends MineTestBase {

    /** Favourites an article through the app's client, as the article screen does. */
    private void favourite(String newsId) throws Exception {
        // The TreeMap hands controlUrl the parameters in key order. uid is read from the session
        // map, so a login must come first.
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/newsfavorite");
        params.put("id", newsId);
        params.put("uid", (String) BaseApp.getUsermap().get("v_uid"));
        params.put("status", "1");
        // Success and failure both add to replies, so the wait ends on either outcome. The reply
        // text itself is not examined.
        final List<String> replies = new ArrayList<>();
        HttpUtils.getClient().url(CommonUtil.controlUrl(params)).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                replies.add(result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                replies.add(throwable.toString());
            }
        });
        waitFor(() -> !replies.isEmpty());
    }

    @Test
    public void deletesTwoSelectedEntries() throws Exception {
        login(PHONE, PASSWORD);
        favourite("1");
        favourite("2");
        favourite("3");
        final CollectionActivity collection = Robolectric.setupActivity(CollectionActivity.class);
        final ListView list = (ListView) collection.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        click(collection, R.id.iv_edit);
        // populateItems makes the ListView create its child views. Without it, getChildAt would
        // return null.
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_id)).setChecked(true);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_id)).setChecked(true);
        click(collection, R.id.tv_delete);
        // The delete press shows a dialog, and the test clicks the first entry in its
        // lLayout_content.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        sheet.getChildAt(0).performClick();

        // Deleting two of the three entries leaves one row, and the server's record for the user
        // must agree.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.userByMobile(PHONE).collections.size());
    }

    @Test
    public void listFillsAfterLoggingInFromTheCollection() throws Exception {
        // Built while logged out. The pause and resume below must reload the list for the user who
        // logged in afterwards.
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        login(PHONE, PASSWORD);
        favourite("1");
        final ListView list = (ListView) controller.pause().resume().get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
