/*
 * Shows the signed-in user's profile page: name, avatar, gold and money balances, an
 * unread-message badge, and rows that each open another screen. onCreateView inflates the layout
 * and binds every view field. Each clickable view gets a listener that reads v_uid and v_tel from
 * BaseApp's user map and opens LoginActivity when either is empty, or the target screen otherwise.
 * onResume refreshes the page each time the fragment returns: it either resets the views to a
 * logged-out state or calls queryUinfo, and then always calls queryMessage. Both queries put their
 * parameters in a sorted map, turn it into a URL through CommonUtil.controlUrl, and update views
 * from the JSON reply when its code is "1"; queryUinfo also writes id, username and mobile back
 * into shared preferences.
 */
package cn.prilafen.news.wangfei.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.article.ComproActivity;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.setting.CustomerserviceActivity;
import cn.prilafen.news.wangfei.activity.setting.MessageActivity;
import cn.prilafen.news.wangfei.activity.setting.SettingActivity;
import cn.prilafen.news.wangfei.activity.user.AddInvitationActivity;
import cn.prilafen.news.wangfei.activity.user.ApprenticeActivity;
import cn.prilafen.news.wangfei.activity.user.BindAccountActivity;
import cn.prilafen.news.wangfei.activity.user.BrowseRecordsActivity;
import cn.prilafen.news.wangfei.activity.user.CollectionActivity;
import cn.prilafen.news.wangfei.activity.user.CommentsActivity;
import cn.prilafen.news.wangfei.activity.user.MyIncomeActivity;
import cn.prilafen.news.wangfei.activity.user.PayPasswordActivity;
import cn.prilafen.news.wangfei.activity.user.TaskListActivity;
import cn.prilafen.news.wangfei.activity.user.UserInfoActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.view.CircleImageView;
import cn.prilafen.news.wangfei.view.NumImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.util.Map;
import java.util.TreeMap;

/**
 * 个人中心页
 */
public class MineFragment extends BaseFragment {

    private TextView uname;//用户名称
    private CircleImageView head;//头像
    private RelativeLayout rl_comprombel;//完善信息
    private TextView tv_gold;//金币
    private TextView tv_money;//赏金
    private RelativeLayout rl_customer;//我的客服
    private RelativeLayout rl_collection;//我的收藏
    private RelativeLayout rl_browse;//我的浏览记录
    private RelativeLayout rl_paypass;//设置支付密码
    private RelativeLayout rl_comments;//我的评论
    private RelativeLayout rl_binduser;//绑定手机号码
    private ImageView iv_setting;//系统设置
    private RelativeLayout rl_addinvitation;//添加邀请码
    private NumImageView iv_message;//消息
    private LinearLayout ll_income;//我的收益
    private RelativeLayout rl_invitatapprentice;//邀请徒弟
    private RelativeLayout rl_task;//我的任务
    /**
     * Set in onCreateView from getContext(); the Glide loads in onResume and in queryUinfo's
     * callback use this field to load images into head.
     */
    private Context context;

    /**
     * Builds the view tree and attaches every click listener. The fragment lifecycle runs this
     * before onResume, so every field that onResume and the query callbacks use is assigned here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the root's layout attributes are not resolved against container;
        // the root is returned unattached for the host to add.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // These three hooks run before any view lookup below and are empty in this class, so code
        // added to them cannot yet use the view fields.
        initView();
        bindData();
        initListener();
        // Captured after the hooks above and before any listener can fire; a Glide call only needs
        // it once onResume runs.
        context = getContext();
        uname = (TextView) view.findViewById(R.id.uname);
        uname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the logged-out test every listener in this method repeats. Only an empty
                // string counts as missing; a null value, from a key absent in the user map, fails
                // "".equals and goes on to the target screen.
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    // LoginActivity is started with type "finish", and the return stops the target
                    // screen from also starting on the same click.
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                // The extras id "1" and name "admin" are constant strings, not read from the user
                // map, so UserInfoActivity gets the same values whoever is signed in.
                Intent infointent = new Intent(getActivity(), UserInfoActivity.class);
                infointent.putExtra("id", "1");
                infointent.putExtra("name", "admin");
                startActivity(infointent);
            }
        });
        // Tapping the avatar behaves the same as tapping the name: same check, same
        // UserInfoActivity and same extras.
        head = (CircleImageView) view.findViewById(R.id.head);
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent infointent = new Intent(getActivity(), UserInfoActivity.class);
                infointent.putExtra("id", "1");
                infointent.putExtra("name", "admin");
                startActivity(infointent);
            }
        });
        // Display only; their text comes from onResume and queryUinfo, never from a click.
        tv_gold = (TextView) view.findViewById(R.id.tv_gold);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        // Opens ComproActivity after the shared login check, with the same constant id and name
        // extras as the profile screen.
        rl_comprombel = (RelativeLayout) view.findViewById(R.id.rl_comprombel);
        rl_comprombel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), ComproActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        // queryUinfo shows or hides this row from the ismaster flag; its listener stays attached
        // either way.
        rl_addinvitation = (RelativeLayout) view.findViewById(R.id.rl_addinvitation);
        rl_addinvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                // This row sends type "0" in place of the name extra the other rows use.
                Intent intent = new Intent(getActivity(), AddInvitationActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });
        // Customer service row: same guard and the same constant id and name extras.
        rl_customer = (RelativeLayout) view.findViewById(R.id.rl_customer);
        rl_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), CustomerserviceActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        // Comments row: same guard, then CommentsActivity with the constant extras.
        rl_comments = (RelativeLayout) view.findViewById(R.id.rl_comments);
        rl_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), CommentsActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        // Collection row: same guard, then CollectionActivity with the constant extras.
        rl_collection = (RelativeLayout) view.findViewById(R.id.rl_collection);
        rl_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), CollectionActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        // queryUinfo hides this row when isbanding is "3" and shows it for any other value.
        rl_binduser = (RelativeLayout) view.findViewById(R.id.rl_binduser);
        rl_binduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), BindAccountActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        // Browse-records row: same guard, then BrowseRecordsActivity with the constant extras.
        rl_browse = (RelativeLayout) view.findViewById(R.id.rl_browse);
        rl_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), BrowseRecordsActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        rl_paypass = (RelativeLayout) view.findViewById(R.id.rl_paypass);
        rl_paypass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                // PayPasswordActivity gets only type "1", with no id or name.
                Intent intent = new Intent(getActivity(), PayPasswordActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        rl_task = (RelativeLayout) view.findViewById(R.id.rl_task);
        rl_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                // TaskListActivity, like the pay-password row, receives only type "1".
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        // The settings icon also needs a login; a logged-out tap opens LoginActivity, not
        // settings.
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);

            }
        });
        // The badge count is set by setNum in two places: onResume sets 0 when logged out, and
        // queryMessage sets the server count.
        iv_message = (NumImageView) view.findViewById(R.id.iv_message);
        iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);

            }
        });
        // ll_income is cast to LinearLayout while the rows are RelativeLayouts, so the cast must
        // match the view type the layout declares.
        ll_income = (LinearLayout) view.findViewById(R.id.ll_income);
        ll_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), MyIncomeActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);

            }
        });
        // Last listener: the apprentice screen, with the same guard and constant extras.
        rl_invitatapprentice = (RelativeLayout) view.findViewById(R.id.rl_invitatapprentice);
        rl_invitatapprentice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) BaseApp.getUsermap().get("v_uid");
                String username = (String) BaseApp.getUsermap().get("v_tel");
                if("".equals(uid) || "".equals(username)){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("type","finish");
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), ApprenticeActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);

            }
        });
        // All fields are assigned at this point, but nothing has been loaded from the network;
        // that waits for onResume.
        return view;
    }

    /**
     * 获取用户数据
     */
    public void queryUinfo() {
        // The id is read without an empty check; onResume calls this only when both v_uid and
        // v_tel are non-empty.
        String userid = (String) BaseApp.getUsermap().get("v_uid");
        // A TreeMap keeps keys sorted, so controlUrl receives id before v_act whatever order they
        // are put in.
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "/user/getinfo");
        map.put("id", userid);
        String url = CommonUtil.controlUrl(map);

        // The callback both updates views and writes preferences; onFailed is empty, so after a
        // failed request the previous values stay on screen.
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String datas) {
                // code is compared through toString, so a numeric 1 and the string "1" both count
                // as success; a reply with no code key would throw on toString.
                Map<String, Object> map = JSON.parseObject(datas, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(map.get("code").toString())) {//成功
                    // Every key read below (id, username, mobile, nickname, avatar, gold, money,
                    // ismaster, isbanding) must be present in data, since calling toString on a
                    // missing one throws.
                    Map<String, Object> info = (Map<String, Object>) map.get("data");
                    // The server's id, username and mobile are stored under v_uid, v_name and
                    // v_tel. commit writes synchronously, so the values are stored before
                    // getUserInfoForLocal runs.
                    SharedPreferences.Editor edit = CommonUtil.getSharedPreferences(getActivity()).edit();
                    edit.putString("v_uid", info.get("id").toString());
                    edit.putString("v_name", info.get("username").toString());
                    edit.putString("v_tel", info.get("mobile").toString());
                    edit.commit();
                    // Called only after the commit. It receives getContext(), while the Glide
                    // loads below use the stored context field.
                    CommonUtil.getUserInfoForLocal(getContext());
                    // The nickname is shown here, not the username saved to preferences above.
                    uname.setText(info.get("nickname").toString());
                    // A non-empty avatar is appended to CommonUtil.webUrl, so an avatar of "a.png"
                    // loads webUrl followed by "a.png". An empty avatar falls back to weblogo in
                    // the else branch.
                    if (!"".equals(info.get("avatar").toString())) {
                        // The fixed signature "01" becomes part of Glide's cache key. Because it
                        // never changes, a cached image for the same address is reused.
                        // SimpleTarget hands the drawable to onResourceReady, which sets it on
                        // head directly.
                        Glide.with(context).load(CommonUtil.webUrl + info.get("avatar").toString()).signature(new StringSignature("01")).crossFade().into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                                head.setImageDrawable(drawable);
                            }
                        });
                    } else {
                        Glide.with(context).load(CommonUtil.weblogo).signature(new StringSignature("01")).crossFade().into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                                head.setImageDrawable(drawable);
                            }
                        });
                    }
                    // An empty gold value shows "0"; any other string, such as "120", is shown
                    // unchanged.
                    if (!"".equals(info.get("gold").toString())) {
                        tv_gold.setText(info.get("gold").toString());
                    } else {
                        tv_gold.setText("0");
                    }
                    // An empty money value shows "0.00", the same text onResume uses when logged
                    // out.
                    if (!"".equals(info.get("money").toString())) {
                        tv_money.setText(info.get("money").toString());
                    } else {
                        tv_money.setText("0.00");
                    }
                    // ismaster "1" hides the add-invitation row; any other value, such as "0",
                    // shows it.
                    if ("1".equals(info.get("ismaster").toString())) {
                        rl_addinvitation.setVisibility(View.GONE);
                    } else {
                        rl_addinvitation.setVisibility(View.VISIBLE);
                    }
                    //判断绑定状态
                    if ("3".equals(info.get("isbanding").toString())) {
                        // Only "3" hides the binding row; values such as "1" or "2" leave it
                        // visible.
                        rl_binduser.setVisibility(View.GONE);
                    } else {
                        rl_binduser.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A code other than "1" resets the balances and name as the logged-out branch
                    // of onResume does. The avatar, the row visibility and the stored preferences
                    // stay as they were.
                    tv_gold.setText("0");
                    tv_money.setText("0.00");
                    uname.setText("");
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * 获取消息数量
     */
    public void queryMessage() {
        // Unlike onResume, this checks only v_uid, so a user with an id but an empty v_tel still
        // sends the request.
        String userid = (String) BaseApp.getUsermap().get("v_uid");
        if (!"".equals(userid)) {
            // Sorted, the keys go to controlUrl as type, uid, v_act. type is always "0".
            Map<String, String> map = new TreeMap<>();
            map.put("v_act", "/tidings/counttid");
            map.put("uid", userid);
            map.put("type", "0");
            String url = CommonUtil.controlUrl(map);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(String datas) {
                    Map<String, Object> map = JSON.parseObject(datas, new TypeReference<Map<String, Object>>() {
                    });
                    // The badge changes only when code is "1" and data has a num key; otherwise
                    // the previous count stays.
                    if ("1".equals(map.get("code").toString())) {//成功
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        if (data.containsKey("num")) {
                            // "0" goes straight to setNum(0); other values are parsed, so "3"
                            // gives setNum(3). A value that is not an integer string makes
                            // parseInt throw NumberFormatException.
                            if ("0".equals(data.get("num").toString())) {
                                iv_message.setNum(0);
                            } else {
                                iv_message.setNum(Integer.parseInt(data.get("num").toString()));
                            }
                        }
                    }
                }

                // Empty, so after a failed request the badge keeps its last count.
                @Override
                public void onFailed(Throwable e) {

                }
            });
        }

    }

    /**
     * Runs each time the fragment returns, so the page reflects logins, logouts and balance
     * changes made in the screens opened above.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The status bar color is applied on each resume, not only once at creation.
        CommonUtil.setWindowStatusBarColor(getActivity(), R.color.colorAccent);
        String userid = (String) BaseApp.getUsermap().get("v_uid");
        String username = (String) BaseApp.getUsermap().get("v_tel");
        // Either empty value counts as logged out. For example, uid "15" with an empty tel takes
        // this branch, yet queryMessage below still sends a request because it tests uid alone.
        if ("".equals(userid) || "".equals(username)) {//未登录

            tv_gold.setText("0");
            tv_money.setText("0.00");
            uname.setText("");
            iv_message.setNum(0);
            // The default logo is loaded with the same "01" signature that queryUinfo uses.
            Glide.with(context).load(CommonUtil.weblogo).signature(new StringSignature("01")).crossFade().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                    head.setImageDrawable(drawable);
                }
            });

        } else {
            // Only this branch fetches profile data and rewrites the stored preferences.
            queryUinfo();
        }
        // Called in both branches; queryMessage does its own uid check and sends nothing when the
        // uid is empty.
        queryMessage();
    }

    /**
     * Called at the top of onCreateView, before any field is set. It is empty because all lookups
     * happen inline in onCreateView.
     */
    @Override
    public void initView() {

    }

    /**
     * Also called from onCreateView and empty; each listener is attached inline where its view is
     * found.
     */
    @Override
    public void initListener() {

    }

    /**
     * Empty; data is loaded in onResume, not at view creation.
     */
    @Override
    public void bindData() {

    }

    /**
     * Empty, and not called anywhere in this class.
     */
    @Override
    public void initValidata() {

    }
}
