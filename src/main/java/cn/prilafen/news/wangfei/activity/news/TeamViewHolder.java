/*
 * Binds one RecyclerView row: the constructor finds the R.id.title text view once, and update
 * writes the row map's "team" value into it as text.
 */
package cn.prilafen.news.wangfei.activity.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.prilafen.news.R;

import java.util.HashMap;

class TeamViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleView;

    TeamViewHolder(View itemView) {
        super(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title);
    }

    void update(HashMap<String, Object> item) {
        mTitleView.setText(item.get("team").toString());
    }
}
