package cn.prilafen.news.wangfei.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.MineTestBase;
import cn.prilafen.news.wangfei.activity.MainActivity;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.user.TaskListActivity;
import cn.prilafen.news.wangfei.activity.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends MineTestBase {

    private static MainActivity openMineTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        return main;
    }

    private static String nextStarted(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheLoginScreenWhenNobodyIsLoggedIn() {
        MainActivity main = openMineTab();
        main.findViewById(R.id.rl_collection).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void changedNicknameShowsInTheHeader() throws Exception {
        login(PHONE, PASSWORD);
        final UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        waitFor(() -> text(info, R.id.tv_phone).equals(PHONE));
        click(info, R.id.rl_uname);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_uname)).setText("晨读者");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> text(info, R.id.tv_uname).equals("晨读者"));

        final MainActivity main = openMineTab();
        waitFor(() -> text(main, R.id.uname).equals("晨读者"));
        main.findViewById(R.id.rl_task).performClick();
        assertEquals(TaskListActivity.class.getName(), nextStarted(main));
    }
}
