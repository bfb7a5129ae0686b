/*
 * Checks the master-and-disciple link across two accounts using the base class's login. The first
 * account reads its invitation code from ApprenticeActivity. A second account submits that code in
 * AddInvitationActivity and sees the reward dialog. The first account then logs in again and finds
 * the disciple in row 0 of its list. The order of logins matters, because each screen is set up
 * under the account that logged in just before it.
 */
package cn.prilafen.news.wangfei.activity.user;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.MineTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApprenticeActivityTest extends MineTestBase {

    @Test
    public void discipleEntersTheMastersCodeAndShowsInTheMastersList() throws Exception {
        login(PHONE, PASSWORD);
        final String code = text(Robolectric.setupActivity(ApprenticeActivity.class), R.id.tv_apprentcode);

        login("13800000002", PASSWORD);
        final AddInvitationActivity invite = Robolectric.setupActivity(AddInvitationActivity.class);
        type(invite, R.id.et_yqm, code);
        click(invite, R.id.tv_submit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("恭喜你已经拜师成功，系统奖励1.00元",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());

        login(PHONE, PASSWORD);
        final ListView disciples = (ListView) Robolectric.setupActivity(ApprenticeActivity.class).findViewById(R.id.listView);
        waitFor(() -> disciples.getAdapter() != null);
        // getView(0, null, ...) builds row 0 straight from the adapter, so the check works without
        // laying out the ListView.
        TextView name = (TextView) disciples.getAdapter().getView(0, null, disciples).findViewById(R.id.tv_nickname);
        assertEquals("读者", name.getText().toString());
    }
}
