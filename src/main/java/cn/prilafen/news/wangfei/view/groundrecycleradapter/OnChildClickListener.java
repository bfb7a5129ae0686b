package cn.prilafen.news.wangfei.view.groundrecycleradapter;

import android.view.View;

/**
 * A tap on a child row of a group.
 */
public interface OnChildClickListener {
    void onChildClick(View childView, int groupPosition, int childPosition);
}
