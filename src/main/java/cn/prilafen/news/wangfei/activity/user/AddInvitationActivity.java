/*
 * Lets a logged-in user enter an invitation code and sends it to the server, reporting the outcome
 * in a dialog that closes the screen. The skip link is shown only when the launching intent
 * carries type "1"; both it and the back button simply finish. Submission goes through the click
 * handler, which checks login and a non-empty code before calling queryPrentice().
 */
package cn.prilafen.news.wangfei.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.prilafen.news.wangfei.view.iosdialog.AlertDialog;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;
import java.util.TreeMap;

public class AddInvitationActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView tv_title;
    private TextView tv_skip;
    private EditText et_yqm;
    private TextView tv_submit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_addinvitation);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        tv_title.setText("输入邀请码");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any type other than "1", including a missing extra, hides the skip link.
        String type = getIntent().getStringExtra("type");

        if ("1".equals(type)) {
            tv_skip.setVisibility(View.VISIBLE);
        } else {
            tv_skip.setVisibility(View.GONE);
        }
        et_yqm = (EditText) findViewById(R.id.et_yqm);
        tv_submit = (TextView) findViewById(R.id.tv_submit);


        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {//确定拜师
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String phone = (String) BaseApp.getUsermap().get("v_tel");
                // Login counts as missing when uid or phone is an empty string; the user is then
                // sent to LoginActivity with type "finish" and the code is not sent.
                if ("".equals(uid) || "".equals(phone)) {//没登陆
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("type", "finish");
                    startActivity(intent);
                } else {
                    String code = et_yqm.getText().toString();
                    // An empty field does nothing and shows no message; otherwise the text is sent
                    // exactly as typed, without trimming.
                    if (!"".equals(code)) {
                        queryPrentice(code);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
    }

    public void queryPrentice(String code) {

        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        // The TreeMap keeps the parameters in ascending key order when they are passed to
        // CommonUtil.controlUrl.
        Map<String, String> param = new TreeMap<String, String>();
        param.put("v_act", "/user/InvitationCode");
        param.put("id", v_uid);
        param.put("code", code);
        String url = CommonUtil.controlUrl(param);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String t) {
                Map<String, Object> map = JSON.parseObject(t, new TypeReference<Map<String, Object>>() {
                });
                // With code "1", the payload's data map decides which dialog shows; otherwise the
                // server msg is toasted and the screen stays open.
                if ("1".equals(map.get("code").toString())) {
                    Map<String, Object> data = (Map) map.get("data");
                    // status is compared as text, so "1" or 1 shows the success dialog and any
                    // other value the already-apprenticed dialog. Both dialogs finish the activity
                    // when confirmed.
                    if ("1".equals(String.valueOf(data.get("status")))) {
                        new AlertDialog(context).builder().setTitle("信息提示").setMsg("恭喜你已经拜师成功，系统奖励" + data.get("money").toString())
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).show();
                    } else {
                        new AlertDialog(context).builder().setTitle("信息提示").setMsg("你已经拜师，不能重复拜师")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).show();
                    }
                } else {
                    ToastUtils.showShort(map.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                HttpUtils.showToast(AddInvitationActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
            }
        });
    }
}
