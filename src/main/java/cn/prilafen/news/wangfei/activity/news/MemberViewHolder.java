/*
 * RecyclerView row holder that caches two TextViews from the item layout and fills them from a
 * string map in update.
 */
package cn.prilafen.news.wangfei.activity.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.prilafen.news.R;

import java.util.HashMap;

class MemberViewHolder extends RecyclerView.ViewHolder {

    private final TextView mNameView;
    private final TextView mMemoView;


    MemberViewHolder(View itemView) {
        super(itemView);
        mNameView = (TextView) itemView.findViewById(R.id.new_time);
        mMemoView = (TextView) itemView.findViewById(R.id.new_title);
    }

    /**
     * mNameView gets the "new_time" entry and mMemoView the "new_title" entry, matching the view
     * ids they were found by.
     */
    void update(HashMap<String,String> contact) {
        mNameView.setText(contact.get("new_time"));
        mMemoView.setText(contact.get("new_title"));
    }
}
