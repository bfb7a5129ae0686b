/*
 * Shows the signed-in user's browsing history from the server in a list and lets them open an
 * entry or clear all of it. onCreate wires the back and clear controls, and onResume calls
 * showBrowse, which fetches the records and installs a fresh RecordsAdapter. The clear dialog
 * collects every loaded record's "fid" and passes them to delete, which reloads the list through
 * showBrowse when the server reports success. Both requests use the same "/user/showBrowse" action
 * and differ only by the "status" value and the "ids" list. onResume opens LoginActivity instead
 * whenever the stored user id or phone is an empty string.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.news.NewsInfoActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.iosdialog.AlertDialog;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BrowseRecordsActivity extends BaseActivity {

    private TextView tv_title;
    private TextView tv_empty;
    private ImageButton leftButton;
    private ListView listView;
    /**
     * Records from the last successful showBrowse. It starts empty, so clearing before the first
     * load only shows the "nothing to clear" toast. Both the clear dialog and the item click
     * listener read this field.
     */
    private List<Map<String, Object>> listmap = new ArrayList<>();
    private RecordsAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_records);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("浏览记录");

        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowseRecordsActivity.this.finish();
            }
        });

        tv_empty = findViewById(R.id.tv_empty);
        tv_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms. The negative button only closes the
                // dialog.
                new AlertDialog(context).builder().setTitle("信息提醒").setMsg("是否确认清空？").
                        setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins the "fid" of every loaded record with commas, with no leading
                        // comma. For example, fids 12, 15 and 20 give "12,15,20".
                        String str="";
                        for (int i = 0; i <listmap.size() ; i++) {
                            if("".equals(str)){
                                str=listmap.get(i).get("fid").toString();
                            } else {
                                str+=","+listmap.get(i).get("fid").toString();
                            }
                        }
                        // An empty list yields an empty string, so no request is made.
                        if("".equals(str)){
                            ToastUtils.showShort("没有需要清空的浏览记录");
                        } else {
                            delete(str);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });

        listView = findViewById(R.id.listView);
    }

    /**
     * Sends the comma-joined fids with status "1" under the same action that showBrowse uses with
     * status "0". TreeMap keeps the parameters in key order for CommonUtil.controlUrl, which
     * builds the request URL from them.
     */
    public void delete (final String str){
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/showBrowse");
        map.put("id", v_uid);
        map.put("ids", str);
        map.put("status", "1");
        String sign = CommonUtil.controlUrl(map);

        HttpUtils.getClient().url(sign).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String response) {
                Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // Only a "code" of "1" triggers a reload. Any other code, or a failed request,
                // leaves the current list on screen.
                if ("1".equals(map.get("code").toString())) {
                    showBrowse();
                }
            }
            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * Loads the records with status "0". Each success builds a new adapter and listener instead of
     * refreshing the old ones.
     */
    public void showBrowse (){
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/showBrowse");
        map.put("id", v_uid);
        map.put("status", "0");
        String sign = CommonUtil.controlUrl(map);

        HttpUtils.getClient().url(sign).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String response) {
                Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(map.get("code").toString())) {
                    // Replaces the field with the server's "data" list. The adapter gets this same
                    // list, so a row's position matches an index here.
                    listmap= (List<Map<String, Object>>) map.get("data");
                    adapter=new RecordsAdapter(listmap,context);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens NewsInfoActivity with the record's "url", "id", "type" and
                            // "topic" (its share title), each converted with toString.
                            Map<String, Object> stringObjectMap = listmap.get(position);
                            String url = stringObjectMap.get("url").toString();
                            String news_id = stringObjectMap.get("id").toString();
                            String type = stringObjectMap.get("type").toString();
                            Intent intent = new Intent(BrowseRecordsActivity.this.context, NewsInfoActivity.class);
                            intent.putExtra("url",url);
                            intent.putExtra("id",news_id);
                            intent.putExtra("type",type);
                            intent.putExtra("title",stringObjectMap.get("topic").toString());
                            startActivity(intent);
                        }
                    });
                }
            }
            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        String v_tel = (String) BaseApp.getUsermap().get("v_tel");
        // The redirect happens only when a value is exactly "". The extra "type" = "finish" goes
        // to LoginActivity, and this screen stays in the back stack.
        if("".equals(v_uid)||"".equals(v_tel)){
            Intent intent = new Intent(this.context, LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        } else {
            showBrowse();
        }
    }


    /**
     * Renders one row per record, using the list handed in by showBrowse.
     */
    class RecordsAdapter extends BaseAdapter {
        private List<Map<String, Object>> listmap;
        private Context context;

        @Override
        public int getCount() {
            return listmap.size();
        }

        public RecordsAdapter(List<Map<String, Object>> listmap, Context context) {
            this.context = context;
            this.listmap = listmap;
        }

        /**
         * Returns the position itself, not the record.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //声明ViewHolder，我的套路是，缓存用的ViewHolder中只放与缓存有关的内容，比如不能放随着position改变而改变的内容。
            final RecordsAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.browse_records_item, null);

                viewHolder = new RecordsAdapter.ViewHolder();

                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecordsAdapter.ViewHolder) convertView.getTag();
            }
            // The title comes from "topic". The image comes from the "src" of the first entry in
            // the record's "miniimg" list.
            viewHolder.tv_title.setText(listmap.get(position).get("topic").toString());
            List<Map<String, Object>> pics= (List<Map<String, Object>>) listmap.get(position).get("miniimg");
            Map<String, Object> maps = pics.get(0);
            String url = (String) maps.get("src");
            // Glide shows defaultbg_h until the image loads, then cross-fades it into the holder's
            // view.
            Glide.with(context).load(url).
                    placeholder(R.drawable.defaultbg_h).
                    crossFade().into(viewHolder.iv_pic);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView tv_title;
            ImageView iv_pic;
        }
    }
}
