/*
 * Collects a real name and an ID number and sends them with the user's uid in one request. The
 * confirm button first checks locally that the trimmed name is non-empty and the trimmed number is
 * exactly 18 characters; its content is left to the server. On code '1' it shows a success toast
 * and closes; otherwise it shows the server's msg and stays open for another try.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.os.Bundle;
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
 * Real-name check: name and 18-character ID number (/user/changeIdcard); the profile then shows
 * the server's idstatus.
 */
public class BindUserIDActivity extends BaseActivity {
    private EditText et_realname, et_idcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_binduserid);
        ((TextView) findViewById(R.id.tv_title)).setText("实名认证");
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_realname = (EditText) findViewById(R.id.et_realname);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before checking and sending, so a number typed with a
                // trailing space still counts as 18 characters.
                String realname = et_realname.getText().toString().trim();
                String idcard = et_idcard.getText().toString().trim();
                // A 17- or 19-character number, or a name made only of spaces, stops here with one
                // shared toast and sends nothing.
                if ("".equals(realname) || idcard.length() != 18) {
                    ToastUtils.showShort("信息不正确");
                } else {
                    bind(realname, idcard);
                }
            }
        });
    }

    private void bind(String realname, String idcard) {
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/user/changeIdcard");
        // The uid comes from the shared user map, and is '' when logged out.
        map.put("id", (String) BaseApp.getUsermap().get("v_uid"));
        map.put("realname", realname);
        map.put("idcard", idcard);
        HttpUtils.getClient().url(CommonUtil.controlUrl(map)).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                Map<String, Object> resultmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(resultmap.get("code").toString())) {
                    ToastUtils.showShort("认证成功");
                    // Closes only on success. On a server error the form stays filled so the user
                    // can correct it.
                    finish();
                } else {
                    ToastUtils.showShort(resultmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // A network failure also leaves the screen open with the entered values.
                HttpUtils.showToast(BindUserIDActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
