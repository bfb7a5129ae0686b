/*
 * Signs a user in with phone and password, and links to registration, password recovery and two
 * third-party sign-ins. A valid phone and non-empty password are sent to the server. On a "1"
 * reply, the user's id, name and mobile are saved to shared preferences, local user info is
 * refreshed, and the screen closes. The third-party buttons first check that the matching client
 * app is installed, then open an entry activity with type "login". A static instance points to the
 * live screen and is cleared on destroy only if it still refers to that same object. The hidden
 * icon switches the password field between masked and plain text.
 */
package cn.prilafen.news.wangfei.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.NumberUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.ClearEditText;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;
import cn.prilafen.news.wxapi.QQEntryActivity;
import cn.prilafen.news.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * 登录与注册
 */
public class LoginActivity extends BaseActivity {
    /**
     * Set in onCreate; onDestroy clears it only when it still points to the instance being
     * destroyed, so an older screen's teardown cannot clear a newer one.
     */
    public static LoginActivity instance;
    private ClearEditText ed_phone;
    private EditText ed_password;
    private TextView tv_login, tv_reg;
    private Button findpButton;
    private ImageButton ib_weixin, ib_qq;
    private ImageView hidden;
    /**
     * True while the password is masked, meaning the next tap on the icon reveals it.
     */
    private Boolean showPassword = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        instance = this;

        ed_phone = (ClearEditText) findViewById(R.id.ed_phone);
        ed_password = (EditText) findViewById(R.id.ed_password);

        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_reg = (TextView) findViewById(R.id.tv_reg);
        findpButton = (Button) findViewById(R.id.findpassword);

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String phone = ed_phone.getText().toString();
                final String password = ed_password.getText().toString();


                // Checks run in order: phone first (shake plus toast), then empty password; only
                // input that passes both reaches login.
                if (!NumberUtil.checkCellPhone(phone)) {
                    ed_phone.setShakeAnimation();
                    Toast.makeText(LoginActivity.this, "手机号错误", Toast.LENGTH_SHORT).show();
                } else if ("".equals(password)) {
                    Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    login(phone, password);
                }
            }
        });
        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        findpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });
        ib_weixin = (ImageButton) findViewById(R.id.ib_weixin);
        ib_qq = (ImageButton) findViewById(R.id.ib_qq);


        ib_weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The API object is created and the app registered on every tap, before the
                // installation check runs.
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
                api.registerApp("YOUR_WX_APP_ID");

                if (api.isWXAppInstalled()) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, WXEntryActivity.class);
                    // The "type" extra set to "login" tells the entry activity which flow to run.
                    intent.putExtra("type", "login");
                    startActivity(intent);

                } else {
                    ToastUtils.showShort("请先安装微信");
                }

            }
        });
        ib_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the client installed, a short toast is shown and no activity starts.
                if (CommonUtil.isQQClientInstalled(context)) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, QQEntryActivity.class);
                    intent.putExtra("type", "login");
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("请先安装QQ");
                }
            }
        });
        hidden = (ImageView) findViewById(R.id.hidden);
        hidden.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swapping the transformation method switches between plain and masked text;
                // setSelection then puts the cursor back at the end of the text.
                if (showPassword) {
                    ed_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ed_password.setSelection(ed_password.getText().toString().length());
                    // The flag flips in both branches, and the icon follows it: icon_password_en
                    // after revealing, icon_password_un after masking.
                    showPassword = !showPassword;
                    hidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_en));
                } else {
                    ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_password.setSelection(ed_password.getText().toString().length());
                    showPassword = !showPassword;
                    hidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_un));

                }
            }
        });
    }

    /**
     * The TreeMap sorts the keys (account, password, v_act) before controlUrl builds the request
     * URL.
     */
    public void login(final String account, String password) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/login");
        params.put("account", account);
        params.put("password", password);
        String url = CommonUtil.controlUrl(params);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override public void onSucceed(String data) {
                // Logged for every successful transport, before the reply code is checked.
                MobclickAgent.onEvent(context, "login");
                Map<String, Object> map = JSON.parseObject(data, new TypeReference<Map<String, Object>>() {
                });
                // A "1" reply must carry data.userinfo with id, username and mobile; each is
                // stored as a string.
                if ("1".equals(map.get("code").toString())) {
                    Map<String, Object> map1 = (Map<String, Object>) map.get("data");
                    Map<String, Object> userinfo = (Map<String, Object>) map1.get("userinfo");
                    // commit writes synchronously, so the three values are saved before
                    // getUserInfoForLocal runs and the screen finishes.
                    SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(LoginActivity.this).edit();
                    editor.putString("v_uid", userinfo.get("id").toString());
                    editor.putString("v_name", userinfo.get("username").toString());
                    editor.putString("v_tel", userinfo.get("mobile").toString());
                    editor.commit();
                    CommonUtil.getUserInfoForLocal(getApplicationContext());
                    finish();
                } else {
                    // Any code other than "1" shows the server's msg and leaves the form open for
                    // another try.
                    Toast.makeText(LoginActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailed(Throwable ex) {
                // Transport failures are shown as a toast through the shared HttpUtils helpers.
                HttpUtils.showToast(LoginActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
            }
        });
    }


    @Override protected void onResume() {
        super.onResume();
        // Set on every resume, so the white status bar comes back after returning from another
        // screen.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override protected void onDestroy() {
        // The identity check stops this screen's teardown from clearing a newer screen that has
        // already taken the static slot.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
