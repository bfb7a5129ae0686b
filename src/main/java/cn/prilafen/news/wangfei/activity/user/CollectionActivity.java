/*
 * Shows the signed-in user's saved news items and lets them delete a selection. showCollection
 * fetches the list and installs a fresh CollectionListAdapter over it. The pencil icon puts the
 * screen into edit mode, which shows the row checkboxes and the delete bar; cancel takes it out
 * again. Each row checkbox writes "1" or "0" under the "check" key of its row map. The delete
 * button gathers the "fid" of every flagged row and, after the user confirms, calls delete, which
 * reloads the list on success.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import cn.prilafen.news.wangfei.view.iosdialog.ActionSheetDialog;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 收藏
 */
public class CollectionActivity extends BaseActivity {

	private ImageButton leftButton;
	private TextView tv_title;
	private ListView listView;
	private CollectionListAdapter adapter;
	private CheckBox cb_all;
	/**
	 * Holds the rows from the last successful load and is replaced as a whole by showCollection.
	 * The adapter is built over this same list instance, so the "check" flags that the row
	 * checkboxes write are the ones the delete handler reads here.
	 */
	private List<Map<String,Object>> listmap = new ArrayList<Map<String,Object>>();
	private TextView tv_delete,tv_cancel;
	/**
	 * Holds the comma-joined fid values of the checked rows. It is rebuilt from empty on every
	 * delete tap, and the confirm callback reads it when the user taps the sheet item.
	 */
	private String ids = "";
	/** The user id showCollection last requested the list with. */
	private String loadedUid;
	private RelativeLayout rl_delete;
	private ImageView iv_edit;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_collection);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的收藏");

		leftButton = (ImageButton) findViewById(R.id.leftButton);

		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		iv_edit=(ImageView) findViewById(R.id.iv_edit);
		rl_delete=(RelativeLayout) findViewById(R.id.rl_delete);
		
		iv_edit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Enters edit mode: the pencil hides, the delete bar and cancel appear, and
				// setShow(1, 0) shows every row checkbox unchecked.
				if(adapter!=null && iv_edit.getVisibility()==View.VISIBLE){
					iv_edit.setVisibility(View.GONE);
					rl_delete.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.VISIBLE);
					adapter.setShow(1, 0);
				}
			}
		});
	
		tv_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Leaves edit mode by reversing the visibility changes above and hiding the
				// checkboxes. The delete success callback also reaches this through performClick,
				// and the visibility guard makes that call do nothing when the screen is already
				// out of edit mode.
				if(tv_cancel.getVisibility()==View.VISIBLE){
					tv_cancel.setVisibility(View.GONE);
					rl_delete.setVisibility(View.GONE);
					iv_edit.setVisibility(View.VISIBLE);
					adapter.setShow(0, 0);
				}
			}
		});
		
		tv_delete=(TextView) findViewById(R.id.tv_delete);
		listView=(ListView) findViewById(R.id.listView);
		cb_all=(CheckBox) findViewById(R.id.cb_all);
		
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Select-all sets the adapter's check mode to 1, so every row is checked. Unchecking
				// sets the mode back to 0 but keeps the checkboxes visible.
				if(adapter==null){
					return;
				}
				if(cb_all.isChecked()){
					adapter.setShow(1, 1);
				}else{
					adapter.setShow(1, 0);
				}				
			}
		});
		
		// The adapter is assigned only in this load's success callback, so the adapter calls in
		// the listeners above depend on a load having completed first.
		showCollection();
		
		tv_delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				
				ids="";
				//找出选中的收藏记录
				for(int i=0;i<listmap.size();i++){
					if("1".equals(listmap.get(i).get("check"))){
						if("".equals(ids)){
							ids=listmap.get(i).get("fid").toString();
						}else{
							ids=ids+","+listmap.get(i).get("fid").toString();
						}
					}
				}
				
				// With nothing selected, the user gets a toast and no request is made.
				if("".equals(ids)){
					ToastUtils.showShort("请选择需要删除的选项");
				}else{
					new ActionSheetDialog(context)
				    .builder()
				    .setTitle("确定要删除所选收藏记录？")
				    .setCancelable(true)
				    .setCanceledOnTouchOutside(true)
				    .addSheetItem("确认删除", ActionSheetDialog.SheetItemColor.Red,
				            new ActionSheetDialog.OnSheetItemClickListener() {
				                @Override
								public void onClick(int which) {
				                	// Runs only when the user taps "确认删除". Dismissing the sheet
				                	// sends nothing.
				                	delete(ids);
				                }
				            }).show();
				}				
			}
		});
		
	}
	
	//删除
	public void delete(String ids){
		// Sends the same v_act as the listing, but with status "1" plus the ids to remove. The
		// TreeMap hands the parameters to CommonUtil.controlUrl in sorted key order.
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		Map<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/user/showCollection");
		map.put("id", uid);
		map.put("ids", ids);
		map.put("status", "1");
		String urlpath = CommonUtil.controlUrl(map);		
		HttpUtils.getClient().url(urlpath).onExecute(new StringCallBack(){			
			@Override
			public void onSucceed(String result) {
				Map<String,Object> map = JSON.parseObject(result,new TypeReference<Map<String,Object>>(){});
				// Only code "1" reloads the list and leaves edit mode. Any other code changes
				// nothing on screen; a failure in onFailed shows a toast.
				if("1".equals(map.get("code").toString())){
					showCollection();
					tv_cancel.performClick();
				}
			}

			@Override
			public void onFailed(Throwable exception) {
				HttpUtils.showToast(CollectionActivity.this, HttpUtils.getErrMsgStr(exception.getMessage()));
			}});
	}
	
	
	//显示收藏记录
	public void showCollection(){
		// Requests the listing with status "0". The user id is sent under the key "id".
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		Map<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/user/showCollection");
		map.put("id", uid);
		map.put("status", "0");
		loadedUid = uid;
		String urlpath = CommonUtil.controlUrl(map);
		HttpUtils.getClient().url(urlpath).onExecute(new StringCallBack(){
			
			@Override
			public void onSucceed(String result) {
				Map<String,Object> map = JSON.parseObject(result, new TypeReference<Map<String,Object>>(){});
				if("1".equals(map.get("code").toString())){
					// The "data" value is cast to a list of row maps, and this replaces listmap
					// for the item-click and delete handlers.
					listmap = (List<Map<String, Object>>) map.get("data");					
					// A new adapter is built on every load, so its constructor resets every row's
					// "check" flag to "0" and its show/check modes start at 0.
					adapter = new CollectionListAdapter(listmap,context);
					listView.setAdapter(adapter);					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {															
							// The click position indexes the current listmap. The row's url, id,
							// type and topic are passed to NewsInfoActivity as extras.
							Map<String,Object> map=listmap.get(position);
							String url=map.get("url").toString();
							String id_news=map.get("id").toString();
							String type=map.get("type").toString();
							String title=map.get("topic").toString();
							Intent intent=new Intent(context,NewsInfoActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("id", id_news);
							intent.putExtra("type", type);
							intent.putExtra("title", title);
							startActivity(intent);
						}
					});					
				}
			}

			@Override
			public void onFailed(Throwable exception) {
				HttpUtils.showToast(CollectionActivity.this, HttpUtils.getErrMsgStr(exception.getMessage()));
			}
			
		});
	}
	

	/**
	 * The show field is a screen-wide mode that every row applies on each bind; each row applies its
	 * own "check" flag to its checkbox. setShow stores show, writes the check mode to every row's flag
	 * and calls notifyDataSetChanged so the visible rows rebind with them.
	 */
	class CollectionListAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> listmap;
		private int show=0;
		public CollectionListAdapter(List<Map<String, Object>> listmap,Context context){
			this.context = context;
			this.listmap = listmap;
			initdata();
		}	
		@Override
		public int getCount(){
			return listmap.size();
		}
		/**
		 * Sets "check" to "0" on every row so the delete handler starts with no selection. This
		 * mutates the maps shared with the activity's list.
		 */
		public void initdata(){
			for (int i=0;i<listmap.size();i++){
				listmap.get(i).put("check","0");
			}
		}
		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the row map.
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.user_collection_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.cb_id = (CheckBox) convertView.findViewById(R.id.cb_id);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}						
			holder.tv_title.setText(listmap.get(i).get("topic").toString());
			// The thumbnail comes from the "src" of the first "miniimg" entry. Glide shows
			// defaultbg_h until that image has loaded.
			List<Map<String,Object>> miniimg_list=(List<Map<String,Object>>) listmap.get(i).get("miniimg");		
			Map<String,Object> miniimg_map=miniimg_list.get(0);		
			String headimg_url=(String) miniimg_map.get("src");
			Glide.with(context).load(headimg_url).placeholder(R.drawable.defaultbg_h).crossFade().into(holder.iv_pic);
			if(show==1){
				holder.cb_id.setVisibility(View.VISIBLE);				
			}else{	
				holder.cb_id.setVisibility(View.GONE);
			}
			// The checkbox is tagged with the position it is bound to now. On a recycled view the
			// listener then writes to the current row, not the one the view first showed.
			holder.cb_id.setTag(i);			
			holder.cb_id.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					int postion = Integer.parseInt(arg0.getTag().toString());
					listmap.get(postion).put("check",arg1?"1":"0");
				}
			});						
			if("1".equals(listmap.get(i).get("check"))){
				holder.cb_id.setChecked(true);				
			}else{	
				holder.cb_id.setChecked(false);
			}
			return convertView;
		}
		
		public void setShow(int i,int j){
			show=i;
			// Every row takes the mode, not only the rows bound now.
			for(int k=0;k<listmap.size();k++){
				listmap.get(k).put("check",j==1?"1":"0");
			}
			notifyDataSetChanged();
		}
	
		@Override
		public long getItemId(int i) {
			return i;
		}		
		private class ViewHolder {
			CheckBox cb_id;
			ImageView iv_pic;
			TextView tv_title;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		String tel = (String) BaseApp.getUsermap().get("v_tel");
		// If the stored uid or tel is an empty string, the login screen opens with type "finish".
		// This activity stays in the back stack underneath it.
		if("".equals(uid) || "".equals(tel)){
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else if(!TextUtils.equals(uid, loadedUid)){
			showCollection();
		}
	}
	
}
