/*
 * Explains account binding and offers a '绑定微信' action. Tapping it creates and registers a WeChat
 * API instance. If the WeChat app is installed, it starts WXEntryActivity with type 'login' and
 * closes this screen; otherwise it only shows a toast asking the user to install WeChat. The
 * status bar is set to white on each resume.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;
import cn.prilafen.news.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Binds a WeChat account to the logged-in user: WXEntryActivity signs in with WeChat and, with a
 * user logged in, binds the two (/user/thridLogin v_status 3).
 */
public class BindAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_text_page);
        ((TextView) findViewById(R.id.tv_title)).setText("绑定账号");
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.mine_bind_text);
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_action = (TextView) findViewById(R.id.tv_action);
        tv_action.setText("绑定微信");
        tv_action.setVisibility(View.VISIBLE);
        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new IWXAPI is created and registered on every tap, with the same id passed to
                // both calls.
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
                api.registerApp("YOUR_WX_APP_ID");
                // Without the WeChat client the sign-in cannot start, so the user stays on this
                // screen with a toast.
                if (api.isWXAppInstalled()) {
                    Intent intent = new Intent(context, WXEntryActivity.class);
                    intent.putExtra("type", "login");
                    startActivity(intent);
                    // This screen closes before any result comes back, so nothing here learns
                    // whether the binding succeeded.
                    finish();
                } else {
                    ToastUtils.showShort("请先安装微信");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
