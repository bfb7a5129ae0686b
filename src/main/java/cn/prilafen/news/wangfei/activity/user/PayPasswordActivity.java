/*
 * Sets a 6-character pay password for the logged-in user after checking it against a confirmation
 * field, and links to FindPayCodeActivity for a forgotten one. The static instance is set in
 * onCreate and cleared in onDestroy only if it still points at this screen. On each onResume, a
 * user with an empty uid or phone is sent to LoginActivity with type 'finish', while this screen
 * stays underneath.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sets the 6-digit pay password (/user/userPayCode status 1); "忘记支付密码" opens
 * FindPayCodeActivity, which closes this screen through {@link #instance} once it has reset it.
 */
public class PayPasswordActivity extends BaseActivity {
    /**
     * Lets FindPayCodeActivity finish this screen. It is null when no such screen is alive.
     */
    public static PayPasswordActivity instance;
    private EditText et_paycode, et_compaycode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_paypassword);
        instance = this;
        ((TextView) findViewById(R.id.tv_title)).setText("设置支付密码");
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_paycode = (EditText) findViewById(R.id.et_paycode);
        et_compaycode = (EditText) findViewById(R.id.et_compaycode);
        findViewById(R.id.tv_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FindPayCodeActivity.class));
            }
        });
        findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, unlike the real-name form, so spaces count toward the length and
                // are sent as typed.
                String paycode = et_paycode.getText().toString();
                // Any length other than 6 is rejected here, e.g. 5 or 7 characters.
                if (paycode.length() != 6) {
                    ToastUtils.showShort("支付密码为6位数字");
                } else if (!paycode.equals(et_compaycode.getText().toString())) {
                    ToastUtils.showShort("两次密码不一致");
                } else {
                    setPayCode(paycode);
                }
            }
        });
    }

    private void setPayCode(String paycode) {
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/user/userPayCode");
        map.put("id", (String) BaseApp.getUsermap().get("v_uid"));
        map.put("status", "1");
        map.put("paycode", paycode);
        HttpUtils.getClient().url(CommonUtil.controlUrl(map)).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                Map<String, Object> resultmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(resultmap.get("code").toString())) {
                    ToastUtils.showShort("设置成功");
                    // Finishes only on code '1'. Other codes keep the entered values for a retry.
                    finish();
                } else {
                    ToastUtils.showShort(resultmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable t) {
                HttpUtils.showToast(PayPasswordActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Runs on every resume, so coming back from login still without a uid or phone opens login
        // again. equals('') is false for null, so a key that is absent from the map does not
        // trigger it.
        if ("".equals(BaseApp.getUsermap().get("v_uid")) || "".equals(BaseApp.getUsermap().get("v_tel"))) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
