/*
 * Settings screen that opens EditPassActivity and logs the user out after a confirm dialog. Logout
 * blanks the four stored login keys, commits them, then calls CommonUtil.getUserInfoForLocal so
 * the shared user map is reread before the screen closes. The static instance points at the live
 * screen from onCreate until its own onDestroy, which lets another screen close it.
 */
package cn.prilafen.news.wangfei.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.user.EditPassActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.view.iosdialog.AlertDialog;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

/**
 * System settings: change the password (EditPassActivity, which closes this screen through
 * {@link #instance}) and log out.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Null when no settings screen exists. onDestroy clears it only if it still refers to that
     * same screen, so a newer instance set by a later onCreate is kept.
     */
    public static SettingActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting);
        instance = this;
        ((TextView) findViewById(R.id.tv_title)).setText("系统设置");
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_editpass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, EditPassActivity.class));
            }
        });
        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout runs only from the confirm button; the cancel button is given no
                // listener.
                new AlertDialog(context).builder().setTitle("信息提示").setMsg("确定退出登录？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logout();
                            }
                        }).show();
            }
        });
    }

    private void logout() {
        SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(context).edit();
        // All four keys are set to '', the app's logged-out value, rather than removed.
        editor.putString("v_mid", "");
        editor.putString("v_uid", "");
        editor.putString("v_name", "");
        editor.putString("v_tel", "");
        // commit writes to storage before returning, so the blank login is saved before the screen
        // closes.
        editor.commit();
        // Reloads the user state from the now blank preferences, so other screens see the logout.
        CommonUtil.getUserInfoForLocal(context);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
