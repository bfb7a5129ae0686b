/*
 * Lists the signed-in user's comments, each row showing the comment text, its time, the article
 * topic and a thumbnail, and lets the user delete a selection. showComments fetches the rows and
 * installs a new CommentsListAdapter. The edit icon reveals the row checkboxes and the delete bar,
 * and cancel hides them again. Row checkboxes record the selection in each row map's "check" key.
 * The delete button collects the flagged rows' "fid" values, asks for confirmation, then calls
 * delete, which reloads the list and leaves edit mode when the server reports success.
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
 * 评论
 */
public class CommentsActivity extends BaseActivity {

	private ImageButton leftButton;
	private TextView tv_title;
	private ListView listView;
	private CommentsListAdapter adapter;
	private CheckBox cb_all; 
	/**
	 * Holds the rows of the latest successful load. The adapter receives this same list as its
	 * listmap, so flags written by the row checkboxes are read back here by the delete handler.
	 */
	private List<Map<String,Object>> listMap = new ArrayList<Map<String,Object>>();
	private TextView tv_delete,tv_cancel;
	/**
	 * Holds the selected fid values as one comma-separated string. It is recomputed on each delete
	 * tap and read by the confirmation callback.
	 */
	private String ids="";
	/** The user id showComments last requested the list with. */
	private String loadedUid;
	private ImageView iv_edit;
	private RelativeLayout rl_delete;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_comments);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的评论");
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
				// Switches into edit mode. The adapter's setShow(1, 0) makes the checkboxes
				// visible and sets the check mode to unchecked.
				if(adapter!=null && iv_edit.getVisibility()==View.VISIBLE){
					iv_edit.setVisibility(View.GONE);
					rl_delete.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.VISIBLE);
					adapter.setShow(1, 0);
				}
			}
		});
		
		tv_delete=(TextView) findViewById(R.id.tv_delete);
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Switches out of edit mode and hides the checkboxes. delete's success path
				// triggers this through performClick, and the guard skips the work if cancel is
				// already hidden.
				if(tv_cancel.getVisibility()==View.VISIBLE){
					tv_cancel.setVisibility(View.GONE);
					rl_delete.setVisibility(View.GONE);
					iv_edit.setVisibility(View.VISIBLE);
					adapter.setShow(0, 0);
				}				
			}
		});
		
		listView=(ListView) findViewById(R.id.listView);
		cb_all=(CheckBox) findViewById(R.id.cb_all);
		
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checking select-all rebinds all rows in checked mode. Clearing it rebinds them
				// unchecked while staying in edit mode.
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
		
		// The adapter field is set only inside this load's success callback, so the edit, cancel
		// and select-all handlers need a finished load before they touch it.
		showComments();
		
		tv_delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				
				ids="";
				// Only rows whose "check" is "1" are included. Three checked rows with fid 5, 8
				// and 9 produce "5,8,9".
				for(int i=0;i<listMap.size();i++){
					if("1".equals(listMap.get(i).get("check"))){
						if("".equals(ids)){
							ids=listMap.get(i).get("fid").toString();
						}else{
							ids=ids+","+listMap.get(i).get("fid").toString();
						}
					}
				}
				
				// An empty selection shows a toast instead of the confirmation sheet.
				if("".equals(ids)){
					ToastUtils.showShort("请选择需要删除的选项");
				}else{
					new ActionSheetDialog(context)
				    .builder()
				    .setTitle("确定要删除所选评论记录？")
				    .setCancelable(true)
				    .setCanceledOnTouchOutside(true)
				    .addSheetItem("确认删除", ActionSheetDialog.SheetItemColor.Red,
				            new ActionSheetDialog.OnSheetItemClickListener() {
				                @Override
								public void onClick(int which) {
				                	// The sheet item passes the ids string built on the tap that
				                	// opened the sheet.
				                	delete(ids);
				                }
				            }).show();
				}	
			}
		});		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
		// Runs on every return to the screen. An empty uid or tel string opens LoginActivity with
		// type "finish" on top of this activity.
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		String tel = (String) BaseApp.getUsermap().get("v_tel");
		if("".equals(uid) || "".equals(tel)){
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else if(!TextUtils.equals(uid, loadedUid)){
			showComments();
		}
	}
	
	//删除
	public void delete(String ids){
		// Uses the listing's v_act with status "1" and the ids to remove, keyed in a TreeMap so
		// CommonUtil.controlUrl receives them sorted by key.
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		Map<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/user/showComments");
		map.put("id", uid);
		map.put("ids", ids);
		map.put("status", "1");
		String urlpath = CommonUtil.controlUrl(map);		
		HttpUtils.getClient().url(urlpath).onExecute(new StringCallBack(){			
			@Override
			public void onSucceed(String result) {
				Map<String,Object> map = JSON.parseObject(result,new TypeReference<Map<String,Object>>(){});
				// A "code" of "1" reloads the comments and exits edit mode. Other codes are
				// ignored; a request failure shows a toast.
				if("1".equals(map.get("code").toString())){
					showComments();
					tv_cancel.performClick();
				}
			}

			@Override
			public void onFailed(Throwable exception) {
				HttpUtils.showToast(CommentsActivity.this, HttpUtils.getErrMsgStr(exception.getMessage()));
			}});
	}
	
	

	//显示评论记录
	public void showComments(){
		// Fetches the comment listing: status "0", with the stored uid under "id".
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		Map<String,String> map = new TreeMap<String,String>();
		map.put("v_act", "/user/showComments");
		map.put("id", uid);
		map.put("status", "0");
		loadedUid = uid;
		String urlpath = CommonUtil.controlUrl(map);
		HttpUtils.getClient().url(urlpath).onExecute(new StringCallBack(){
			
			@Override
			public void onSucceed(String result) {
				Map<String,Object> map = JSON.parseObject(result, new TypeReference<Map<String,Object>>(){});
				if("1".equals(map.get("code").toString())){
					// The response's "data" array becomes the new listMap, which is used by item
					// clicks and by the delete handler.
					listMap = (List<Map<String, Object>>) map.get("data");					
					// Every load builds a new adapter, so all "check" flags return to "0" and the
					// display modes reset.
					adapter = new CommentsListAdapter(listMap,context);
					listView.setAdapter(adapter);					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {															
							// Opens the article behind the tapped comment, passing the row's url,
							// id, type and topic to NewsInfoActivity.
							Map<String,Object> map=listMap.get(position);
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
				HttpUtils.showToast(CommentsActivity.this, HttpUtils.getErrMsgStr(exception.getMessage()));
			}
			
		});
	}
	


	/**
	 * Binds comment rows, applying the shared show mode and each row's own "check" flag. setShow
	 * updates the show mode and every row's flag and calls notifyDataSetChanged so the visible rows
	 * pick them up.
	 */
	class CommentsListAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> listmap;
		private int show=0;
		public CommentsListAdapter(List<Map<String, Object>> listmap,Context context){
			this.context = context;
			this.listmap = listmap;
			initdata();
		}	
		@Override
		public int getCount(){
			return listmap.size();
		}
		/**
		 * Clears the selection flag on each row when the adapter is created. The maps are the same
		 * objects as in the activity's listMap.
		 */
		public void initdata(){
			for (int i=0;i<listmap.size();i++){
				listmap.get(i).put("check","0");
			}
		}
		@Override
		public Object getItem(int i) {
			// Gives back the position, not the row data.
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.user_comments_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.cb_id = (CheckBox) convertView.findViewById(R.id.cb_id);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}						
			// The title view shows the comment "content", the description view shows the article
			// "topic", and the time view shows "addtime".
			holder.tv_title.setText(listmap.get(i).get("content").toString());
			holder.tv_time.setText(listmap.get(i).get("addtime").toString());
			holder.tv_desc.setText(listmap.get(i).get("topic").toString());
			// Only the first "miniimg" entry is used. Its "src" loads through Glide, with
			// defaultbg_h shown until then.
			List<Map<String,Object>> miniimg_list=(List<Map<String,Object>>) listmap.get(i).get("miniimg");		
			Map<String,Object> miniimg_map=miniimg_list.get(0);		
			String headimg_url=(String) miniimg_map.get("src");
			Glide.with(context).load(headimg_url).placeholder(R.drawable.defaultbg_h).crossFade().into(holder.iv_pic);
			if(show==1){
				holder.cb_id.setVisibility(View.VISIBLE);				
			}else{	
				holder.cb_id.setVisibility(View.GONE);
			}
			// The checkbox carries the position it is bound to now. Its listener parses that tag
			// so a recycled view updates the row it currently shows.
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
			TextView tv_title,tv_time,tv_desc;
		}
	}
	
}
