/*
 * Lets the user choose which channels appear as news tabs. It loads the saved 'myChannel' list and
 * builds the other grid by filtering 'moreChannel' against the ids in it. Each tap moves one map
 * between the two lists, then channelChanged saves the mine list and bind rebuilds both grids.
 * Only myChannel is saved; the other list is rebuilt from moreChannel each time the screen opens.
 */
package cn.prilafen.news.wangfei.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.utils.ListDataSave;
import cn.prilafen.news.wangfei.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The news tab's channels: "my channels" (shown as tabs, saved as "myChannel") and the other channels of
 * "moreChannel" (every channel the server offers). A tap moves a channel between the two grids; the news
 * tab reloads its tabs when this screen returns (request 999) with the tab position it was given.
 */
public class ChannelManagerActivity extends BaseActivity {
    private ListDataSave listDataSave;
    private List<Map<String, String>> myChannel;
    private final List<Map<String, String>> otherChannel = new ArrayList<>();
    private NoScrollGridView myGrid;
    private NoScrollGridView otherGrid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        ((TextView) findViewById(R.id.tv_title)).setText("频道管理");
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listDataSave = new ListDataSave(this, "channel");
        myChannel = listDataSave.getDataList("myChannel");
        // Matching is by channel_id rather than by map identity, so a saved copy of a channel
        // still hides the copy in moreChannel.
        List<String> mine = new ArrayList<>();
        for (Map<String, String> channel : myChannel) {
            mine.add(channel.get("channel_id"));
        }
        for (Map<String, String> channel : listDataSave.getDataList("moreChannel")) {
            if (!mine.contains(channel.get("channel_id"))) {
                otherChannel.add(channel);
            }
        }
        myGrid = (NoScrollGridView) findViewById(R.id.grid_my_channel);
        otherGrid = (NoScrollGridView) findViewById(R.id.grid_more_channel);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list index equals the grid position because bind builds each adapter from
                // its list in order. The moved channel is appended, e.g. tapping the 2nd of mine
                // [A,B,C] leaves [A,C] and puts B at the end of the others.
                otherChannel.add(myChannel.remove(position));
                channelChanged();
            }
        });
        otherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myChannel.add(otherChannel.remove(position));
                channelChanged();
            }
        });
        bind();
        // The result is set up front with the incoming intent, so the caller gets RESULT_OK and
        // the extras it sent, such as the tab position, even when nothing changed.
        setResult(RESULT_OK, getIntent());
    }

    /**
     * Saves before redrawing, so screens that read 'myChannel' (the news tab, TwentyFourActivity)
     * see the new order.
     */
    private void channelChanged() {
        listDataSave.setDataList("myChannel", myChannel);
        bind();
    }

    private void bind() {
        // Both grids get new adapters on each change, because names() builds new string lists from
        // the changed channel lists.
        myGrid.setAdapter(new ArrayAdapter<>(this, R.layout.channel_manager_item, names(myChannel)));
        otherGrid.setAdapter(new ArrayAdapter<>(this, R.layout.channel_manager_item, names(otherChannel)));
    }

    /**
     * Maps each channel to its channel_name for display. A channel without a name gives a null
     * entry.
     */
    private static List<String> names(List<Map<String, String>> channels) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> channel : channels) {
            names.add(channel.get("channel_name"));
        }
        return names;
    }
}
