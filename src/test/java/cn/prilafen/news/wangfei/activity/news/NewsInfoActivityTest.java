/*
 * Tests the article, comment and share screens as the seeded user, who is put straight into
 * BaseApp's map rather than logged in. Each test acts on the views and waits with waitFor for
 * toasts or lists. It then checks the server's own records for browses, collections, gold and
 * comments.
 */
package cn.prilafen.news.wangfei.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilafen.news.NewsServerTest;
import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wxapi.QQEntryActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.news.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsInfoActivityTest extends NewsServerTest {
    /**
     * This is the server's record for the seeded user. The tests read its browses, collections and
     * gold after requests, relying on the server changing this same object.
     */
    private NewsServer.User user;

    /**
     * Setting v_uid and v_tel is enough for these screens to act as a logged-in user, with no
     * login request made.
     */
    @Before
    public void logIn() {
        user = server.userByMobile("13800000001");
        BaseApp.getUsermap().put("v_uid", user.id);
        BaseApp.getUsermap().put("v_tel", user.mobile);
    }

    /**
     * The url extra points at the server's article page, and the id extra is the article id the
     * screen's requests use.
     */
    private NewsInfoActivity open(String id) {
        Intent intent = new Intent().putExtra("url", server.baseUrl() + "/article/" + id)
                .putExtra("id", id).putExtra("type", "1").putExtra("title", "城市夜跑成为年轻人新爱好");
        return Robolectric.buildActivity(NewsInfoActivity.class, intent).setup().get();
    }

    /** The article page with its related articles; reading it through earns gold once. */
    @Test
    public void readingAnArticleThroughEarnsGold() throws Exception {
        final NewsInfoActivity activity = open("1");
        final ListView related = (ListView) activity.findViewById(R.id.listView);
        // Both the related list's adapter and the one browse record must be in place, because they
        // arrive from separate replies.
        waitFor(() -> related.getAdapter() != null && user.browses.size() == 1);
        assertEquals(5, related.getAdapter().getCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_news_count)).getText().toString());
        activity.findViewById(R.id.tv_open).performClick();
        // The clock is advanced one second past CommonUtil.effectivetime, the reading time needed
        // before gold is awarded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CommonUtil.effectivetime + 1));
        waitFor(() -> "+10金币".equals(ShadowToast.getTextOfLatestToast()));
        // The gold is read from the server's record, not from the screen.
        assertEquals(130, user.gold);
    }

    /** The favourite star toggles the article in the user's collection. */
    @Test
    public void favouriteToggles() throws Exception {
        NewsInfoActivity activity = open("1");
        activity.findViewById(R.id.iv_store).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user.collections.size());
        // A second click on the same star removes the article, bringing the collection back to 0.
        activity.findViewById(R.id.iv_store).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.collections.size());
    }

    /** A comment posted on the comment screen is stored and listed. */
    @Test
    public void postedCommentIsListed() throws Exception {
        final NewsCommentActivity activity = Robolectric.buildActivity(NewsCommentActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ((EditText) activity.findViewById(R.id.et_comments)).setText("写得好");
        activity.findViewById(R.id.tvSend).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter is checked for exactly one row, the comment just posted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The first row is inflated through the adapter to read its tv_content text.
        TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content);
        assertEquals("写得好", content.getText().toString());
        assertEquals(user.id, server.comments.get(0).uid);
    }

    /** An empty comment is refused on both screens before any request. */
    @Test
    public void emptyCommentIsRefused() {
        NewsCommentActivity comments = Robolectric.buildActivity(NewsCommentActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ((EditText) comments.findViewById(R.id.et_comments)).setText("   ");
        comments.findViewById(R.id.tvSend).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        NewsInfoActivity info = open("1");
        // On the article screen the comment field is left untouched, so it is empty.
        info.findViewById(R.id.tv_send).performClick();
        assertEquals("不能添加空评论", ShadowToast.getTextOfLatestToast());
        // No request reached the server from either screen.
        assertTrue(server.comments.isEmpty());
    }

    /** The share sheet hands WeChat to its SDK (not installed here) and QQ to QQEntryActivity. */
    @Test
    public void shareSheetTargets() {
        NewsInfoActivity activity = open("1");
        activity.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ll_weixin_friend).performClick();
        // The WeChat-friend target shows a not-installed toast and goes no further.
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package under this name makes the QQ target available, so the next share
        // goes to QQEntryActivity.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        activity.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ll_qq).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQEntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("shareMessage", started.getStringExtra("type"));
        // The shared url is built from CommonUtil.webUrl and the article id. The share_type
        // preference is set to "3" for this target.
        assertEquals(CommonUtil.webUrl + "/share.php/index/news?id=1", started.getStringExtra("url"));
        assertEquals("3", CommonUtil.getSharedPreferences(activity).getString("share_type", ""));
    }
}
