/*
 * Registers a phone-number account: one button asks the server for an SMS code through the
 * "/sms/send" action with event "register", and the confirm button checks the inputs locally and
 * then submits phone, code and password through "/user/mobilelogin". Both requests build their URL
 * with CommonUtil.controlUrl from a TreeMap and parse the reply with fastjson, where a "code" of
 * "1" means success. On success the user's id, name and phone go into shared preferences and a
 * dialog shows for three seconds. After that AddInvitationActivity opens, and this screen and any
 * LoginActivity.instance are finished. tv_showtel is shared by setTips for messages and by the
 * TimeCount countdown for its status display.
 */
package cn.prilafen.news.wangfei.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.user.AddInvitationActivity;
import cn.prilafen.news.wangfei.dialog.EnrollDialog;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.NumberUtil;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;
import java.util.TreeMap;

public class RegisterActivity extends BaseActivity {

    private TextView btn_getyzm,tv_showtel,tv_protocol;
    private EditText ed_phone,reg_yzm,ed_password;
    private CheckBox reg_xy;
    private Button reg_comfirm;
    private CountDownTimer timer;

    /**
     * These are overwritten from the input fields on every button press, so they only ever hold
     * the values of the latest attempt.
     */
    private String phone = "";//手机号码
    private String password = "";//密码
    private String code = "";//验证码

    /**
     * True while the password field is masked; each tap on the hidden icon switches the
     * transformation, flips this flag and swaps the icon.
     */
    private Boolean showPassword = true;// 密码是否隐藏  默认隐藏
    private ImageView hidden;//密码是否显示按钮

    /**
     * Kept in a field so the delayed runnable in login can dismiss the same dialog it showed.
     */
    private EnrollDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);

        btn_getyzm = (TextView) findViewById(R.id.reg_getyzm);
        tv_showtel = (TextView) findViewById(R.id.tv_showtel);

        ed_phone = (EditText) findViewById(R.id.ed_phone);
        reg_yzm = (EditText) findViewById(R.id.reg_yzm);
        ed_password = (EditText) findViewById(R.id.password);

        reg_xy = (CheckBox) findViewById(R.id.reg_xy);
        // The countdown runs 60000 ms in 1000 ms ticks and is only started in sendSms after the
        // server accepts the request, not when the button is tapped.
        reg_comfirm = (Button) findViewById(R.id.reg_comfirm);

        //倒计时
        timer = new TimeCount(60000, 1000);

        //发送验证码

        btn_getyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = ed_phone.getText().toString();
                // An invalid number shows a red tip and sends no request, so the countdown does
                // not start.
                if(!NumberUtil.checkCellPhone(phone)) {
                    setTips("手机号信息不正确",R.color.red);
                }else {
                    sendSms(phone);
                }
            }
        });

        //注册
        reg_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are read again at click time and checked in order: phone format,
                // non-empty code, non-empty password, agreement box ticked. Only the first failure
                // is shown, and the request goes out only when all four pass.
                phone = ed_phone.getText().toString();
                code = reg_yzm.getText().toString();
                password = ed_password.getText().toString();
                if(!NumberUtil.checkCellPhone(phone)) {
                    setTips("手机号信息不正确",R.color.red);
                }else if("".equals(code)) {
                    setTips("验证码信息不正确",R.color.red);
                }else if("".equals(password)) {
                    setTips("密码不能为空",R.color.red);
                }else if(!reg_xy.isChecked()) {
                    setTips("请同意用户协议",R.color.red);
                }else {
                    //调登录接口
                    login(phone,code,password);
                }
            }
        });

        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched back on right after.
        tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_protocol.getPaint().setAntiAlias(true);

        tv_protocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProtocolActivity.class);
                // The "1" extra is passed through to ProtocolActivity unchanged.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        hidden = (ImageView) findViewById(R.id.hidden);

        hidden.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(showPassword) {
                    ed_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moving the selection to the text length keeps the cursor after the last
                    // character once the display changes.
                    ed_password.setSelection(ed_password.getText().toString().length());
                    showPassword = !showPassword;
                    hidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_en));
                }else {
                    ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ed_password.setSelection(ed_password.getText().toString().length());
                    showPassword = !showPassword;
                    hidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_un));
                }
            }
        });

    }

    //调用发送短信接口
    public void sendSms(String phone) {
        // A TreeMap hands the parameters to controlUrl sorted by key, in the same order whatever
        // the insertion order is.
        Map<String, String> submitMap = new TreeMap<>();
        submitMap.put("v_act", "/sms/send");
        submitMap.put("mobile", phone);
        submitMap.put("event", "register");
        String url = CommonUtil.controlUrl(submitMap);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable ex) {
                // The callbacks may run off the main thread; setTips posts its work to the UI
                // thread, so it can be called from here.
                setTips(HttpUtils.getErrMsgStr(ex.getMessage()),R.color.red);
            }

            @Override
            public void onSucceed(String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String,Object>>(){} );
                // The code is compared as a string, so a numeric 1 and a string "1" from the JSON
                // both count as success.
                if("1".equals(map.get("code").toString())){
                    setTips("信息已经发送",R.color.grey);
                    timer.start();//发送成功 开启验证码获取倒计时
                }else {
                    setTips(map.get("msg").toString(),R.color.red);
                }
            }
        });
    }

    //调用登录接口
    public void login(String phone,String captcha,String password) {
        Map<String, String> submitMap = new TreeMap<>();
        submitMap.put("v_act", "/user/mobilelogin");
        submitMap.put("mobile", phone);
        submitMap.put("captcha", captcha);
        submitMap.put("password", password);
        String url = CommonUtil.controlUrl(submitMap);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable ex) {
                setTips(HttpUtils.getErrMsgStr(ex.getMessage()),R.color.red);
            }

            @Override
            public void onSucceed(String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String,Object>>(){} );
                if("1".equals(map.get("code").toString())){

                    //登录成功 保存数据
                    Map<String, Object> maps = (Map<String, Object>) map.get("data");
                    // The reply nests the user under data.userinfo. id, username and mobile are
                    // stored as strings under v_uid, v_name and v_tel, and commit writes them
                    // synchronously before CommonUtil.getUserInfoForLocal is called.
                    Map<String, Object> userinfo = (Map<String, Object>) maps.get("userinfo");
                    SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(RegisterActivity.this).edit();
                    editor.putString("v_uid", userinfo.get("id").toString());
                    editor.putString("v_name", userinfo.get("username").toString());
                    editor.putString("v_tel", userinfo.get("mobile").toString());
                    editor.commit();
                    //查询个人信息
                    CommonUtil.getUserInfoForLocal(getApplicationContext());
                    //提示对话框
                    dialog = new EnrollDialog(context);
                    dialog.show();
                    // After 3000 ms the dialog closes, AddInvitationActivity starts with type "1",
                    // and this activity finishes. If the static LoginActivity.instance is set, it
                    // is finished too, so the back stack no longer holds the login screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            //跳转填写邀请码页面
                            Intent intent = new Intent(context,AddInvitationActivity.class);
                            intent.putExtra("type","1");
                            startActivity(intent);
                            finish();
                            //关闭登录页面
                            if(LoginActivity.instance!=null){
                                LoginActivity.instance.finish();
                            }
                        }
                    }, 3000);
                }else {
                    setTips(map.get("msg").toString(),R.color.red);
                }
            }
        });
    }

    /**
     * While counting, each tick disables btn_getyzm, shows the seconds left on it and shows
     * tv_showtel. On finish the label and clickability come back and tv_showtel is hidden.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_getyzm.setText("获取验证码");
            btn_getyzm.setClickable(true);
            tv_showtel.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            btn_getyzm.setClickable(false);
            // Integer division truncates: 42999 ms left displays "42", so the first tick shows at
            // most 59.
            btn_getyzm.setText(millisUntilFinished / 1000 + "");
            tv_showtel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is set to white on every resume, not only at creation.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching this activity's views after it is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 显示提示信息，3秒后隐藏
     */
    public void setTips(final String tipName, final int colorName){

        //在主线程中操作
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call schedules its own hide after 3000 ms. While the countdown is running,
                // TimeCount makes tv_showtel visible again on every tick.
                tv_showtel.setText(tipName);
                tv_showtel.setTextColor(CommonUtil.getColor(colorName));
                tv_showtel.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_showtel.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });

    }
}
