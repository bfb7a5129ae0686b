/*
 * Fetches up to 30 of the latest articles for one channel and shows them as a timeline grouped by
 * day. The channel comes from indexing the saved 'myChannel' list with the TABPOSITION extra.
 * showNews flattens the response's data list into rows: a map with the key 'team' is a day
 * heading, and any other map is one article. A new heading starts whenever the day changes from
 * the previous article, so the grouping follows the order the server returns.
 */
package cn.prilafen.news.wangfei.activity.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ListDataSave;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * "24 hours": the latest news of the channel at the news tab's position (TABPOSITION) as a timeline,
 * one heading per day (TeamViewHolder) and a time and title per article (MemberViewHolder).
 */
public class TwentyFourActivity extends BaseActivity {
    /**
     * View types for the adapter: day headings and article rows.
     */
    private static final int TYPE_TEAM = 0;
    private static final int TYPE_MEMBER = 1;
    /**
     * Mixed rows in display order. The keys of each map, not its declared type, mark it as a
     * heading or an article.
     */
    private final List<HashMap<String, ?>> rows = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twenty_four);
        ((TextView) findViewById(R.id.tv_title)).setText("24小时");
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Map<String, String>> channels = new ListDataSave(this, "channel").getDataList("myChannel");
        int position = getIntent().getIntExtra("TABPOSITION", 0);
        // Parameters go into a TreeMap, as in the other requests built for CommonUtil.controlUrl,
        // so they are kept in key order.
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/news/index");
        // A position beyond the saved channels sends an empty type instead of failing, e.g.
        // position 5 with 3 saved channels sends type=''.
        params.put("type", position < channels.size() ? channels.get(position).get("channel_id") : "");
        // Only this one request is made; no later page is fetched with another startkey.
        params.put("startkey", "");
        params.put("num", "30");
        HttpUtils.getClient().url(CommonUtil.controlUrl(params)).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                // Only code '1' fills the list. Any other code leaves it empty and shows no
                // message.
                if ("1".equals(map.get("code").toString())) {
                    showNews((List<Map<String, Object>>) map.get("data"));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                HttpUtils.showToast(context, HttpUtils.getErrMsgStr(throwable.getMessage()));
            }
        });
    }

    private void showNews(List<Map<String, Object>> news) {
        String day = null;
        for (Map<String, Object> item : news) {
            // Splits the date at the first space into day and time, e.g. 'D T' gives day 'D' and
            // time 'T'. A value with no space gives only the day, and that article's time becomes
            // ''.
            String[] date = item.get("date").toString().split(" ", 2);
            // Compares with the previous article only, so days in the order [d1,d1,d2,d1] produce
            // the headings d1, d2 and then d1 again.
            if (!date[0].equals(day)) {
                day = date[0];
                HashMap<String, Object> team = new HashMap<>();
                team.put("team", day);
                rows.add(team);
            }
            HashMap<String, String> member = new HashMap<>();
            member.put("new_time", date.length > 1 ? date[1] : "");
            member.put("new_title", item.get("topic").toString());
            rows.add(member);
        }
        // The adapter is created after rows is filled, so no change notification is needed.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Only heading maps contain 'team', so this key alone decides the view type.
                return rows.get(position).containsKey("team") ? TYPE_TEAM : TYPE_MEMBER;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType == TYPE_TEAM) {
                    return new TeamViewHolder(inflater.inflate(R.layout.twenty_four_team, parent, false));
                }
                return new MemberViewHolder(inflater.inflate(R.layout.twenty_four_member, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The holder class follows the view type from getItemViewType, so each cast below
                // matches the kind of map at that position.
                if (holder instanceof TeamViewHolder) {
                    ((TeamViewHolder) holder).update((HashMap<String, Object>) rows.get(position));
                } else {
                    ((MemberViewHolder) holder).update((HashMap<String, String>) rows.get(position));
                }
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }
}
