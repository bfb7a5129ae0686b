/*
 * Has no layout. It requests the task's quiz for the current user and the task id, then finishes
 * itself in every outcome: success, a code other than '1', or a network failure. On code '1' the
 * data map is copied into a HashMap so it can go into the intent as a Serializable extra for
 * QuestionActivity.
 */
package cn.prilafen.news.wangfei.activity.task;

import android.content.Intent;
import android.os.Bundle;

import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads the quiz of a task (extra "id"; /user/mytask status 3) and hands it to QuestionActivity as
 * its Serializable "option" extra.
 */
public class AnswerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/user/mytask");
        map.put("id", (String) BaseApp.getUsermap().get("v_uid"));
        map.put("status", "3");
        map.put("task_id", getIntent().getStringExtra("id"));
        HttpUtils.getClient().url(CommonUtil.controlUrl(map)).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                Map<String, Object> resultmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(resultmap.get("code").toString())) {
                    Intent intent = new Intent(AnswerActivity.this, QuestionActivity.class);
                    // The HashMap copy gives putExtra(String, Serializable) a Serializable value.
                    // The copy is shallow, so nested values are the parsed objects themselves.
                    intent.putExtra("option", new HashMap<>((Map<String, Object>) resultmap.get("data")));
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(resultmap.get("msg").toString());
                }
                // Finishing after startActivity replaces this screen with QuestionActivity, so
                // back from the quiz does not return here.
                finish();
            }

            @Override
            public void onFailed(Throwable t) {
                HttpUtils.showToast(AnswerActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
                finish();
            }
        });
    }
}
