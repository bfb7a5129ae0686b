package cn.prilafen.news.wangfei.view.groundrecycleradapter;

import android.view.View;

/**
 * A tap on a group header row.
 */
public interface OnGroupClickListener {
    void onGroupItemClick(View itemView, int groupPosition);
}
