package cn.prilafen.news.wangfei;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.prilafen.news.NewsServerTest;
import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;

import org.robolectric.Robolectric;

/**
 * The Mine tab's tests: the news stand-in, and the seeded user logged in through LoginActivity.
 */
public abstract class MineTestBase extends NewsServerTest {
    /** The seeded user (stubs/data/news/seed.json): 12.00 yuan, pay password 123456. */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "abc123";

    /** Logs in through the login screen and waits until the app holds the user. */
    protected void login(String phone, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_phone, phone);
        type(login, R.id.ed_password, password);
        click(login, R.id.tv_login);
        waitFor(() -> phone.equals(BaseApp.getUsermap().get("v_tel")));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
