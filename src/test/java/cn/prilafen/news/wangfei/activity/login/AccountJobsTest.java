/*
 * Drives the login, register, password-reset and third-party entry screens through their views,
 * against a fresh news server. Each test clicks, waits with waitFor until a toast, dialog, field
 * or finishing state appears, and then checks both the app's BaseApp user map and the server's own
 * records. Checks that fail before any request are asserted straight after the click, with no
 * waiting.
 */
package cn.prilafen.news.wangfei.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.prilafen.news.NewsServerTest;
import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.user.AddInvitationActivity;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wxapi.QQEntryActivity;
import cn.prilafen.news.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends NewsServerTest {

    /**
     * The text is set directly, with no key events, so only the field's final content matters.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * RegisterActivity reports its outcome in tv_showtel instead of a toast.
     */
    private static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_showtel)).getText().toString();
    }

    /**
     * The "finish" type extra makes a successful login close the screen. This helper returns right
     * after the click, and callers wait for the outcome themselves.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("type", "finish")).setup().get();
        type(activity, R.id.ed_phone, phone);
        type(activity, R.id.ed_password, password);
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    @Test
    public void logInStoresTheUserAndCloses() throws Exception {
        final LoginActivity activity = login("13800000001", "abc123");
        // The screen finishing is taken as the sign that the login reply has been handled.
        waitFor(() -> activity.isFinishing());
        String id = server.userByMobile("13800000001").id;
        assertEquals(id, BaseApp.getUsermap().get("v_uid"));
        assertEquals("13800000001", BaseApp.getUsermap().get("v_tel"));
        // The uid is checked in both the in-memory map and SharedPreferences, against the id the
        // server holds for the seeded number.
        assertEquals(id, CommonUtil.getSharedPreferences(activity).getString("v_uid", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity activity = login("13800000001", "wrong1");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
        // A failed login leaves v_uid as an empty string, not absent.
        assertEquals("", BaseApp.getUsermap().get("v_uid"));
    }

    @Test
    public void emptyFieldsAreCheckedBeforeAnyRequest() {
        // A five-digit number is refused on the phone check, before the password is looked at.
        LoginActivity activity = login("12345", "abc123");
        assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
        login("13800000001", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.ed_phone, "13900000002");
        type(register, R.id.reg_yzm, "1234");
        type(register, R.id.password, "abc123");
        // reg_xy (the agreement box) is never clicked here. The server's SMS log must stay empty,
        // showing no code was ever requested.
        register.findViewById(R.id.reg_comfirm).performClick();
        assertEquals("请同意用户协议", tips(register));
        assertTrue(server.smsLog.isEmpty());
    }

    @Test
    public void registerWithTheSmsCodeThenOfferTheInvitationCode() throws Exception {
        final RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.ed_phone, "13900000002");
        activity.findViewById(R.id.reg_getyzm).performClick();
        waitFor(() -> "信息已经发送".equals(tips(activity)));
        // The code is read from the server's log by phone number and purpose, so the test enters
        // whatever the server actually sent.
        String code = server.lastSmsCode("13900000002", "register");
        type(activity, R.id.reg_yzm, code);
        type(activity, R.id.password, "pass123");
        // Ticking the agreement box is needed, or the refusal seen in the previous test comes
        // back.
        activity.findViewById(R.id.reg_xy).performClick();
        activity.findViewById(R.id.reg_comfirm).performClick();
        waitFor(() -> "13900000002".equals(BaseApp.getUsermap().get("v_tel")));
        // A dialog is showing once the new user is held by the app.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the main looper's clock by 3 seconds runs the delayed step that opens
        // AddInvitationActivity with type "1" and finishes the register screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddInvitationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("type"));
        assertTrue(activity.isFinishing());
        assertEquals("pass123", server.userByMobile("13900000002").password);
    }

    @Test
    public void registerWithAWrongSmsCodeIsRefused() throws Exception {
        final RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.ed_phone, "13900000003");
        activity.findViewById(R.id.reg_getyzm).performClick();
        waitFor(() -> server.lastSmsCode("13900000003", "register") != null);
        String code = server.lastSmsCode("13900000003", "register");
        // This always picks a code different from the real one: "1111" if the server sent "0000",
        // otherwise "0000".
        type(activity, R.id.reg_yzm, code.equals("0000") ? "1111" : "0000");
        type(activity, R.id.password, "pass123");
        activity.findViewById(R.id.reg_xy).performClick();
        activity.findViewById(R.id.reg_comfirm).performClick();
        waitFor(() -> "验证码不正确".equals(tips(activity)));
        // Since the code was refused, the server holds no user for this number.
        assertNull(server.userByMobile("13900000003"));
        activity.findViewById(R.id.tv_protocol).performClick();
        Intent protocol = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        // The protocol screen is built from the very intent the link started, to show that this
        // intent opens a visible page.
        assertTrue(Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get().findViewById(R.id.tv_title).isShown());
    }

    @Test
    public void findAndResetThePassword() throws Exception {
        final FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        type(find, R.id.et_phone, "13800000001");
        find.findViewById(R.id.tv_yzm).performClick();
        waitFor(() -> server.lastSmsCode("13800000001", "resetpwd") != null);
        // The code comes from the "resetpwd" log, kept apart from "register" codes.
        type(find, R.id.et_yzm, server.lastSmsCode("13800000001", "resetpwd"));
        find.findViewById(R.id.findp_sm).performClick();
        waitFor(() -> find.isFinishing());
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());

        // ResetPasswordActivity gets the intent FindPasswordActivity started, with whatever extras
        // it carries.
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.newpassword, "newpass2");
        reset.findViewById(R.id.btn_comfirm).performClick();
        // Mismatched passwords are refused synchronously, before any request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.newpassword, "newpass1");
        reset.findViewById(R.id.btn_comfirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The dialog's positive button closes the screen; the server then holds the new password.
        assertTrue(reset.isFinishing());
        assertEquals("newpass1", server.userByMobile("13800000001").password);
    }

    @Test
    public void weChatLoginAndShareEndInNotInstalled() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.ib_weixin).performClick();
        // With no app for the ib_weixin button installed, only a toast appears and no activity is
        // started.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("type", "login")).setup().get();
        // WXEntryActivity finishes during setup for both the "login" and "shareUrl" types.
        assertTrue(entry.isFinishing());
        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("type", "shareUrl")
                .putExtra("url", server.baseUrl() + "/article/1").putExtra("name", "t").putExtra("desc", "d")).setup().get();
        assertTrue(share.isFinishing());
    }

    @Test
    public void qqLoginEndsInNotInstalled() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.ib_qq).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        QQEntryActivity entry = Robolectric.buildActivity(QQEntryActivity.class,
                new Intent().putExtra("type", "shareMessage")).setup().get();
        // QQEntryActivity finishes during setup for "shareMessage" as well, with no QQ package
        // installed.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void controlUrlPutsEveryParamInTheQuery() {
        CommonUtil.webserver = "http://127.0.0.1:1/api";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/login");
        params.put("password", "a&b c");
        // The TreeMap orders keys, so password comes before v_act. Encoding turns "&" into %26,
        // space into %20 (not +) and "/" into %2F. Only the string is built, so the unreachable
        // port 1 host is never contacted.
        assertEquals("http://127.0.0.1:1/api?password=a%26b%20c&v_act=%2Fuser%2Flogin", CommonUtil.controlUrl(params));
    }
}
