/*
 * Withdrawal screen: it loads the payout options for each payment channel and shows them as a
 * single-choice grid. After confirming a password, it submits the chosen option. getCash flattens
 * the server's per-channel lists into listMap and marks each item with its channel. The button
 * handler stores pay, value and account, then opens the six-digit password prompt.
 * onActivityResult uses those stored fields to call taskCash, which opens CashSucessActivity on
 * success. The static instance lets the password prompt and the success screen reach this
 * activity.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.NumberUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.NoScrollGridView;
import cn.prilafen.news.wangfei.view.password.CodeActivity;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CashListActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton leftButton;
    private Button bt_cash;
    private NoScrollGridView grid_main;
    private List<Map<String, Object>> listMap = new ArrayList<>();
    private CashGridAdapter adapter;
    private TextView tv_wxtips;
    private LinearLayout ll_altips;
    private EditText et_code;
    private LinearLayout ll_root;
    /**
     * Channel code sent as "pay": "2" for alipay and "1" for weixin. It is set by the button
     * handler before the password prompt opens.
     */
    private String pay = "";
    /**
     * Amount copied from the selected option's "money" field.
     */
    private String value = "";
    /**
     * Alipay account typed into et_code. Choosing weixin does not reset it, so it keeps its
     * earlier value, which starts as "".
     */
    private String account = "";
    /** The user id getCash last requested the options with. */
    private String loadedUid;
    /**
     * Set in onCreate and cleared in onDestroy. CashSucessActivity calls finish on it, and the button
     * handler passes it to CodeActivity.inputPassword.
     */
    public static CashListActivity instance;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_list);

        instance =this;
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("提现");

        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashListActivity.this.finish();
            }
        });

        bt_cash=findViewById(R.id.bt_cash);
        grid_main=findViewById(R.id.grid_main);
        tv_wxtips=findViewById(R.id.tv_wxtips);
        ll_altips=findViewById(R.id.ll_altips);
        et_code=findViewById(R.id.et_code);

        ll_root=findViewById(R.id.ll_root);
        // Runs on every layout pass to tell whether the soft keyboard is open, so it can scroll
        // the root up and keep the account field visible.
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int navHeight = CommonUtil.getStatusBarHeight(context)+CommonUtil.getNavigationHeight(context);
                int poiHeight = CommonUtil.dip2px(context, 5);
                Rect r = new Rect();
                ll_root.getWindowVisibleDisplayFrame(r);
                int screenHeight = ll_root.getRootView().getHeight();
                // Height the visible window is missing beyond the status and navigation bars. For
                // example, with a 1920 px root, 60 px status bar, 120 px navigation bar and a 1100
                // px visible frame, this gives 1920 − 1100 − 180 = 640.
                int heightDifference = screenHeight - (r.bottom - r.top)-navHeight;

                // More than 100 px is taken to mean the keyboard is up. The 640 px example scrolls
                // by 640 plus 5 dp; otherwise only the 5 dp offset is kept.
                if (heightDifference > 100) {
                    //激活状态
                    ll_root.scrollTo(0,heightDifference+poiHeight);
                } else {
                    ll_root.scrollTo(0,poiHeight);
                }
            }
        });

        bt_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until options have loaded. It takes the last item whose "check" is
                // "1", and setShow keeps at most one such item.
                if(listMap.size()>0){
                    int j=-1;
                    for (int i = 0; i <listMap.size() ; i++) {
                        if("1".equals(listMap.get(i).get("check"))){
                            j=i;
                        }
                    }
                    if(j>-1){
                        value=listMap.get(j).get("money").toString();
                        // Alipay needs the typed account to pass the phone-number or email check
                        // before the password prompt opens.
                        if("alipay".equals(listMap.get(j).get("paytype"))){
                            pay="2";

                            account=CashListActivity.this.et_code.getText().toString();
                            if(NumberUtil.checkCellPhone(account)||NumberUtil.checkEmail(account)){
                                CodeActivity.inputPassword(instance,6);
                            } else {
                                ToastUtils.showShort("支付宝账号信息不正确");
                            }
                        }
                        // Weixin goes straight to the password prompt without reading et_code.
                        if("weixin".equals(listMap.get(j).get("paytype"))){
                            pay="1";
                            CodeActivity.inputPassword(instance,6);
                        }
                    } else {
                        ToastUtils.showShort("请选择提现方式");
                    }
                }
            }
        });
        // The grid is empty until this request succeeds.
        getCash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        String v_tel = (String) BaseApp.getUsermap().get("v_tel");

        if("".equals(v_uid)||"".equals(v_tel)){
            Intent intent = new Intent(this.context, LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        } else if (!TextUtils.equals(v_uid, loadedUid)) {
            getCash();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the payout options with status "1". The same action with status "0" in taskCash
     * performs the withdrawal.
     */
    public void getCash (){
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/getCash");
        map.put("id", v_uid);
        map.put("status", "1");
        loadedUid = v_uid;
        String sign = CommonUtil.controlUrl(map);
        HttpUtils.getClient().url(sign).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String response) {
                Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(map.get("code").toString())) {
                    // "data" maps each channel name to its list of options. For example,
                    // {"alipay":[a1,a2],"weixin":[w1]} becomes [a1,a2,w1]. Each item gets
                    // "paytype" set to its key, which the adapter and button handler rely on.
                    Map<String, Object> aa = (Map<String, Object>) map.get("data");
                    listMap=new ArrayList<Map<String, Object>>();
                    for (Map.Entry<String,Object> entry : aa.entrySet()) {
                        String key = entry.getKey().toString();
                        List<Map<String, Object>> value= (List<Map<String, Object>>) entry.getValue();
                        for (int i = 0; i <value.size() ; i++) {
                            Map<String, Object> s = value.get(i);
                            s.put("paytype",key);
                            listMap.add(s);
                        }
                    }

                    // The adapter constructor resets every item's "check" to "0", so each reload
                    // starts with nothing selected.
                    adapter=new CashGridAdapter(listMap,context);
                    grid_main.setAdapter(adapter);
                    grid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            adapter.setShow(position);
                        }
                    });
                } else {
                    // On any code other than "1", the server's "msg" is shown as a toast.
                    ToastUtils.showShort(map.get("msg").toString());
                }
            }
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(CashListActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the password prompt to return result code 100 with extra "code" equal to "1". It
        // then submits whatever pay, value and account the button handler stored last.
        if(resultCode==100){
            if("1".equals(data.getExtras().getString("code"))){
                //密码校验成功
                taskCash(pay,value,account);
            }
        }
    }

    /**
     * The parameters are taken as given, with the user id added. On success it opens
     * CashSucessActivity; otherwise it toasts the server's message.
     */
    public void taskCash (String pay,String money,String account){
        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/getCash");
        map.put("id", v_uid);
        map.put("status", "0");
        map.put("pay", pay);
        map.put("money", money);
        map.put("account", account);
        String sign = CommonUtil.controlUrl(map);
        HttpUtils.getClient().url(sign).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String response) {
                Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(map.get("code").toString())) {
                    Intent intent = new Intent(CashListActivity.this , CashSucessActivity.class);
                    intent.putExtra("id","1");
                    intent.putExtra("name","admin");
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(map.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtils.showShort("网络异常，请确认提现是否成功");
            }
        });
    }


    /**
     * Grid adapter that shares listMap with the activity. Selection lives in each item's "check"
     * entry, as "1" or "0", and not in a separate field.
     */
    class CashGridAdapter extends BaseAdapter {
        private List<Map<String, Object>> listmap;
        private Context context;


        @Override
        public int getCount() {
            return listmap.size();
        }

        public CashGridAdapter(List<Map<String, Object>> listmap, Context context) {
            this.context = context;
            this.listmap = listmap;
            initdata();
        }


        /**
         * Marks every item unselected. It runs in the constructor before the first getView, which
         * reads "check".
         */
        public void initdata (){
            for (int i = 0; i <listmap.size() ; i++) {
                listmap.get(i).put("check","0");
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //声明ViewHolder，我的套路是，缓存用的ViewHolder中只放与缓存有关的内容，比如不能放随着position改变而改变的内容。
            final CashGridAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cash_grid, null);

                viewHolder = new CashGridAdapter.ViewHolder();

                viewHolder.tv_pay = convertView.findViewById(R.id.tv_pay);
                viewHolder.tv_money = convertView.findViewById(R.id.tv_money);
                viewHolder.rb_pay = convertView.findViewById(R.id.rb_pay);
                viewHolder.li_main= convertView.findViewById(R.id.li_main);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CashGridAdapter.ViewHolder) convertView.getTag();
            }

            // "pay" is shown as the amount received and "money" as the amount withdrawn. Both must
            // be present, because toString is called on them.
            viewHolder.tv_pay.setText("到账"+listmap.get(position).get("pay").toString()+"元") ;
            viewHolder.tv_money.setText("提现"+listmap.get(position).get("money").toString()+"元") ;

            // The icon is chosen by "paytype", either alipay or weixin.
            if("alipay".equals(listmap.get(position).get("paytype").toString())){
                viewHolder.rb_pay.setBackground(getResources().getDrawable(R.drawable.icon_zhifubao));
            }
            if("weixin".equals(listmap.get(position).get("paytype").toString())){
                viewHolder.rb_pay.setBackground(getResources().getDrawable(R.drawable.icon_weixin));
            }

            // A selected item gets the cash_baground background, and every other item gets
            // border_block.
            if("1".equals(listmap.get(position).get("check").toString())){
                viewHolder.li_main.setBackgroundResource(R.drawable.cash_baground);
            } else {
                viewHolder.li_main.setBackgroundResource(R.drawable.border_block);
            }
            return convertView;
        }

        /**
         * Toggles single selection. It clears every item first, then sets the tapped one to "1"
         * unless it was already selected. Tapping the selected item again deselects everything and
         * hides both tips.
         */
        public void setShow(int position){
            String check = listmap.get(position).get("check").toString();
            for (int i = 0; i <listmap.size(); i++) {
                listmap.get(i).put("check","0");
            }
            if("1".equals(check)){
                listmap.get(position).put("check","0");
                tv_wxtips.setVisibility(View.GONE);
                ll_altips.setVisibility(View.GONE);
            } else {
                listmap.get(position).put("check","1");
                // Shows the tip for the chosen channel and hides the other. The alipay tip block
                // is the one that holds the account input.
                if("alipay".equals(listmap.get(position).get("paytype"))){
                    ll_altips.setVisibility(View.VISIBLE);
                    tv_wxtips.setVisibility(View.GONE);
                }
                if("weixin".equals(listmap.get(position).get("paytype"))){
                    tv_wxtips.setVisibility(View.VISIBLE);
                    ll_altips.setVisibility(View.GONE);
                }
            }
            // Redraws the grid so the background change takes effect.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView tv_pay;
            TextView tv_money;
            LinearLayout li_main;
            RadioButton rb_pay;
        }
    }

}
