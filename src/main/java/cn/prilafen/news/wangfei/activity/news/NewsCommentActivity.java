/*
 * Shows the comment list for the item whose id comes in the launching intent, and lets the user
 * post a new comment to it. onCreate wires the views and then calls newComents, which fetches the
 * comments over HTTP and installs a fresh CommentMainAdapter on the list. sendContent posts the
 * typed text when BaseApp's user map holds a v_uid; otherwise it opens LoginActivity. When the
 * server answers with code "1", sendContent calls newComents again to reload the list. Each
 * top-level row nests a CommentTwoAdapter for its replies, and a global-layout listener scrolls
 * the root view so the input box stays above the soft keyboard.
 */
package cn.prilafen.news.wangfei.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.NoScrollListView;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class NewsCommentActivity extends BaseActivity {

    //全局变量

    private TextView  tv_title;
    private ImageButton leftButton;
    private EditText et_comments;
    private ListView listView;
    private RelativeLayout ll_root;
    private CommentMainAdapter adapter;
    private TextView tvSend;
    /**
     * Top-level comment maps from the last successful newComents call; each success replaces the
     * whole list rather than appending to it.
     */
    private List<Map<String,Object>> listmap=new ArrayList<Map<String, Object>>();
    private  String result="";
    /**
     * Item key sent as "id" with both requests; overwritten in onCreate by the intent extra, which
     * getStringExtra returns as null if the extra is absent.
     */
    private String id="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comments);
        // 软键盘推而不隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must be read before newComents runs at the end of onCreate, because both requests send
        // this value.
        id =getIntent().getStringExtra("id");
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText("评论列表");
        leftButton= (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsCommentActivity.this.finish();
            }
        });
        et_comments= (EditText) findViewById(R.id.et_comments);
        listView= (ListView) findViewById(R.id.listView);
        ll_root= (RelativeLayout) findViewById(R.id.ll_root);
        tvSend  = (TextView) this.findViewById(R.id.tvSend);


        /**
         * 解决软键盘因为键盘弹出而遮挡输入框的问题
         */
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.
                OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Status bar plus navigation bar height is subtracted so that, with no keyboard
                // shown, h comes out near zero instead of equal to the bar heights.
                int heightDifference = CommonUtil.getStatusBarHeight(context)+CommonUtil.getNavigationHeight(context);
                int heightDifferencedp = CommonUtil.dip2px(context, 5);
                Rect r = new Rect();
                //获取当前界面可视部分
                ll_root.getWindowVisibleDisplayFrame(r);
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int h = ll_root.getRootView().getHeight() - (r.bottom - r.top) - heightDifference;
                // 100 px separates a shown keyboard from small layout differences. For example,
                // root 1920, visible frame 1100 and bars 200 give h = 620, so the root scrolls by
                // 620 plus 5 dp.
                if(h>100){
                    ll_root.scrollTo(0, h + heightDifferencedp);
                }else {
                    // Without a keyboard the root still keeps a 5 dp offset rather than returning
                    // to 0.
                    ll_root.scrollTo(0, heightDifferencedp);
                }
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content=et_comments.getText().toString();
                // The trim check rejects whitespace-only text, so "   " trims to "" and shows the
                // empty-comment toast instead of sending.
                if(!"".equals(content)&&!"".equals(content.trim())){
                    // sendContent returns before the server replies, so the keyboard is hidden at
                    // once. sendContent clears the field only when it sends; when the user is sent
                    // to log in, the typed text is kept.
                    sendContent(content);
                    InputMethodManager imm = (InputMethodManager)et_comments.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive()){
                        imm.hideSoftInputFromWindow(et_comments.getApplicationWindowToken() , 0);
                    }
                }
                else
                {
                    ToastUtils.showShort("评论内容不能为空");
                }
            }
        });
        //刷新最新评论列表
        newComents();
    }

    /**
     * 发送评论内容
     */
    public void sendContent(final String content){
        String v_uid= (String) BaseApp.getUsermap().get("v_uid");
        // A missing or empty v_uid counts as logged out; the "type" extra "finish" is passed to
        // LoginActivity.
        if("".equals(v_uid)||v_uid==null){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        }
        else {
            // TreeMap keeps the parameters sorted by key when they are handed to
            // CommonUtil.controlUrl.
            Map<String, String> map = new TreeMap<>();
            map.put("v_act", "/user/showComment");
            map.put("id", id);
            map.put("uid", v_uid);
            map.put("status", "1");
            map.put("rordid", "0");
            map.put("content", content);
            String url = CommonUtil.controlUrl(map);
            et_comments.setText("");
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(String result) {
                    //返回的json
                    Map<String, Object> statusMap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    // Only code "1" reloads the list; any other code is dropped without feedback.
                    if ("1".equals(statusMap.get("code").toString())) {
                        newComents();
                    }
                }

                @Override
                public void onFailed(Throwable ex) {
                    HttpUtils.showToast(NewsCommentActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
                    if ("".equals(et_comments.getText().toString())) {
                        et_comments.setText(content);
                    }
                }
            });
        }
    }
    /**
     * 接口更新最新评论
     */
    public void newComents(){
        String v_uid= (String) BaseApp.getUsermap().get("v_uid");
        // Only the action and the item id are sent; the v_uid read above is not put into this
        // request.
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/user/CommentNews");
        map.put("id", id);
        String url = CommonUtil.controlUrl(map);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                //返回的json
                Map<String, Object> statusMap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(statusMap.get("code").toString())) {
                    // "data" is cast unchecked to a list of maps. A new adapter is built and set
                    // each time instead of the old one being notified.
                    listmap=(List<Map<String, Object>>) statusMap.get("data");
                    adapter = new CommentMainAdapter(listmap, context);
                    listView.setAdapter(adapter);
                }
            }
            @Override
            public void onFailed(Throwable ex) {
                HttpUtils.showToast(NewsCommentActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
            }
        });
    }

    /**
     * 新闻评论主评论adapter
     */
    class CommentMainAdapter extends BaseAdapter {
        private  List<Map<String,Object>> listmap;
        private Context context;
        public CommentMainAdapter( List<Map<String,Object>> listmap,Context context) {
            this.listmap=listmap;
            this.context=context;
        }
        @Override
        public int getCount() {
            // The row count comes straight from the server list handed in by newComents.
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the comment map, so code wanting the row data must
            // index listmap itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row bind clears whatever view in the activity currently has focus, such as the
            // comment box.
            View view = ((Activity)context).getCurrentFocus();
            if (view != null) {
                 view.clearFocus();
            }
            ViewHolder holder = null;
            // Standard recycling: the row layout is inflated once, and its child views are cached
            // in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.news_comments_item, null);
                holder = new ViewHolder();
                holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
                holder.listView=(NoScrollListView) convertView.findViewById(R.id.listView);
                holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each comment map must hold non-null "content", "create_time" and "nickname" values,
            // since toString is called on each.
            holder.tv_content.setText(listmap.get(position).get("content").toString());
            holder.tv_time.setText(listmap.get(position).get("create_time").toString());
            holder.tv_name.setText(listmap.get(position).get("nickname").toString());
            //有回复内容
            if(listmap.get(position).containsKey("comments")){
                List<Map<String,String>> listmap_two= (List<Map<String, String>>)
                        listmap.get(position).get("comments");
                CommentTwoAdapter adapter = new CommentTwoAdapter(listmap_two, context);
                holder.listView.setAdapter(adapter);
            } else {
                holder.listView.setAdapter(null);
            }
            //判断头像是否存在
            if(listmap.get(position).get("avatar")!=null && !"".equals(listmap.get(position).get("avatar").toString())){
                //加载缩略图
                final ImageView imageView = holder.iv_pic;
                final String avatarUrl = CommonUtil.webUrl+listmap.get(position).get("avatar").toString();
                imageView.setTag(R.id.iv_pic, avatarUrl);
                imageView.setImageResource(R.drawable.defaultbg);
                //使用签名StringSignature
                Glide.with(context.getApplicationContext())
                        .load(avatarUrl)
                        .signature(new StringSignature("01"))
                        .crossFade()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // The drawable is set on the row's ImageView captured in
                                // imageView while that row still shows this avatar URL. The
                                // request loads CommonUtil.webUrl joined with the avatar path,
                                // and a fixed "01" signature is part of Glide's cache key.
                                if (avatarUrl.equals(imageView.getTag(R.id.iv_pic))) {
                                    imageView.setImageDrawable(resource);
                                }
                            }
                        });
            } else {
                holder.iv_pic.setTag(R.id.iv_pic, null);
                holder.iv_pic.setImageResource(R.drawable.defaultbg);
            }
            return convertView;
        }
        /**
         * Caches the row's child views so getView does not call findViewById on recycled rows.
         */
        private class ViewHolder {
            //内容
            private TextView tv_content;
            //时间
            private TextView tv_time;
            //发表人姓名
            private TextView tv_name;
            //头像
            private ImageView iv_pic;
            //二级评论列表
            private NoScrollListView listView;
        }
    }
    /**
     * 新闻评论第二级回复adapter
     */
    class CommentTwoAdapter extends BaseAdapter {
        /**
         * Reply maps hold string values, and only their "content" entry is read.
         */
        private  List<Map<String,String>> listmap;
        private Context context;
        /**
         * Built anew for every bind of a parent row, holding that row's "comments" list.
         */
        public CommentTwoAdapter( List<Map<String,String>> listmap,Context context) {
            this.listmap=listmap;
            this.context=context;
        }
        @Override
        public int getCount() {
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            // Like the parent adapter, returns the position instead of the reply map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, which is why InflateParams lint is suppressed; the
                // row is then recycled through the tag holder.
                convertView = LayoutInflater.from(context).inflate(R.layout.news_comments_two, null);
                holder = new ViewHolder();
                holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_content.setText(listmap.get(position).get("content"));
            return convertView;
        }
        private class ViewHolder {
            //内容
            private TextView tv_content;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the status bar to white each time the screen comes back to the foreground, not just
        // once in onCreate.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
    }

    @Override
    public void onPause(){
        super.onPause();
    }
}
