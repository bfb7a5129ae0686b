/*
 * Shows the current user's list of disciples fetched from the server, and offers two share actions
 * plus a link to the invitation-code screen. onCreate wires the views and starts queryPrentice(),
 * whose callback numbers each returned record and binds the list through ApprenticeAdapter. The
 * user's v_name from BaseApp serves both as the displayed code and as the code parameter in the
 * share links. onResume repeats the login check each time the screen returns to the foreground.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.setting.InvitationCodeActivity;
import cn.prilafen.news.wangfei.dialog.ShareDialog;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ApprenticeActivity extends BaseActivity {

    private ListView listView;
    private ImageButton leftButton;
    private TextView tv_title;
    /**
     * Replaced wholesale by the server's data list once the request succeeds; until then it is
     * empty and no adapter is set.
     */
    private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
    private ApprenticeAdapter adapter;
    private String v_uid;
    private TextView tv_apprentice;
    private TextView tv_apprentcode;
    private TextView tv_callback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_apprentice);
        sethidde();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("邀请收徒");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        tv_apprentice = (TextView) findViewById(R.id.tv_apprentice);
        tv_apprentice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = (String) BaseApp.getUsermap().get("v_name");
                // The two share buttons differ only in the link's type parameter, 2 here and 1 for
                // tv_callback. Both embed v_name as the code and pass the same title and message
                // to ShareDialog.
                String url = CommonUtil.webUrl + "/share.php/index?type=2&code=" + name;
                new ShareDialog(context, "【非凡新闻】一款有深度的资讯APP，新用户最高可得1000金币！",
                        "记得填写邀请码：" + name + "，奖励瞬间到账！", url).show();
            }
        });
        tv_apprentcode = (TextView) findViewById(R.id.tv_apprentcode);
        tv_apprentcode.setOnClickListener(new View.OnClickListener() {//添加拜师邀请码
            @Override
            public void onClick(View v) {
                // Opens InvitationCodeActivity with the fixed extras id "1" and name "admin", not
                // with values from the user map.
                Intent intent = new Intent(ApprenticeActivity.this, InvitationCodeActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        // Prefixing "" turns a null v_name into the text "null" rather than passing null to
        // setText.
        tv_apprentcode.setText("" + (String) BaseApp.getUsermap().get("v_name"));
        tv_callback = (TextView) findViewById(R.id.tv_callback);
        tv_callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = (String) BaseApp.getUsermap().get("v_name");
                String url = CommonUtil.webUrl + "/share.php/index?type=1&code=" + name;
                new ShareDialog(context, "【非凡新闻】一款有深度的资讯APP，新用户最高可得1000金币！",
                        "记得填写邀请码：" + name + "，奖励瞬间到账！", url).show();
            }
        });
        queryPrentice();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String uid = (String) BaseApp.getUsermap().get("v_uid");
        String phone = (String) BaseApp.getUsermap().get("v_tel");
        // Only an empty uid or phone counts as logged out. The login screen opens on top, and this
        // activity is not finished.
        if ("".equals(uid) || "".equals(phone)) {//没登陆
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        } else if (!TextUtils.equals(uid, v_uid)) {
            queryPrentice();
        }
    }

    public void queryPrentice() {
        // Stored in the v_uid field as well as sent as the id parameter; the TreeMap passes the
        // parameters to CommonUtil.controlUrl in key order.
        v_uid = (String) BaseApp.getUsermap().get("v_uid");
        Map<String, String> param = new TreeMap<String, String>();
        param.put("v_act", "/user/showdisciple");
        param.put("id", v_uid);
        String url = CommonUtil.controlUrl(param);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String t) {
                Map<String, Object> map = JSON.parseObject(t, new TypeReference<Map<String, Object>>() {
                });
                // Any code other than "1" leaves the list as it was and shows no message.
                if ("1".equals(map.get("code").toString())) {
                    listmap = (List<Map<String, Object>>) map.get("data");
                    for (int i = 0; i < listmap.size(); i++) {
                        // Adds a 1-based rank to each record for display, so the first disciple
                        // shows 1 and the tenth shows 10; getView reads it back as "index".
                        listmap.get(i).put("index", i + 1);
                    }
                    // A new adapter is built over the response list on each successful call, so
                    // the adapter and the activity field share the same list object.
                    adapter = new ApprenticeAdapter(listmap, ApprenticeActivity.this);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                v_uid = null;
                HttpUtils.showToast(ApprenticeActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
            }
        });
    }

    /**
     * Binds each record's index, nickname and gold to one row. Every record must carry those three
     * keys, since getView calls toString on each.
     */
    class ApprenticeAdapter extends BaseAdapter {
        private List<Map<String, Object>> listmap;
        private Context context;

        public ApprenticeAdapter(List<Map<String, Object>> listmap, Context context) {
            this.context = context;
            this.listmap = listmap;
        }

        @Override
        public int getCount() {
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the record; code that needs the data must read
            // listmap directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApprenticeActivity.ApprenticeAdapter.ViewHolder holder = null;
            // Rows are recycled. A newly inflated view gets its TextViews cached in a ViewHolder
            // tag, and a reused convertView takes them back from that tag, so the text is always
            // rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.apprentice_listview_item, null);
                holder = new ApprenticeActivity.ApprenticeAdapter.ViewHolder();
                holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (ApprenticeActivity.ApprenticeAdapter.ViewHolder) convertView.getTag();
            }

            holder.tv_index.setText(listmap.get(position).get("index").toString());
            holder.tv_nickname.setText(listmap.get(position).get("nickname").toString());
            holder.tv_money.setText(listmap.get(position).get("gold").toString());
            return convertView;
        }

        private class ViewHolder {
            TextView tv_index;
            TextView tv_nickname;
            TextView tv_money;
        }
    }
}
