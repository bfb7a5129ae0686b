/*
 * Shows one news article in a WebView and runs the action bar around it: share, favourite,
 * comments and a comment box. Each server call puts its parameters in a TreeMap whose "v_act"
 * names the action. CommonUtil.controlUrl turns the map into a URL, and the JSON reply is used
 * only when its "code" is "1". The logged-in user comes from the "v_uid" entry of
 * BaseApp.getUsermap(); when it is missing, favourite and send open LoginActivity instead. A view
 * is recorded in two steps: checkBrowse stores a record id in broserid, and setEffectBrowse later
 * sends that id back after the article is expanded and a timer runs out. onCreate also loads the
 * comment count and five related articles, and onResume refreshes the favourite icon.
 */
package cn.prilafen.news.wangfei.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.dialog.ShareDialog;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 新闻详情
 */
public class NewsInfoActivity extends BaseActivity {
    private ImageButton leftButton;
    private TextView tv_title;

    private String url = "";
    private String id = "";
    private String type = "";
    private String title = "";
    /**
     * Browse record id set by checkBrowse's reply. It stays empty until that reply arrives, and
     * setEffectBrowse waits for that reply while it is still empty.
     */
    private String broserid = "";
    private boolean effectPending = false;
    private boolean browseChecking = false;
    private CountDownTimer effectTimer;

    private WebView webView;
    private TextView tv_open;
    private TextView tv_news_count;
    private ListView listView;
    private ImageView iv_share;
    private ImageView iv_store;
    private ImageView iv_message;
    private LinearLayout li_mess;
    private TextView tv_send;
    /**
     * Related-news rows from the server. relateNews replaces the whole list, and the item click
     * listener reads rows from it by list position.
     */
    private List<Map<String, Object>> listmap = new ArrayList<>();
    private NewsListAdapter adapter;
    private EditText et_message;

    /**
     * Root layout that the global layout listener scrolls upward so the comment bar stays above
     * the soft keyboard.
     */
    private RelativeLayout ll_root;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_info);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("新闻详情");
        
        // getStringExtra returns null for any extra the caller did not supply.
        url = getIntent().getStringExtra("url");
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsInfoActivity.this.finish();
            }
        });
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_store = (ImageView) findViewById(R.id.iv_store);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        tv_news_count = (TextView) findViewById(R.id.tv_news_count);
        et_message = (EditText) findViewById(R.id.et_message);
        ll_root = (RelativeLayout) findViewById(R.id.ll_root);
        // Runs on every layout pass. The keyboard height is the root view height minus the visible
        // frame height minus the status and navigation bar heights. Example: root 2000 px, visible
        // frame 1100 px, status 60 px and navigation 100 px give 2000 - 1100 - 160 = 740. The root
        // then scrolls by 740 plus dp10, which holds 5 dp converted to pixels.
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int statusBarHeight = CommonUtil.getStatusBarHeight(context);//状态栏高度
                int navBarHeight = CommonUtil.getNavigationHeight(context);//底部虚拟键盘高度
                int dp10 = CommonUtil.dip2px(context, 5);//底部留白
                int totalHeight = statusBarHeight + navBarHeight;
                Rect r = new Rect();
                //获取当前界面可视部分
                ll_root.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = ll_root.getRootView().getHeight();
                //计算键盘的高度
                int heightDifference = screenHeight - (r.bottom - r.top) - totalHeight;
                // A difference of 100 px or less counts as the keyboard being closed. The root
                // then keeps only the small bottom margin scroll.
                if (heightDifference > 100) {
                    ll_root.scrollTo(0, heightDifference + dp10);
                } else {
                    ll_root.scrollTo(0, dp10);
                }
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link is built from CommonUtil.webUrl and the article id. The dialog
                // gets the article title and an empty string as its third argument.
                String sharurl = CommonUtil.webUrl + "/share.php/index/news?id=" + id;
                new ShareDialog(context, title, "", sharurl).show();
            }
        });
        iv_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values must be non-null and non-empty before the favourite toggle is
                // sent; otherwise LoginActivity opens with type "finish".
                String v_uid = (String) BaseApp.getUsermap().get("v_uid");
                String v_tel = (String) BaseApp.getUsermap().get("v_tel");
                if (v_uid != null && !"".equals(v_uid) && v_tel != null && !"".equals(v_tel)) {
                    newLike();
                } else {
                    Intent ec = new Intent(context, LoginActivity.class);
                    ec.putExtra("type", "finish");
                    startActivity(ec);
                }
            }
        });
        tv_send = (TextView) findViewById(R.id.tv_send);
        li_mess = (LinearLayout) findViewById(R.id.li_mess);

        iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment list for this article, passing the same id and url.
                Intent it = new Intent(context, NewsCommentActivity.class);
                it.putExtra("id", id);
                it.putExtra("url", url);
                startActivity(it);
            }
        });

        // The page loads at the height set in the layout. tv_open expands it to full length.
        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(false);
        tv_open = (TextView) findViewById(R.id.tv_open);
        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WRAP_CONTENT lets the WebView grow to the whole article. tv_open is then hidden,
                // so this handler, and therefore the timer, runs only once per screen.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                webView.setLayoutParams(linearParams);
                tv_open.setVisibility(View.GONE);
                //计入阅读完成
                effectTimer = new CountDownTimer(CommonUtil.effectivetime * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        setEffectBrowse();
                    }
                }.start();
            }
        });
        listView = (ListView) findViewById(R.id.listView);

        // 在输入框中添加焦点改变事件
        et_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the input has focus, the send button replaces the li_mess icon group.
                // Losing focus swaps them back.
                if (hasFocus) {
                    tv_send.setVisibility(View.VISIBLE);
                    li_mess.setVisibility(View.GONE);
                } else {
                    tv_send.setVisibility(View.GONE);
                    li_mess.setVisibility(View.VISIBLE);
                }
            }
        });

        // 发表评论事件
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected. Text made only of spaces is still
                // sent.
                String content = et_message.getText().toString();
                boolean flag = "".equals(content);
                if (!flag) {
                    sendContent(content);
                } else {
                    ToastUtils.showShort("不能添加空评论");
                }
            }
        });

        // 监听软键盘按钮事件
        et_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back released while typing restores the icon bar and clears focus. Returning
                // true consumes the event, so this press does not close the activity. The key-down
                // event is not handled here.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    tv_send.setVisibility(View.GONE);
                    li_mess.setVisibility(View.VISIBLE);
                    et_message.clearFocus();
                    return true;
                }
                return false;
            }
        });
        // These three requests run asynchronously, and their replies may arrive in any order.
        // setEffectBrowse depends on broserid, which only checkBrowse's reply fills in.
        showComent();
        relateNews();
        checkBrowse();
    }

    //发表评论
    public void sendContent(String content) {
        // A null or empty uid sends the user to login. Otherwise the comment is posted through
        // "/user/showComment" with status "1" and rordid "0".
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        if ("".equals(v_uid) || v_uid == null) {
            Intent ec = new Intent(context, LoginActivity.class);
            ec.putExtra("type", "finish");
            startActivity(ec);
        } else {
            Map<String, String> cmap = new TreeMap<String, String>();
            cmap.put("v_act", "/user/showComment");
            cmap.put("id", id);
            cmap.put("uid", v_uid);
            cmap.put("status", "1");
            cmap.put("rordid", "0");
            cmap.put("content", content);
            // The TreeMap hands the parameters to controlUrl sorted by key.
            String scurl = CommonUtil.controlUrl(cmap);
            HttpUtils.getClient().url(scurl).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(final String result) {
                    Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    // After a successful post, the comment list opens so the new comment can be
                    // seen. The input is then emptied and unfocused, which brings back the icon
                    // bar.
                    if ("1".equals(map.get("code").toString())) {
                        Intent it = new Intent(context, NewsCommentActivity.class);
                        it.putExtra("id", id);
                        it.putExtra("url", url);
                        startActivity(it);
                        et_message.setText("");
                        et_message.clearFocus();
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    HttpUtils.showToast(NewsInfoActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                }
            });
        }
    }

    //检查是否收藏
    public void checkFavorite() {
        // Sends status "0" to read the current favourite state without changing it. The filled
        // icon is set only when data.status is "1"; any other reply leaves the icon as it is.
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        if (!"".equals(v_uid) && v_uid != null) {
            Map<String, String> cmap = new TreeMap<String, String>();
            cmap.put("v_act", "/user/newsfavorite");
            cmap.put("id", id);
            cmap.put("uid", v_uid);
            cmap.put("status", "0");
            String url = CommonUtil.controlUrl(cmap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(final String result) {
                    Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    if (("1").equals(map.get("code").toString())) {
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        String status = data.get("status").toString();
                        if (("1").equals(status)) {
                            iv_store.setImageDrawable(getResources().getDrawable(R.drawable.icon_collection));
                        }
                    }
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        }
        //显示评论数
        showIsStore();
    }

    //浏览记录
    public void checkBrowse() {
        // Creates a browse record for this article and user. The id in the reply's data is kept in
        // broserid for setEffectBrowse.
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        if (!"".equals(v_uid) && v_uid != null) {
            Map<String, String> cmap = new TreeMap<String, String>();
            cmap.put("v_act", "/user/newsbrowse");
            cmap.put("id", id);
            cmap.put("uid", v_uid);
            String url = CommonUtil.controlUrl(cmap);
            browseChecking = true;
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(final String result) {
                    browseChecking = false;
                    Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    if (("1").equals(map.get("code").toString())) {
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        broserid = data.get("id").toString();
                        if (effectPending) {
                            effectPending = false;
                            setEffectBrowse();
                        }
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    browseChecking = false;
                }
            });
        }
    }

    //设置有效浏览
    public void setEffectBrowse() {
        // Sends the same action with bid and status "1" to mark the stored browse record as
        // effective. On success, showmyGold reports any coins earned.
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        if (!"".equals(v_uid) && v_uid != null) {
            if ("".equals(broserid)) {
                effectPending = true;
                if (!browseChecking) {
                    checkBrowse();
                }
                return;
            }
            Map<String, String> cmap = new TreeMap<String, String>();
            cmap.put("v_act", "/user/newsbrowse");
            cmap.put("id", id);
            cmap.put("uid", v_uid);
            cmap.put("bid", broserid);
            cmap.put("status", "1");
            String url = CommonUtil.controlUrl(cmap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(final String result) {
                    Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    if (("1").equals(map.get("code").toString())) {
                        showmyGold();
                    }
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        }
    }

    //收藏的功能
    public void newLike() {
        // Status "1" asks the server to toggle the favourite. There is no login check here; the
        // only caller, the iv_store click handler, checks first.
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        Map<String, String> cmap = new TreeMap<String, String>();
        cmap.put("v_act", "/user/newsfavorite");
        cmap.put("id", id);
        cmap.put("uid", v_uid);
        cmap.put("status", "1");
        String url = CommonUtil.controlUrl(cmap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(final String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if (("1").equals(map.get("code").toString())) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    String status = data.get("status").toString();
                    // The reply's data.status decides the result. "1" means the article is now a
                    // favourite (filled icon, success toast). Any other value means it was removed
                    // (outline icon, cancel toast).
                    if (("1").equals(status)) {
                        ToastUtils.showShort("收藏成功");
                        iv_store.setImageDrawable(getResources().getDrawable(R.drawable.icon_collection));
                    } else {
                        iv_store.setImageDrawable(getResources().getDrawable(R.drawable.icon_collection_en));
                        ToastUtils.showShort("已取消收藏");
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    //相关新闻
    public void relateNews() {
        // Asks for 5 articles related to this id ("startkey") within the same type.
        Map<String, String> cmap = new TreeMap<String, String>();
        cmap.put("v_act", "/news/related");
        cmap.put("startkey", id);
        cmap.put("status", "1");
        cmap.put("num", "5");
        cmap.put("type", type);
        String url = CommonUtil.controlUrl(cmap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(final String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(map.get("code").toString())) {
                    // Each reply gets a new adapter built on the new list.
                    // setListViewHeightBasedOnChildren then sizes the ListView to fit all its
                    // rows.
                    listmap = (List<Map<String, Object>>) map.get("data");
                    adapter = new NewsListAdapter(listmap, context);
                    listView.setAdapter(adapter);
                    CommonUtil.setListViewHeightBasedOnChildren(listView);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                            // Every row must carry url, id and type. Tapping a row starts another
                            // NewsInfoActivity on top of this one rather than reloading this
                            // screen.
                            Map<String, Object> mmap = listmap.get(position);
                            String url = mmap.get("url").toString();
                            String id = mmap.get("id").toString();
                            String type = mmap.get("type").toString();

                            Intent it = new Intent(context, NewsInfoActivity.class);
                            it.putExtra("url", url);
                            it.putExtra("id", id);
                            it.putExtra("type", type);
                            it.putExtra("title", mmap.get("topic").toString());
                            startActivity(it);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    //显示评论数
    public void showComent() {
        // Status "0" reads comment data without posting. The "comments" field of data becomes the
        // count text.
        Map<String, String> cmap = new TreeMap<String, String>();
        cmap.put("v_act", "/user/showComment");
        cmap.put("id", id);
        cmap.put("status", "0");
        String url = CommonUtil.controlUrl(cmap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(final String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(map.get("code").toString())) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    tv_news_count.setText(data.get("comments").toString());
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    //刷新评论数
    public void showIsStore() {
        // Sends the same request as showComent and updates the same count view. checkFavorite
        // calls this one.
        Map<String, String> cmap = new TreeMap<String, String>();
        cmap.put("v_act", "/user/showComment");
        cmap.put("id", id);
        cmap.put("status", "0");
        String url = CommonUtil.controlUrl(cmap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(final String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(map.get("code").toString())) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    tv_news_count.setText(data.get("comments").toString());
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    //显示本次获得的金币
    public void showmyGold() {
        // The only caller, setEffectBrowse, has already checked that v_uid is not null or empty.
        // The request sends type "3" with the uid as "id".
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        if (!"".equals(v_uid)) {
            Map<String, String> cmap = new TreeMap<String, String>();
            cmap.put("v_act", "/user/getGold");
            cmap.put("type", "3");
            cmap.put("id", v_uid);
            String url = CommonUtil.controlUrl(cmap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(final String result) {
                    Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    if (("1").equals(map.get("code").toString())) {
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        String num = data.get("num").toString();
                        // A non-zero amount is shown as a toast. Example: num "20" becomes
                        // "+20金币". When the amount is "0", nothing is shown.
                        if (!"0".equals(data.get("num").toString())) {
                            num = "+" + num + "金币";
                            ToastUtils.showShort(num);
                        }
                    }
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        }
    }

    /**
     * Holds the list passed in at construction. relateNews builds a new adapter each time instead
     * of updating this one.
     */
    class NewsListAdapter extends BaseAdapter {

        private List<Map<String, Object>> listmap;
        private Context context;

        @Override
        public int getCount() {
            return listmap.size();
        }

        public NewsListAdapter(List<Map<String, Object>> listmap, Context context) {
            this.context = context;
            this.listmap = listmap;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row bind clears focus from whichever view has it. When that view is et_message,
            // its focus listener hides the send button. The cast means the adapter needs an
            // Activity context.
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }

            ViewHolder holder = null;
            // A new row view is inflated only when there is no recycled one. Its child views are
            // cached in a ViewHolder tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.news_info_item, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(listmap.get(position).get("topic").toString());
            // The thumbnail URL is the "src" of the first entry in the row's "miniimg" list, so
            // every row needs at least one entry. Glide shows defaultbg_h until the image loads.
            String imgurl = (String) ((Map) ((List) (listmap.get(position).get("miniimg"))).get(0)).get("src");
            Glide.with(context)
                    .load(imgurl)
                    .placeholder(R.drawable.defaultbg_h)
                    .crossFade()
                    .into(holder.iv_pic);
            return convertView;
        }

        private class ViewHolder {
            TextView tv_title;
            ImageView iv_pic;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the status bar to white on every resume. checkFavorite then refreshes the favourite
        // icon and the comment count.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        checkFavorite();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (effectTimer != null) {
            effectTimer.cancel();
        }
        super.onDestroy();
    }
}
