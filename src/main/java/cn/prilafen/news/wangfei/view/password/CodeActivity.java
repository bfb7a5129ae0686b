/*
 * Started through inputPassword with request code 100 and the wanted number of digits (6 when the
 * extra is missing), which also caps the field's length. Confirming with a short entry only shows
 * a toast; a full entry is sent to the server through HttpUtils together with the user's v_uid. If
 * the reply's code is "1", the activity finishes with result code 100 and extra code "1". Any
 * other code clears the field and shows the reply's msg. A failed request shows an error toast and
 * leaves the screen open.
 */
package cn.prilafen.news.wangfei.view.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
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
 * Asks for the pay password and checks it with the server (/user/userPayCode status 2). When it is
 * right, the caller gets result code 100 with extra "code" = "1".
 */
public class CodeActivity extends BaseActivity {
    private EditText et_paycode;
    private int digits;

    public static void inputPassword(Activity activity, int digits) {
        Intent intent = new Intent(activity, CodeActivity.class);
        intent.putExtra("digits", digits);
        // A back press or the left button finishes without setResult, which leaves the result at
        // RESULT_CANCELED.
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_code);
        ((TextView) findViewById(R.id.tv_title)).setText("输入支付密码");
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        digits = getIntent().getIntExtra("digits", 6);
        et_paycode = (EditText) findViewById(R.id.et_paycode);
        // The length filter stops typing at digits characters, so the check below only has to
        // catch entries that are too short.
        et_paycode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
        findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paycode = et_paycode.getText().toString();
                if (paycode.length() != digits) {
                    ToastUtils.showShort("请输入" + digits + "位支付密码");
                } else {
                    check(paycode);
                }
            }
        });
    }

    private void check(String paycode) {
        // A TreeMap keeps the parameters sorted by key when CommonUtil.controlUrl builds the
        // request URL from them.
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/user/userPayCode");
        // The user id comes from the logged-in user's map in BaseApp.
        map.put("id", (String) BaseApp.getUsermap().get("v_uid"));
        map.put("status", "2");
        map.put("paycode", paycode);
        HttpUtils.getClient().url(CommonUtil.controlUrl(map)).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                Map<String, Object> resultmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(resultmap.get("code").toString())) {
                    Intent data = new Intent();
                    data.putExtra("code", "1");
                    setResult(100, data);
                    finish();
                } else {
                    // The rejected entry is cleared so the user starts over.
                    et_paycode.setText("");
                    ToastUtils.showShort(resultmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable t) {
                HttpUtils.showToast(CodeActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is set to white on every resume.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
