/*
 * Shows the user's income: onResume either opens LoginActivity or calls showmyIncome, which loads
 * the summary figures with status "0" and then calls showImcome for the selected tab. The tabs
 * tv_money and tv_gold restyle themselves and call showImcome with "1" or "2", which stores the
 * choice in status and replaces the ListView's IncomeAdapter with one built from the returned
 * rows. resultdata holds the last summary and is read by the share button for its title. Because
 * loading runs on every resume, coming back to this screen refreshes both the summary and the
 * chosen tab's list.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.dialog.ShareDialog;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyIncomeActivity extends BaseActivity{

	private ImageButton leftButton;
	private TextView tv_title;
	
    private TextView tv_nowmoney,tv_yestgold,tv_yestmoney,tv_money,tv_gold;
    private Button bt_withdraw,bt_share;
    private ListView listView;
    /**
     * Stays null until the first successful summary response.
     */
    private Map<String, Object> resultdata;
    private IncomeAdapter adapter;
    private String status = "1"; // the ledger of the highlighted tab: 1 money, 2 gold
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_income);
		
		//初始化顶部标题
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("我的收入");
		//初始化返回按钮
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_nowmoney = (TextView) findViewById(R.id.tv_nowmoney);
		tv_yestgold = (TextView) findViewById(R.id.tv_yestgold);
		tv_yestmoney = (TextView) findViewById(R.id.tv_yestmoney);
		listView = (ListView) findViewById(R.id.listView);
		bt_share = (Button) findViewById(R.id.bt_share);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		bt_withdraw = (Button) findViewById(R.id.bt_withdraw);
		
		// Each tab click swaps the highlight drawable and text colour between the two tabs before
		// loading that tab's rows, so only one tab looks selected.
		tv_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				tv_money.setBackground(getResources().getDrawable(R.drawable.textview_bottom_yellow)); 
				tv_money.setTextColor(getResources().getColor(R.color.orangered)); 
				tv_gold.setBackground(getResources().getDrawable(R.drawable.textview_bottom_white)); 
				tv_gold.setTextColor(getResources().getColor(R.color.black)); 
				
				showImcome("1");
				
			}
		});
		
		tv_gold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				tv_money.setBackground(getResources().getDrawable(R.drawable.textview_bottom_white)); 
				tv_money.setTextColor(getResources().getColor(R.color.black)); 
				tv_gold.setBackground(getResources().getDrawable(R.drawable.textview_bottom_yellow)); 
				tv_gold.setTextColor(getResources().getColor(R.color.orangered));
				
				showImcome("2");
				
			}
		});
		
		bt_withdraw.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {	
				
				Intent intent = new Intent(context,CashListActivity.class);
				intent.putExtra("id", "1");
				intent.putExtra("name", "admin");
				startActivity(intent);		
				
			}
		});
			
		
		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// income data not loaded yet
				if(resultdata == null){
					return;
				}
				
				// The stored v_name is used as the invite code in both the link and the
				// description; e.g. v_name "abc" gives webUrl +
				// "/share.php/index?type=3&code=abc".
				String inviteCode = (String) BaseApp.getUsermap().get("v_name");
				String url = CommonUtil.webUrl+"/share.php/index?type=3&code="+inviteCode;
				
				String title = "我在非凡新闻赚了"+resultdata.get("total_money").toString()+"元！已提现成功，你还在犹豫什么！！";

				ShareDialog shareDialog = new ShareDialog(context,title,"记得填写邀请码："+inviteCode+"，奖励瞬间到账！",url);
	        	shareDialog.show();
				
			}
		});
		
	}
	
	/**
	 * Adapter over the row maps returned by showImcome; it keeps the list reference it is given,
	 * and each row must carry title, money, type, create_time_text and status.
	 */
	class IncomeAdapter extends BaseAdapter{

		private List<Map<String,Object>> listmap;
    	
    	private Context context;

    	public IncomeAdapter (List<Map<String,Object>> listmap,Context context){
    		this.context = context;
    		this.listmap = listmap;
    	}
    	
		@Override
		public int getCount() {
			return listmap.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map, so callers receive an Integer.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A view is inflated only when no recycled one is offered; the ViewHolder kept in the
			// tag spares the four findViewById lookups on reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.my_income_item, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(listmap.get(position).get("title").toString());
			viewHolder.tv_money.setText(listmap.get(position).get("money").toString());
			viewHolder.tv_tips.setText(listmap.get(position).get("type").toString());
			viewHolder.tv_time.setText(listmap.get(position).get("create_time_text").toString());
			// Rows whose status is "1" show the amount in orangered; any other status shows it in
			// black.
			if("1".equals(listmap.get(position).get("status").toString())){	
				viewHolder.tv_money.setTextColor(getResources().getColor(R.color.orangered)); 
			} else {
				viewHolder.tv_money.setTextColor(getResources().getColor(R.color.black));
			}			
			return convertView;		
		}

		private class ViewHolder {		
			TextView tv_title,tv_money,tv_tips,tv_time;	
		}
    }
	
	
	public void showmyIncome(){
		
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		
		TreeMap<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/user/myincome");
		// Status "0" asks for the summary, which is read as a single map, unlike "1" and "2",
		// whose data is read as a list of rows.
		map.put("status", "0");
		map.put("id", uid);
		String url = CommonUtil.controlUrl(map);
		
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				
				Map<String, Object> resultmap = JSON.parseObject(result,new TypeReference<Map<String, Object>>() {});
				if("1".equals(resultmap.get("code").toString())){
					
					resultdata = (Map<String, Object>) resultmap.get("data");
					
					tv_nowmoney.setText(resultdata.get("now_money").toString());
					tv_yestgold.setText(resultdata.get("yest_gold").toString());
					// Joins conf_gold and conf_money into one line, e.g. 10000 and 1.00 give
					// "...10000金币=1.00元".
					tv_yestmoney.setText("昨日最后金币(转)零钱清算："+resultdata.get("conf_gold").toString()+"金币="+resultdata.get("conf_money").toString()+"元");
					bt_share.setText("累计收入"+resultdata.get("total_money").toString()+"元 炫耀一下");
					
					// The list is reloaded only after the summary succeeds, reusing the stored
					// status so the tab chosen before a pause stays in effect.
					showImcome(status);					

				}else{
					
					Toast.makeText(MyIncomeActivity.this, resultmap.get("msg").toString(), Toast.LENGTH_SHORT).show();
					
				}
				
			}
			
			// A failed request leaves the previous values on screen and shows no message.
			@Override
			public void onFailed(Throwable t) {
				
			}
		});
		
		
	}
	
	public void showImcome(String status){
		// The status is stored before the request, so the next showmyIncome reloads this tab even
		// if this request fails.
		this.status = status;
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		
		TreeMap<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/user/myincome");
		map.put("status", status);
		map.put("id", uid);
		String url = CommonUtil.controlUrl(map);
		
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				
				Map<String, Object> resultmap = JSON.parseObject(result,new TypeReference<Map<String, Object>>() {});
				if("1".equals(resultmap.get("code").toString())){

					List<Map<String, Object>> lstmp= (List<Map<String, Object>>) resultmap.get("data");
					
					// A new adapter is built for each response instead of updating the old one, so
					// the list shows exactly the rows of the reply that arrived last.
					adapter = new IncomeAdapter(lstmp, context);
					listView.setAdapter(adapter);
					
				}else{
					
					Toast.makeText(MyIncomeActivity.this, resultmap.get("msg").toString(), Toast.LENGTH_SHORT).show();
					
				}
				
			}
			
			@Override
			public void onFailed(Throwable t) {
				
			}
		});
		
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.orangered));

		String  uid = (String) BaseApp.getUsermap().get("v_uid");
		String phone = (String) BaseApp.getUsermap().get("v_tel");
		
		// An empty uid or phone opens LoginActivity with type "finish" and skips loading;
		// otherwise the summary and list are fetched again.
		if("".equals(uid) || "".equals(phone)){
			
			Intent intent = new Intent(context,LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
			
			
		}else{
			
			showmyIncome();
			
		}
		
	}

}
