/*
 * Lets a logged-in user reset the payment password with an SMS code: tapping tv_yzm sends a code
 * to the stored phone number through sendSms, and a confirmed send starts a 60-second TimeCount
 * that locks the button and shows the seconds left. The submit listener checks the code and both
 * password fields, then findpw sends the new pay code with the captcha and uid. On success this
 * screen and any open PayPasswordActivity are closed. The timer is shared by the send callback,
 * the countdown class and onDestroy, which cancels it.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class FindPayCodeActivity extends BaseActivity{
	
    private TextView  tv_title,findp_sm,tv_yzm;
    private ImageButton leftButton;
    private EditText et_password,et_yzm,et_newpassword;
    private String password = "";
    private String code = "";
    private String newpassword = "";
    private CountDownTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_paycode);
		
		//初始化顶部标题
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("找回支付密码");
		//初始化返回按钮
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findp_sm= (TextView) findViewById(R.id.findp_sm);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		tv_yzm = (TextView) findViewById(R.id.tv_yzm);
		et_password = (EditText) findViewById(R.id.password);
		et_newpassword = (EditText) findViewById(R.id.newpassword);
		// 60000 ms in steps of 1000 ms gives one tick per second for a minute; it is started only
		// after the server confirms the send.
		timer = new TimeCount(60000, 1000);
		
		tv_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				//从配置文件获取用户信息
		    	String  uid = (String) BaseApp.getUsermap().get("v_uid");
		    	String mid = (String) BaseApp.getUsermap().get("v_tel");
		    	// Without a stored uid or phone there is no number to send to, so LoginActivity is
		    	// opened instead of sending.
		    	if("".equals(uid) || "".equals(mid)){
		    		Intent intent = new Intent(context,LoginActivity.class);
		    		intent.putExtra("type", "finish");
		    		startActivity(intent);
		    	}else{
		    		sendSms(mid);
		    	}
				
			}
		});
		
		findp_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				code = et_yzm.getText().toString();
				password = et_password.getText().toString();
				newpassword = et_newpassword.getText().toString();
				
				
				// Checks run in order: an empty code first, then a 6 to 12 character password
				// matching its repeat goes to findpw, then a mismatch; e.g. "abc" typed twice
				// fails the length test and ends in the last branch with the format toast.
				if("".equals(code)){
					
					ToastUtils.showShort("验证码信息不正确");
					
				}else if(password.length() >= 6 && password.length() <=12 && newpassword.equals(password)){			
					
					findpw(password,code);
										
				}else if(!newpassword.equals(password)){
					
					ToastUtils.showShort("两次密码不一致");					
					
				}else if(password.length() >= 6 && password.length() <=12){
					
					ToastUtils.showShort("输入信息错误");					
					
				}else{
					
					ToastUtils.showShort("密码格式错误");					
					
				}
				
			}
		});
		
	}
	
	public void sendSms(String mobile){
		
		TreeMap<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/sms/send");
		map.put("mobile", mobile);
		map.put("event", "resetpwd");
		String url = CommonUtil.controlUrl(map);
		
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				
				Map<String, Object> resultmap = JSON.parseObject(result,new TypeReference<Map<String, Object>>() {});
				if("1".equals(resultmap.get("code").toString())){
					
					ToastUtils.showShort("信息已经发送");
					// The countdown starts only on code "1", so a rejected send leaves the button
					// clickable for another try.
					timer.start();
					
				}else{	
					ToastUtils.showShort(resultmap.get("msg").toString());
				}
				
			}
			
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(FindPayCodeActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
			}
		});
	}
	
	public void findpw(String paycode,String captcha){
		
		//从配置文件获取用户信息
    	String  uid = (String) BaseApp.getUsermap().get("v_uid");
    	String mid = (String) BaseApp.getUsermap().get("v_tel");
		TreeMap<String,String> map = new TreeMap<String,String>();
		// Login is checked again at submit time; if the stored values were cleared meanwhile, no
		// request is sent and LoginActivity opens instead.
		if("".equals(uid) || "".equals(mid)){
			Intent intent = new Intent(context,LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else{
			map.put("v_act", "/user/userPayCode");
			map.put("id", uid);
			map.put("captcha", captcha);
			map.put("status", "3");
			map.put("paycode", paycode);
			String url = CommonUtil.controlUrl(map);
			
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				
				@Override
				public void onSucceed(String result) {
					
					Map<String, Object> resultmap = JSON.parseObject(result,new TypeReference<Map<String, Object>>() {});
					if("1".equals(resultmap.get("code").toString())){
						
						ToastUtils.showShort("修改成功");
						// The pay-password screen is closed too, so the user does not land back on
						// it after the reset.
						finish();
						if(PayPasswordActivity.instance!=null){
							PayPasswordActivity.instance.finish();
						}
						
					}else{	
						ToastUtils.showShort(resultmap.get("msg").toString());
					}
										
				}
				
				@Override
				public void onFailed(Throwable t) {
					HttpUtils.showToast(FindPayCodeActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
					
				}
			});
		}
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops onTick and onFinish from touching tv_yzm after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
	
	/*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
        }
        @Override
        public void onFinish() {//计时完毕时触发
        	// Restores the label and clickability so a new code can be requested once the minute
        	// is over.
        	tv_yzm.setText("获取验证码");
        	tv_yzm.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	// Clickability is turned off on every tick, so repeat sends stay blocked for the whole
        	// countdown; integer division shows whole seconds, e.g. 42500 ms left shows "42".
        	tv_yzm.setClickable(false);
        	tv_yzm.setText(millisUntilFinished / 1000 + "");

        }
    }

}
