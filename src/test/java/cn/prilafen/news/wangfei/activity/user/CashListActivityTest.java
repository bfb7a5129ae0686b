/*
 * Drives withdrawals and the income ledger after logging in. The withdraw helper is the shared
 * path: it picks a payout tile and submits. It then opens the pay-password screen from the intent
 * CashListActivity started and confirms. When that screen finishes, it hands the result back by
 * hand, because Robolectric does not pass results between separately built activities. Tests then
 * check what the cash screen started, the latest toast, or the first row of MyIncomeActivity's
 * ledger.
 */
package cn.prilafen.news.wangfei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.MineTestBase;
import cn.prilafen.news.wangfei.activity.MainActivity;
import cn.prilafen.news.wangfei.view.password.CodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashListActivityTest extends MineTestBase {
    private static final String PAYCODE = "123456";

    /** Picks the payout whose tile reads "提现{money}元", enters the pay password and hands its result back. */
    private CashListActivity withdraw(String money, String paycode) throws Exception {
        final CashListActivity cash = Robolectric.setupActivity(CashListActivity.class);
        final GridView grid = (GridView) cash.findViewById(R.id.grid_main);
        waitFor(() -> grid.getAdapter() != null);
        // Tiles are built from the adapter rather than read from laid-out children. For money "1"
        // the loop clicks the tile whose text is exactly "提现1元". If no tile matches, nothing is
        // clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView tile = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_money);
            if (tile.getText().toString().equals("提现" + money + "元")) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        type(cash, R.id.et_code, PHONE);
        click(cash, R.id.bt_cash);
        // getNextStartedActivity removes this intent from the queue. Later assertNull checks on
        // the cash screen therefore see only what starts after this point.
        Intent prompt = shadowOf(cash).getNextStartedActivity();
        final CodeActivity code = Robolectric.buildActivity(CodeActivity.class, prompt).setup().get();
        type(code, R.id.et_paycode, paycode);
        // Clearing toasts first keeps a toast from an earlier step from ending the wait below.
        ShadowToast.reset();
        click(code, R.id.tv_comfirm);
        // A right password is expected to close CodeActivity, and a refused one to leave a toast.
        // Either outcome ends the wait.
        waitFor(() -> code.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (code.isFinishing()) {
            // Feeds CodeActivity's result code and intent to CashListActivity as onActivityResult
            // would get them, keyed by the same intent that started it.
            shadowOf(cash).receiveResult(prompt, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        }
        return cash;
    }

    @Test
    public void withdrawalWithThePayPasswordShowsInTheLedger() throws Exception {
        login(PHONE, PASSWORD);
        final CashListActivity cash = withdraw("1", PAYCODE);
        // peekNextStartedActivity leaves the intent queued, so the assertion below can still take
        // it.
        waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
        assertEquals(CashSucessActivity.class.getName(),
                shadowOf(cash).getNextStartedActivity().getComponent().getClassName());

        final MyIncomeActivity income = Robolectric.setupActivity(MyIncomeActivity.class);
        final ListView ledger = (ListView) income.findViewById(R.id.listView);
        waitFor(() -> !firstAmount(ledger).isEmpty());
        assertEquals("-1.00", firstAmount(ledger));
    }

    /** The amount of the ledger's first row, or "" while it has none. */
    private static String firstAmount(ListView ledger) {
        // Rows are built straight from the adapter. Returning "" for a missing or empty adapter
        // lets waitFor poll this before the list has loaded.
        return ledger.getAdapter() == null || ledger.getAdapter().getCount() == 0 ? ""
                : ((TextView) ledger.getAdapter().getView(0, null, ledger).findViewById(R.id.tv_money)).getText().toString();
    }

    /** With 金币明细 chosen, leaving the income screen and coming back still lists the gold ledger. */
    @Test
    public void theChosenLedgerStaysListedAfterLeavingAndComingBack() throws Exception {
        login(PHONE, PASSWORD);
        final TaskListActivity tasks = Robolectric.setupActivity(TaskListActivity.class);
        waitFor(() -> text(tasks, R.id.tv_sign).equals("未签到"));
        click(tasks, R.id.tv_sign); // +10 in the gold ledger; the money ledger stays empty
        waitFor(() -> text(tasks, R.id.tv_sign).equals("已签到"));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        click(main, R.id.ll_income);
        // The income screen is built from the intent the launcher started after the ll_income
        // click, so it gets whatever extras that click put there.
        ActivityController<MyIncomeActivity> controller =
                Robolectric.buildActivity(MyIncomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final MyIncomeActivity income = controller.get();
        final ListView ledger = (ListView) income.findViewById(R.id.listView);
        waitFor(() -> ledger.getAdapter() != null);
        click(income, R.id.tv_gold);
        waitFor(() -> firstAmount(ledger).equals("+10"));

        click(income, R.id.bt_withdraw);
        controller.pause().stop();
        // The adapter from before the restart is kept so the wait below can tell, by identity,
        // when the list has been filled anew.
        final ListAdapter gold = ledger.getAdapter();
        controller.restart().start().resume();
        waitFor(() -> ledger.getAdapter() != gold);
        // "+10" means the gold ledger stayed chosen across the restart. The money ledger would
        // give an empty first row.
        assertEquals("+10", firstAmount(ledger));
    }

    @Test
    public void wrongPayPasswordIsRefused() throws Exception {
        login(PHONE, PASSWORD);
        CashListActivity cash = withdraw("1", "999999");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cash).getNextStartedActivity());
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() throws Exception {
        login(PHONE, PASSWORD);
        final CashListActivity cash = withdraw("50", PAYCODE);
        // The refusal can arrive after withdraw returns, once CodeActivity's result has been
        // handed back, so the test waits for it here.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cash).getNextStartedActivity());
    }
}
