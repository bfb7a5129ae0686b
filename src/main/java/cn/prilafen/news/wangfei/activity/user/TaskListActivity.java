/*
 * Shows a signed-in user's seven-slot sign-in strip and a grouped task list, each filled from a
 * server request whose URL CommonUtil.controlUrl builds from a sorted parameter map and HttpUtils
 * sends. onCreate binds the views once; onResume sends the user to LoginActivity when the stored
 * uid or phone is an empty string, and otherwise calls querySign and showMyTask. Tapping the sign
 * label calls clickSign, which reruns querySign on success; tapping a task calls getTask, which
 * reruns showMyTask on success, so each action redraws the screen from fresh server data.
 * Responses are parsed with fastjson and acted on only when "code" is "1".
 */
package cn.prilafen.news.wangfei.activity.user;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.activity.task.AnswerActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.groundrecycleradapter.GroupRecyclerAdapter;
import cn.prilafen.news.wangfei.view.groundrecycleradapter.OnChildClickListener;
import cn.prilafen.news.wangfei.view.groundrecycleradapter.OnGroupClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TaskListActivity extends BaseActivity {
	private RecyclerView recyclerView;
	/**
	 * Built anew on every successful showMyTask, with group rows bound by TeamViewHolder and task
	 * rows by GroupItemViewHolder.
	 */
	private GroupRecyclerAdapter<Map<String, Object>, TeamViewHolder, GroupItemViewHolder> recyclerAdapter;
	private LayoutInflater layoutInflater;
	/**
	 * Replaced by the server's "data" list on each successful task query; each element is a group
	 * map holding "name" and a "list" of task maps.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<>();
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_sign;// 签到
	/**
	 * Seven sign-in icons, one per "key" value "0" to "6" in the getsign response; querySign grays
	 * or brightens them.
	 */
	private ImageView qiandao0;
	private ImageView qiandao1;
	private ImageView qiandao2;
	private ImageView qiandao3;
	private ImageView qiandao4;
	private ImageView qiandao5;
	private ImageView qiandao6;

	/**
	 * Point labels paired with the seven icons above, in the same key order.
	 */
	private TextView tv_qiandao0;
	private TextView tv_qiandao1;
	private TextView tv_qiandao2;
	private TextView tv_qiandao3;
	private TextView tv_qiandao4;
	private TextView tv_qiandao5;
	private TextView tv_qiandao6;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_task);
		sethidde();

		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("任务列表");
		tv_sign = (TextView) findViewById(R.id.tv_sign);

		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layoutInflater = LayoutInflater.from(this);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		qiandao0 = (ImageView) findViewById(R.id.qiandao0);
		qiandao1 = (ImageView) findViewById(R.id.qiandao1);
		qiandao2 = (ImageView) findViewById(R.id.qiandao2);
		qiandao3 = (ImageView) findViewById(R.id.qiandao3);
		qiandao4 = (ImageView) findViewById(R.id.qiandao4);
		qiandao5 = (ImageView) findViewById(R.id.qiandao5);
		qiandao6 = (ImageView) findViewById(R.id.qiandao6);

		tv_qiandao0 = (TextView) findViewById(R.id.tv_qiandao0);
		tv_qiandao1 = (TextView) findViewById(R.id.tv_qiandao1);
		tv_qiandao2 = (TextView) findViewById(R.id.tv_qiandao2);
		tv_qiandao3 = (TextView) findViewById(R.id.tv_qiandao3);
		tv_qiandao4 = (TextView) findViewById(R.id.tv_qiandao4);
		tv_qiandao5 = (TextView) findViewById(R.id.tv_qiandao5);
		tv_qiandao6 = (TextView) findViewById(R.id.tv_qiandao6);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login is judged only by an empty-string uid or phone; a null value does not match
		// "".equals, so it takes the else branch and both requests are sent.
		String uid = (String) BaseApp.getUsermap().get("v_uid");
		String tel = (String) BaseApp.getUsermap().get("v_tel");
		if ("".equals(uid)||"".equals(tel)) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else {
			// Both queries run on every resume, so coming back from LoginActivity or
			// AnswerActivity refreshes the strip and the task list.
			querySign();
			showMyTask();
		}
	}

	/**
	 * 查询签到记录
	 */
	public void querySign() {
		final String uid = (String) BaseApp.getUsermap().get("v_uid");
		// A TreeMap hands the parameters to controlUrl in sorted key order ("id" before "v_act");
		// the other requests build their maps the same way.
		Map<String, String> dataMap = new TreeMap<>();
		dataMap.put("v_act", "/user/getsign");
		dataMap.put("id", uid);
		String url = CommonUtil.controlUrl(dataMap);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
            	TypeReference<Map<String, Object>> type = new TypeReference<Map<String, Object>>(){};
            	Map<String, Object> jsonData = JSON.parseObject(result,type);
            	// Only code "1" updates the strip; any other code leaves the icons, labels and
            	// sign button as they were.
            	if("1".equals(jsonData.get("code").toString())){
                    List<Map<String, Object>> signList = (List<Map<String, Object>> )jsonData.get("data");

					// Both filters are built once per response and shared by all seven icons.
					ColorMatrix cm1 = new ColorMatrix();//建立颜色矩阵对象
					cm1.setSaturation(0);//饱和度设置成0就是变成灰色的了  就是黑白的
					ColorMatrixColorFilter mColorMatrixFilter1 = new ColorMatrixColorFilter(cm1);//创建颜色过滤对象 设置饱和度
					ColorMatrix cm2 = new ColorMatrix();//建立颜色矩阵对象
					// A saturation of 1 leaves colors unchanged, so 50 strongly boosts them,
					// making signed days stand out against the gray ones.
					cm2.setSaturation(50);//提高饱和度
					ColorMatrixColorFilter mColorMatrixFilter2 = new ColorMatrixColorFilter(cm2);//创建颜色过滤对象 设置饱和度

					// Each entry updates at most one slot, chosen by its "key"; an entry with a
					// key outside "0" to "6" changes no slot but can still set the sign button
					// through "isnow". For example, {key:"3", issign:"1", point:"+5", isnow:"1"}
					// colors icon 3, shows "+5" in orange-red and sets the button to "已签到".
					for(int i=0;i<signList.size();i++){
						String signkey = signList.get(i).get("key").toString();//0 1 2 3 4 5 6
						String signtype = signList.get(i).get("issign").toString();//0 1
						if("0".equals(signkey)){
							// Only issign "0" grays the slot; any other value is shown as signed.
							if("0".equals(signtype)) {
								qiandao0.setColorFilter(mColorMatrixFilter1);//传入过滤对象
								tv_qiandao0.setTextColor(getResources().getColor(R.color.gray));
							}else {
								tv_qiandao0.setTextColor(getResources().getColor(R.color.orangered));
								qiandao0.setColorFilter(mColorMatrixFilter2);//传入过滤对象
							}
							tv_qiandao0.setText(signList.get(i).get("point").toString());
						}
						if("1".equals(signkey)){
							if("0".equals(signtype)) {
								qiandao1.setColorFilter(mColorMatrixFilter1);//传入过滤对象
								tv_qiandao1.setTextColor(getResources().getColor(R.color.gray));
							}else {
								tv_qiandao1.setTextColor(getResources().getColor(R.color.orangered));
								qiandao1.setColorFilter(mColorMatrixFilter2);//传入过滤对象
							}
							tv_qiandao1.setText(signList.get(i).get("point").toString());
						}
						if("2".equals(signkey)){
							if("0".equals(signtype)) {
								qiandao2.setColorFilter(mColorMatrixFilter1);//传入过滤对象
								tv_qiandao2.setTextColor(getResources().getColor(R.color.gray));
							}else {
								tv_qiandao2.setTextColor(getResources().getColor(R.color.orangered));
								qiandao2.setColorFilter(mColorMatrixFilter2);//传入过滤对象
							}
							tv_qiandao2.setText(signList.get(i).get("point").toString());
						}
						if("3".equals(signkey)){
							if("0".equals(signtype)) {
								qiandao3.setColorFilter(mColorMatrixFilter1);//传入过滤对象
								tv_qiandao3.setTextColor(getResources().getColor(R.color.gray));
							}else {
								tv_qiandao3.setTextColor(getResources().getColor(R.color.orangered));
								qiandao3.setColorFilter(mColorMatrixFilter2);//传入过滤对象
							}
							tv_qiandao3.setText(signList.get(i).get("point").toString());
						}
						if("4".equals(signkey)){
							if("0".equals(signtype)) {
								qiandao4.setColorFilter(mColorMatrixFilter1);//传入过滤对象
								tv_qiandao4.setTextColor(getResources().getColor(R.color.gray));
							}else {
								tv_qiandao4.setTextColor(getResources().getColor(R.color.orangered));
								qiandao4.setColorFilter(mColorMatrixFilter2);//传入过滤对象
							}
							tv_qiandao4.setText(signList.get(i).get("point").toString());
						}
						if("5".equals(signkey)){
							if("0".equals(signtype)) {
								qiandao5.setColorFilter(mColorMatrixFilter1);//传入过滤对象
								tv_qiandao5.setTextColor(getResources().getColor(R.color.gray));
							}else {
								tv_qiandao5.setTextColor(getResources().getColor(R.color.orangered));
								qiandao5.setColorFilter(mColorMatrixFilter2);//传入过滤对象
							}
							tv_qiandao5.setText(signList.get(i).get("point").toString());
						}
						if("6".equals(signkey)){
							if("0".equals(signtype)) {
								qiandao6.setColorFilter(mColorMatrixFilter1);//传入过滤对象
								tv_qiandao6.setTextColor(getResources().getColor(R.color.gray));
							}else {
								tv_qiandao6.setTextColor(getResources().getColor(R.color.orangered));
								qiandao6.setColorFilter(mColorMatrixFilter2);//传入过滤对象
							}
							tv_qiandao6.setText(signList.get(i).get("point").toString());
						}
						// "isnow" marks today's entry; if several entries carry "1", the last one
						// decides the button, and if none does, the button keeps its earlier text
						// and listener.
						if("1".equals(signList.get(i).get("isnow").toString())){
							String isnow = signList.get(i).get("issign").toString();
							if("1".equals(isnow)){
								tv_sign.setText("已签到");
								// Removing the listener stops a second clickSign call once today
								// is already signed.
								tv_sign.setOnClickListener(null);
							}else{
								tv_sign.setText("未签到");
								// The listener is attached only while today is unsigned; after a
								// successful clickSign, querySign runs again and takes it away.
								tv_sign.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										clickSign();
									}
								});

							}
						}

					}
                }
            }

            // A failed sign-in query is silently ignored, unlike the other three requests, which
            // show a toast.
            @Override
            public void onFailed(Throwable e) {

            }
        });
	}
	/**
	 * 点击签到按钮
	 */
	public void clickSign() {
		// Sends the sign action for the stored uid; the server's answer is not read here beyond
		// its code and message.
		final String uid = (String) BaseApp.getUsermap().get("v_uid");
		Map<String, String> dataMap = new TreeMap<>();
		dataMap.put("v_act", "/user/clicksign");
		dataMap.put("id", uid);
		String url = CommonUtil.controlUrl(dataMap);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
            	TypeReference<Map<String, Object>> type = new TypeReference<Map<String, Object>>(){};
            	Map<String, Object> jsonData = JSON.parseObject(result,type);
            	if("1".equals(jsonData.get("code").toString())){
                    // Re-querying redraws the strip so the new sign and the button state come from
                    // the server.
                    querySign();
                }else {
					// Any non-"1" code shows the server's own "msg" text.
					ToastUtils.showShort(jsonData.get("msg").toString());
				}
            }

            @Override
            public void onFailed(Throwable e) {
				ToastUtils.showShort("网络异常，请稍后重试");
            }
        });
	}


	/**
	 * 任务列表
	 */
	public void showMyTask() {
		// Uses the same "/user/mytask" action as getTask, but with status "0" and no task_id,
		// which here serves to fetch the list.
		final String uid = (String) BaseApp.getUsermap().get("v_uid");
		Map<String, String> dataMap = new TreeMap<>();
		dataMap.put("v_act", "/user/mytask");
		dataMap.put("id", uid);
		dataMap.put("status", "0");
		String url = CommonUtil.controlUrl(dataMap);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
            	TypeReference<Map<String, Object>> type = new TypeReference<Map<String, Object>>(){};
            	Map<String, Object> jsonData = JSON.parseObject(result,type);
            	if("1".equals(jsonData.get("code").toString())){
                    // The cast assumes "data" is a list of group maps; each group's "list" entry
                    // is read by the adapter below.
                    listmap = (List<Map<String, Object>>)jsonData.get("data");
                    recyclerAdapter = new GroupRecyclerAdapter<Map<String, Object>, TeamViewHolder,
                        GroupItemViewHolder>(listmap) {
						@Override
						protected TeamViewHolder onCreateGroupViewHolder(ViewGroup parent) {
                            return new TeamViewHolder(layoutInflater.inflate(R.layout.my_task_group, parent, false));
						}

						@Override
						protected GroupItemViewHolder onCreateChildViewHolder(ViewGroup parent) {
                            return new GroupItemViewHolder(layoutInflater.inflate(R.layout.my_task_group_item, parent,
                                false));
						}

						@Override
						protected void onBindGroupViewHolder(TeamViewHolder holder, int groupPosition) {
							holder.update((Map<String, Object>) getGroup(groupPosition));
						}
						@Override
						protected void onBindChildViewHolder(GroupItemViewHolder holder, int groupPosition,
                                                             int childPosition) {
							// Reads child childPosition from the group's "list"; getChildCount
							// bounds childPosition by that same list, so the index stays in range.
							holder.update((Map<String, Object>) ((List) getGroup(groupPosition).get("list")).get(childPosition));
						}

						@Override
						protected int getChildCount(Map<String, Object> group) {
							// Every group must carry a "list", because a missing one would make
							// size() throw a NullPointerException while the adapter counts rows.
							return ((List) group.get("list")).size();
						}
					};

                    recyclerView.setAdapter(recyclerAdapter);
                    recyclerView.removeAllViews();
                    // Group header taps are accepted but do nothing.
                    recyclerAdapter.setOnGroupClickListener(new OnGroupClickListener() {
                        @Override
                        public void onGroupItemClick(View view, int groupPosition) {
                        }
                    });
                    recyclerAdapter.setOnChildClickListener(new OnChildClickListener() {
                        @Override
                        public void onChildClick(View childView, int groupPosition, int childPosition) {
                            // The checks below are separate ifs, but a task has a single tstatus,
                            // so at most one runs. For example, tstatus "0" claims the task,
                            // tstatus "1" with type "6" opens the quiz, tstatus "2" claims the
                            // reward, and tstatus "3" or any other in-progress type does nothing.
                            Map<String, Object> itemMap = (Map<String, Object>) ((List) ((Map<String, Object>) recyclerAdapter
                                .getGroup(groupPosition)).get("list")).get(childPosition);
                            //0 待领取任务 1进行中 2待领取奖励 3已完成
                            if("0".equals(itemMap.get("tstatus").toString())){
                                // Status "1" asks the server to move the task from "to claim" to
                                // "in progress".
                                getTask("1",itemMap.get("id").toString());
                            }
                            if("1".equals(itemMap.get("tstatus").toString())&&"6".equals(itemMap.get("type").toString())){// 答题任务
                                Intent intent = new Intent(TaskListActivity.this,AnswerActivity.class);
                                // AnswerActivity gets the task id as the "id" extra; when it
                                // closes, onResume reloads the list.
                                intent.putExtra("id",itemMap.get("id").toString());
                                startActivity(intent);
                            }

                            if("2".equals(itemMap.get("tstatus").toString())){
                                // Status "2" asks the server to pay out a finished task's reward.
                                getTask("2",itemMap.get("id").toString());
                            }
                        }
                    });
                }
            }
			@Override
			public void onFailed(Throwable e) {
				ToastUtils.showShort("网络异常，请稍后重试");
			}
		});
	}

	/**
	 * 领取任务或奖励
	 */
	public void getTask(String status,String task_id) {
		// Posts the requested status change for one task; status is "1" to claim a task and "2" to
		// claim its reward, as passed from onChildClick.
		final String uid = (String) BaseApp.getUsermap().get("v_uid");
		Map<String, String> dataMap = new TreeMap<>();
		dataMap.put("v_act", "/user/mytask");
		dataMap.put("id", uid);
		dataMap.put("task_id", task_id);
		dataMap.put("status", status);
		String url = CommonUtil.controlUrl(dataMap);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				TypeReference<Map<String, Object>> type = new TypeReference<Map<String, Object>>(){};
				Map<String, Object> jsonData = JSON.parseObject(result,type);
				if("1".equals(jsonData.get("code").toString())){
					// Reloading rebuilds the adapter, so the button changes, for example from
					// "领取任务" to "进行中" after a claim.
					showMyTask();
				}else {
					// A rejected change leaves the list as it is and shows the server's "msg".
					ToastUtils.showShort(jsonData.get("msg").toString());
				}
			}

			@Override
			public void onFailed(Throwable e) {
				ToastUtils.showShort("网络异常，请稍后重试");
			}
		});
	}


	/**
	 * Binds one task row: its name, its gold reward and a status button whose text and background
	 * follow tstatus.
	 */
	class GroupItemViewHolder extends RecyclerView.ViewHolder {
		private final TextView TitleView;
		private final TextView MoneyView;
		private final TextView TipsView;
		GroupItemViewHolder(View itemView) {
			super(itemView);
			TitleView = (TextView) itemView.findViewById(R.id.tv_title);
			MoneyView = (TextView) itemView.findViewById(R.id.tv_money);
			TipsView = (TextView) itemView.findViewById(R.id.tv_tips);
		}

		/**
		 * The labels match the branches in onChildClick, so the button text tells the user what a
		 * tap will do.
		 */
		void update(Map<String, Object> item) {
			TitleView.setText(item.get("name").toString());
			// The reward is prefixed with a plus sign, so a gold value of 10 shows as "+10".
			MoneyView.setText("+"+item.get("gold").toString());
			if("0".equals(item.get("tstatus").toString())){
				TipsView.setText("领取任务");
				TipsView.setBackgroundResource(R.drawable.shape_green_radius);
			}else if("1".equals(item.get("tstatus").toString())) {
				// Type "6" is the quiz task, the only in-progress type that a tap opens, so it
				// alone gets the "去答题" label.
				if("6".equals(item.get("type").toString())){
					TipsView.setText("去答题");
				}else{
					TipsView.setText("进行中");
				}
				TipsView.setBackgroundResource(R.drawable.shape_red_radius);
			}else if("2".equals(item.get("tstatus").toString())){
				TipsView.setText("领取奖励");
				TipsView.setBackgroundResource(R.drawable.shape_orange_radius);
			}else if("3".equals(item.get("tstatus").toString())){
				TipsView.setText("已完成");
				TipsView.setBackgroundResource(R.drawable.shape_gray_radius);
			}
		}
	}

	/**
	 * Binds a group header row, showing only the group's "name".
	 */
	class TeamViewHolder extends RecyclerView.ViewHolder {
		private final TextView mTitleView;
		TeamViewHolder(View itemView) {
			super(itemView);
			mTitleView = (TextView) itemView.findViewById(R.id.title);
		}

		void update(Map<String, Object> group) {
			// The group map must hold "name"; without it, toString would throw a
			// NullPointerException during binding.
			mTitleView.setText(group.get("name").toString());
		}
	}

}
