/*
 * Robolectric tests for the main screen's tab at index 2, the signed-in user's page. They use the
 * login, waitFor, click and text helpers and the PHONE and PASSWORD values inherited from
 * MineTestBase. Each test builds MainActivity, selects the tab and clicks rows. The checks read
 * which activity the screen asked to start, or poll the header text and the message badge until
 * background loads settle. The badge test keeps its ActivityController so it can pause and resume
 * the same screen between logins.
 */
package cn.prilafen.news.wangfei.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.MineTestBase;
import cn.prilafen.news.wangfei.activity.MainActivity;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.setting.MessageActivity;
import cn.prilafen.news.wangfei.activity.setting.SettingActivity;
import cn.prilafen.news.wangfei.activity.user.TaskListActivity;
import cn.prilafen.news.wangfei.activity.user.UserInfoActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends MineTestBase {

    /**
     * Runs a fresh MainActivity through create, start and resume, then selects the tab.
     */
    private static MainActivity openMineTab() {
        return openMineTab(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Takes the controller so a caller that keeps it can later drive pause and resume on the same
     * activity instance.
     */
    private static MainActivity openMineTab(ActivityController<MainActivity> controller) {
        ((TabLayout) controller.get().findViewById(R.id.main_tabs)).getTabAt(2).select();
        return controller.get();
    }

    private static int badge(MainActivity main) {
        // The badge view's count is read by reflection from its mNum field, since the test has no
        // other way to read it here.
        return (Integer) ReflectionHelpers.getField(main.findViewById(R.id.iv_message), "mNum");
    }

    private static String nextStarted(MainActivity main) {
        // Each call takes the next queued start request off the shadow, so two calls see two
        // different starts. It throws if nothing was started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheLoginScreenWhenNobodyIsLoggedIn() {
        MainActivity main = openMineTab();
        // With nobody logged in, a row that needs an account routes to LoginActivity instead of
        // its own screen.
        main.findViewById(R.id.rl_collection).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void changedNicknameShowsInTheHeader() throws Exception {
        login(PHONE, PASSWORD);
        final UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        // The phone number appearing means the profile has loaded, so the edit that follows
        // applies to the logged-in user.
        waitFor(() -> text(info, R.id.tv_phone).equals(PHONE));
        click(info, R.id.rl_uname);
        // The click posts the nickname dialog to the main looper. Idling it first makes
        // getLatestDialog return that dialog rather than null.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_uname)).setText("晨读者");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> text(info, R.id.tv_uname).equals("晨读者"));

        // A new MainActivity is built after the edit, so its header must pick up the changed name
        // when it loads.
        final MainActivity main = openMineTab();
        waitFor(() -> text(main, R.id.uname).equals("晨读者"));
        // Once logged in, the same kind of row opens its own screen (TaskListActivity) rather than
        // the login screen.
        main.findViewById(R.id.rl_task).performClick();
        assertEquals(TaskListActivity.class.getName(), nextStarted(main));
    }

    /** Each user's badge counts their own seeded messages, and reading them clears it; logging out clears the badge. */
    @Test
    public void eachUserHasTheirOwnMessagesAndLoggingOutClearsTheBadge() throws Exception {
        login(PHONE, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = openMineTab(controller);
        // The first user starts with two seeded messages. The count arrives asynchronously, hence
        // the polling.
        waitFor(() -> badge(main) == 2);

        click(main, R.id.iv_setting);
        // Robolectric does not start activities itself, so SettingActivity is built from the
        // intent MainActivity issued.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(setting, R.id.tv_logout);
        // btn_pos is the confirm button of the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Pause and resume make the tab refresh its state. The badge is checked right away, with
        // no wait, so clearing it on logout must happen during resume.
        controller.pause().resume();
        assertEquals(0, badge(main));

        // The second account has one seeded message, so the badge goes from 0 to 1 after the next
        // resume.
        login("13800000002", PASSWORD);
        controller.pause().resume();
        waitFor(() -> badge(main) == 1);
        click(main, R.id.iv_message);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.listView);
        // The message list's adapter is set only after its data loads.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("邀请有礼", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        // Opening the message list counts as reading it, so the next resume brings the badge back
        // to 0.
        controller.pause().resume();
        waitFor(() -> badge(main) == 0);
    }
}
