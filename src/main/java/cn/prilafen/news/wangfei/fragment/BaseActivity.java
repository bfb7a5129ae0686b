/*
 * Base Activity that records each screen with MobclickAgent. Page start and end are keyed by the
 * simple class name in onResume and onPause, so subclasses inherit the tracking without extra
 * calls.
 */
package cn.prilafen.news.wangfei.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ImmersedStatusbarUtils;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    public Context context;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_DUM_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CommonUtil.getClassName(getClass().getName()));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CommonUtil.getClassName(getClass().getName()));
        MobclickAgent.onPause(this);
    }

    /**
     * Must run after setContentView, because findViewById looks for R.id.topview in the layout
     * that is already inflated.
     */
    public void sethidde() {
        ImmersedStatusbarUtils.initAfterSetContentView(this,findViewById(R.id.topview));
    }
    /**
     * Restarts the current screen by finishing it and starting it again with its own Intent.
     * setClass(getClass()) makes the restart target the running subclass, and the original extras
     * are kept.
     */
    public void refresh(){
        finish();
        // 用原Intent重新启动当前Activity
        Intent intent = getIntent();
        intent.setClass(this,getClass());
        startActivity(intent);

    }
}
