/*
 * Recovers a password by phone in two steps: the send-code button asks the server to text a code,
 * and the submit button sends the phone and code for checking. On a "1" reply to the first step,
 * sendSms starts a 60-second countdown that locks the send-code button. On a "1" reply to the
 * second step, findpw opens ResetPasswordActivity with the returned user id and closes this
 * screen. Both requests build their URL from a sorted TreeMap through CommonUtil.controlUrl. Every
 * tip, local or from the server, goes through setTips, which always applies it on the UI thread.
 */
package cn.prilafen.news.wangfei.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.NumberUtil;
import cn.prilafen.news.wangfei.view.ClearEditText;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity {
    /**
     * Submit button; sends the phone and code to the server once both pass the local checks.
     */
    private TextView findp_sm;

    private ClearEditText et_phone;
    private EditText     et_yzm;
    /**
     * Plays two roles: the send-code button and the countdown display while a code is pending.
     */
    private TextView     tv_yzm;
    /**
     * Shared message line, written by setTips and also shown or hidden by the countdown timer.
     */
    private TextView     tv_showtel;
    /**
     * Created once in onCreate and started only after the server confirms the text was sent;
     * cancelled in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Both fields are overwritten from the inputs on every click, so they hold the last values
     * submitted.
     */
    private String phone = "";
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);

        findp_sm = (TextView) findViewById(R.id.findp_sm);

        et_phone = (ClearEditText) findViewById(R.id.et_phone);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        tv_yzm = (TextView) findViewById(R.id.tv_yzm);
        tv_showtel = (TextView) findViewById(R.id.tv_showtel);
        // 60000 ms total with a 1000 ms tick; onTick divides the time left by 1000 and drops the
        // fraction, so 59400 ms left shows 59.
        timer = new TimeCount(60000, 1000);
        tv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = et_phone.getText().toString();
                // A number that fails the local check never reaches the server and the timer is
                // not started.
                if (!NumberUtil.checkCellPhone(phone)) {
                    setTips("手机号信息不正确",R.color.red);
                }else{
                    sendSms(phone);
                }
            }
        });
        findp_sm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               
                phone = et_phone.getText().toString();
                code = et_yzm.getText().toString();
                
                if (!NumberUtil.checkCellPhone(phone)) {
                    setTips("手机号信息不正确",R.color.red);
				}else if("".equals(code)){
					setTips("验证码信息不正确",R.color.red);
				}else{
					findpw(phone, code);
				}
            }
        });
    }

    /**
     * The TreeMap keeps keys sorted (event, mobile, v_act) before controlUrl builds the URL; event
     * "resetpwd" marks the code's purpose.
     */
    public void sendSms(String mobile) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/sms/send");
        params.put("mobile", mobile);
        params.put("event", "resetpwd");
        String url = CommonUtil.controlUrl(params);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override public void onSucceed(String data) {
                Map<String, Object> map = JSON.parseObject(data, new TypeReference<Map<String, Object>>() {
                });
                // Success only when code reads "1"; any other value shows the server's msg in red
                // and leaves the button free for another try.
                if("1".equals(map.get("code").toString())){
                    setTips("信息已经发送",R.color.grey);
                    timer.start();
                }else{
                    setTips(map.get("msg").toString(),R.color.red);
                }
            }

            // Transport failures are turned into a readable message by HttpUtils.getErrMsgStr.
            @Override public void onFailed(Throwable ex) {
                setTips(HttpUtils.getErrMsgStr(ex.getMessage()),R.color.red);
            }
        });
    }

    /**
     * The v_act path, mobile and captcha are sent as sorted URL parameters, with status fixed to
     * "1".
     */
    public void findpw(String mobile, String captcha) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/findPW");
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("status", "1");
        String url = CommonUtil.controlUrl(params);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override public void onSucceed(String data) {
                Map<String, Object> map = JSON.parseObject(data, new TypeReference<Map<String, Object>>() {
                });
                // The analytics event is logged for every parsed reply, whether or not the code
                // matched.
                MobclickAgent.onEvent(context,"password_find");
                if("1".equals(map.get("code").toString())){

                    // On success, data must be a map holding an id; it is passed on as the string
                    // extra "id".
                    Map<String, Object> userinfo = (Map<String, Object>) map.get("data");

                    Intent intent = new Intent(FindPasswordActivity.this,ResetPasswordActivity.class);
                    intent.putExtra("id",userinfo.get("id").toString());
                    startActivity(intent);
                    // Finishing keeps Back on the reset screen from returning to this form.
                    finish();
                }else{
                    setTips(map.get("msg").toString(),R.color.red);
                }
            }

            @Override public void onFailed(Throwable ex) {
                setTips(HttpUtils.getErrMsgStr(ex.getMessage()),R.color.red);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override protected void onDestroy() {
        // Cancelled before super so no tick touches the views after the screen is torn down.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Network callbacks call this too, so the work is posted to the UI thread; the tip is shown,
     * then hidden after 3000 ms.
     */
    public void setTips(final String tips,final int color){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_showtel.setText(tips);
                tv_showtel.setTextColor(CommonUtil.getColor(color));
                tv_showtel.setVisibility(View.VISIBLE);
                // Built inside the UI-thread runnable, so it posts the hide back onto that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_showtel.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });



    }
    /**
     * 验证码定时器
     */
    class TimeCount extends CountDownTimer {
        /**
         * Arguments are the total length and the tick interval, both in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }/*参数依次为总时长,和计时的时间间隔*/

        @Override
        public void onTick(long millisUntilFinished) {
            // Locked on every tick, so repeated taps cannot request a second code until onFinish.
            tv_yzm.setClickable(false);
            tv_yzm.setText(millisUntilFinished / 1000 + "");
            tv_showtel.setVisibility(View.VISIBLE);
        }/*计时过程显示*/

        @Override
        public void onFinish() {
            // Restores the original label and unlocks the button for a new request.
            tv_yzm.setText("获取验证码");
            tv_yzm.setClickable(true);
            tv_showtel.setVisibility(View.GONE);
        }
    }
}
