package cn.prilafen.news.wxapi;

import android.os.Bundle;

import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.utils.ToastUtils;

/**
 * QQ login and share (extras: type = login | shareMessage | shareZone, name, desc, url).
 * No QQ SDK is available to this build, so every request ends as it does on a phone without QQ:
 * the notice to install QQ, and the screen closes.
 */
public class QQEntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.showShort("请先安装QQ");
        finish();
    }
}
