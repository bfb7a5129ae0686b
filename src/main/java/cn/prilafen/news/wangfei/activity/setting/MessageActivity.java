/*
 * Lists the logged-in user's messages in a ListView. queryMessage sends one request with the uid
 * from BaseApp's user map and type '0'. On code '1' it binds the data list through a SimpleAdapter
 * that maps title, content and create_time to three text views. Other codes show the server's msg,
 * and network failures show HttpUtils' error toast.
 */
package cn.prilafen.news.wangfei.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's messages (/tidings/showtid, the list behind the Mine tab's /tidings/counttid badge);
 * the server marks them read.
 */
public class MessageActivity extends BaseActivity {
    private ListView listView;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_message);
        ((TextView) findViewById(R.id.tv_title)).setText("我的消息");
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // tv_empty is shown while no adapter is set or the bound list is empty, so it also covers
        // the time before the response arrives.
        listView.setEmptyView(tv_empty);
        queryMessage();
    }

    private void queryMessage() {
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/tidings/showtid");
        // The uid is read when the request is built. When logged out it is '' by BaseApp's
        // convention, and the request is still sent.
        map.put("uid", (String) BaseApp.getUsermap().get("v_uid"));
        map.put("type", "0");
        HttpUtils.getClient().url(CommonUtil.controlUrl(map)).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                Map<String, Object> resultmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(resultmap.get("code").toString())) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) resultmap.get("data");
                    // SimpleAdapter looks up each key by name, and the two arrays pair up by
                    // index. A field missing from a message shows as empty text.
                    listView.setAdapter(new SimpleAdapter(context, list, R.layout.user_message_item,
                            new String[]{"title", "content", "create_time"},
                            new int[]{R.id.tv_title, R.id.tv_content, R.id.tv_time}));
                } else {
                    ToastUtils.showShort(resultmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable t) {
                HttpUtils.showToast(MessageActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
