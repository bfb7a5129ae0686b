/*
 * Lets a logged-in user change the login password: the confirm listener checks the three fields
 * locally, then comfirm sends the old and new values with the uid read from BaseApp's user map. A
 * successful reply blanks the stored login fields, closes this screen and any open
 * SettingActivity, and opens LoginActivity so the user signs in again. onResume also opens
 * LoginActivity whenever the stored uid or phone is an empty string.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.setting.SettingActivity;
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

public class EditPassActivity extends BaseActivity{
	
    private TextView  tv_title,tv_comfirm;
    private ImageButton leftButton;
    private EditText et_newpass,et_oldpass,et_compass;
    private String result = "";

	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_editpass);
		
		//初始化顶部标题
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		//初始化返回按钮
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_oldpass = (EditText) findViewById(R.id.et_oldpass);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_compass = (EditText)findViewById(R.id.et_compass);
		tv_comfirm = (TextView) findViewById(R.id.tv_comfirm);
		tv_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				String newpass = et_newpass.getText().toString();
				String oldpass = et_oldpass.getText().toString();
				String compass = et_compass.getText().toString();
				// Both passwords must be 6 to 12 characters and the new one must equal the
				// confirmation; e.g. old "123456" with new and confirm "abcdef" reaches comfirm,
				// while confirm "abcdeg" or any 5-character value shows the same generic toast.
				if(oldpass.length() >= 6 && oldpass.length() <= 12){

					if(newpass.length() >= 6 && newpass.length() <= 12 && newpass.equals(compass)){
						
						comfirm();
						
					}else{
						
						ToastUtils.showShort("信息不正确");						
						
					}
										
				}else{
					
					ToastUtils.showShort("信息不正确");					
				}
				
				
				
			}
		});		
	}
	
public void comfirm(){
		
		//从配置文件获取用户信息
    	String  uid = (String) BaseApp.getUsermap().get("v_uid");
		// A TreeMap keeps the parameters sorted by key when CommonUtil.controlUrl turns them into
		// the request URL.
		TreeMap<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/user/changePwd");
		map.put("newpass",et_newpass.getText().toString());
		map.put("oldpass", et_oldpass.getText().toString());
		map.put("id", uid);
		String url = CommonUtil.controlUrl(map);
		
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {

				Map<String, Object> resultmap = JSON.parseObject(result,new TypeReference<Map<String, Object>>() {});
				// Only a code of "1" counts as success; any other code shows the server's msg text
				// and leaves the user here to retry.
				if("1".equals(resultmap.get("code").toString())){
					
					// The fields are blanked and written with commit, which saves synchronously,
					// so the empty values are already stored when getUserInfoForLocal runs below.
					SharedPreferences spf = CommonUtil.getSharedPreferences(context);
	    			SharedPreferences.Editor editor =  spf.edit();
	    			editor.putString("v_mid", "");
	    			editor.putString("v_uid", "");
	    			editor.putString("v_name", "");
	    			editor.putString("v_tel", "");
	    			editor.commit();
					
					// The settings screen is closed as well, so the user is not returned to it
					// under the old login after signing in again.
					if(SettingActivity.instance!=null){
						SettingActivity.instance.finish();
					}
					EditPassActivity.this.finish();
					CommonUtil.getUserInfoForLocal(context);
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					
				}else{	
					Toast.makeText(context, resultmap.get("msg").toString(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(EditPassActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));		
		String  uid = (String) BaseApp.getUsermap().get("v_uid");
		String phone = (String) BaseApp.getUsermap().get("v_tel");
		// An empty uid or phone means no stored login; LoginActivity opens with type "finish"
		// while this activity is left running underneath it.
		if("".equals(uid) || "".equals(phone)){
			Intent intent = new Intent(context,LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
	}
}
