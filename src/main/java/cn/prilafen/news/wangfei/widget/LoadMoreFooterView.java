package cn.prilafen.news.wangfei.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The last row of an IRecyclerView: hidden, "loading" while the next page loads, or the failure.
 */
public class LoadMoreFooterView extends TextView {

    public enum Status {
        GONE, LOADING, ERROR
    }

    private Status mStatus;

    public LoadMoreFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        mStatus = status;
        setVisibility(status == Status.GONE ? View.GONE : View.VISIBLE);
        setText(status == Status.LOADING ? "正在加载…" : "加载失败");
    }

    /** A next page may be asked for unless one is loading. */
    public boolean canLoadMore() {
        return mStatus == Status.GONE || mStatus == Status.ERROR;
    }
}
