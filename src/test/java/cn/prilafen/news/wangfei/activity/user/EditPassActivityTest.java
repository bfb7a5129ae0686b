/*
 * Changes the password from the settings screen and checks the whole cycle. The settings row
 * starts EditPassActivity. A confirmed change closes it, clears the stored user id and starts
 * LoginActivity. A login with the new password then has to succeed.
 */
package cn.prilafen.news.wangfei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.MineTestBase;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPassActivityTest extends MineTestBase {

    @Test
    public void changedPasswordLogsOutAndLogsInWithTheNewOne() throws Exception {
        login(PHONE, PASSWORD);
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        click(setting, R.id.rl_editpass);
        assertEquals(EditPassActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Set up on its own rather than from the started intent, so EditPassActivity is expected
        // to work without extras from SettingActivity.
        final EditPassActivity edit = Robolectric.setupActivity(EditPassActivity.class);
        type(edit, R.id.et_oldpass, PASSWORD);
        type(edit, R.id.et_newpass, "654321a");
        type(edit, R.id.et_compass, "654321a");
        click(edit, R.id.tv_comfirm);
        // The change is handled after a reply, and finishing is the sign that it was handled.
        waitFor(edit::isFinishing);
        assertEquals("", BaseApp.getUsermap().get("v_uid"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        login(PHONE, "654321a");
    }
}
