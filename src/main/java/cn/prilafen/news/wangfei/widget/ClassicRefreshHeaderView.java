package cn.prilafen.news.wangfei.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The refresh header an IRecyclerView reveals as the list is pulled down.
 */
public class ClassicRefreshHeaderView extends TextView {
    public ClassicRefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }
}
