/*
 * Sets a new password for the account whose id arrives in the "id" intent extra. The confirm
 * button accepts the input only when both fields match and are 6 to 12 characters long. findpw
 * then sends "/user/findPW" with the id, the password and status "2", using CommonUtil.controlUrl
 * and HttpUtils. A reply "code" of "1" shows a dialog asking the user to log in again, and its
 * button finishes the activity; any other code shows the server's "msg" as a toast. Each password
 * field has its own eye icon and flag, so the two can be shown or masked independently.
 */
package cn.prilafen.news.wangfei.activity.login;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.prilafen.news.R;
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

public class ResetPasswordActivity extends BaseActivity {

    private Button btn_comfirm;//确定按钮

    private EditText et_password,et_newpassword;//密码
    private ImageView hidden,newhidden;
    /**
     * Each flag is true while its field is masked and is flipped on every tap of its icon.
     */
    private Boolean showPassword = true;
    private Boolean newshowPassword = true;
    private String result = "";
    /**
     * Read once in onCreate and sent unchanged in findpw; getStringExtra gives null if the caller
     * set no "id" extra.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        id = getIntent().getStringExtra("id");

        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
        et_newpassword = (EditText) findViewById(R.id.newpassword);
        et_password = (EditText) findViewById(R.id.password);

        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newwpassword = et_password.getText().toString();
                String pwdnew = et_newpassword.getText().toString();
                // The first field's length and equality with the second decide the branch.
                // Example: "abc123" in both fields is submitted; "abc" in one and "abd" in the
                // other shows the mismatch toast before length is considered; "abc12" in both
                // shows the format toast.
                if(newwpassword.length() >=6 && newwpassword.length()<=12 && pwdnew.equals(newwpassword)){
                    findpw(newwpassword);
                }else if(!pwdnew.equals(newwpassword)){
                    ToastUtils.showShort("两次密码不一致");
                }else if(newwpassword.length() >=6 && newwpassword.length()<=12){
                    ToastUtils.showShort("输入信息错误");
                }else {
                    ToastUtils.showShort("密码格式错误");
                }
            }
        });

        hidden = (ImageView) findViewById(R.id.hidden);

        hidden.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(showPassword) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moving the selection to the text length keeps the cursor at the end after
                    // switching between masked and plain display.
                    et_password.setSelection(et_password.getText().toString().length());
                    showPassword = !showPassword;
                    hidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_en));
                }else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().length());
                    showPassword = !showPassword;
                    hidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_un));
                }
            }
        });
        newhidden = (ImageView) findViewById(R.id.newhidden);

        newhidden.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(newshowPassword) {
                    et_newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Same toggle as above, applied to the second field with its own flag and
                    // icon.
                    et_newpassword.setSelection(et_newpassword.getText().toString().length());
                    newshowPassword = !newshowPassword;
                    newhidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_en));
                }else {
                    et_newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_newpassword.setSelection(et_newpassword.getText().toString().length());
                    newshowPassword = !newshowPassword;
                    newhidden.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_un));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is set to white on every resume.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
    }
    //修改密码
    public void findpw(String newwpassword) {
        // A TreeMap gives controlUrl the parameters sorted by key.
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/user/findPW");
        map.put("id", id );
        map.put("password", newwpassword);
        map.put("status", "2");
        String url = CommonUtil.controlUrl(map);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable ex) {
                // A network failure only shows a toast; the screen stays open so the user can try
                // again.
                HttpUtils.showToast(ResetPasswordActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                Map<String, Object> maps = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(maps.get("code").toString())) {
                        // The activity stays open until the dialog's button is tapped, and that
                        // button finishes it.
                        new AlertDialog(context).builder().setTitle("信息提醒").setMsg("你已经修改密码，请重新登录").setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }).show();

                }else {
                    // The server's own "msg" text is shown as it is for any code other than "1".
                    ToastUtils.showShort(maps.get("msg").toString());
                }
            }
        });
    }
}
