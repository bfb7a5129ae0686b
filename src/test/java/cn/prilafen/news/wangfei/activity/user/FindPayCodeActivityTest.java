/*
 * Resets the pay password through an SMS code. A mismatched pair of entries is refused with a
 * toast. A matching pair closes FindPayCodeActivity, and the server's record then holds the new
 * code.
 */
package cn.prilafen.news.wangfei.activity.user;

import static org.junit.Assert.assertEquals;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.MineTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPayCodeActivityTest extends MineTestBase {

    @Test
    public void resetsThePayPasswordBySmsOnlyWhenBothEntriesMatch() throws Exception {
        login(PHONE, PASSWORD);
        Robolectric.setupActivity(PayPasswordActivity.class);
        final FindPayCodeActivity find = Robolectric.setupActivity(FindPayCodeActivity.class);
        click(find, R.id.tv_yzm);
        // The code is read from the server's record of the SMS sent to PHONE for "resetpwd".
        waitFor(() -> server.lastSmsCode(PHONE, "resetpwd") != null);
        type(find, R.id.et_yzm, server.lastSmsCode(PHONE, "resetpwd"));
        type(find, R.id.password, "654321");
        type(find, R.id.newpassword, "654322");
        click(find, R.id.findp_sm);
        // This is asserted right after the click, so the mismatch check must happen within the
        // click itself.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(find, R.id.newpassword, "654321");
        click(find, R.id.findp_sm);
        waitFor(find::isFinishing);
        assertEquals("654321", server.userByMobile(PHONE).paycode);
    }
}
