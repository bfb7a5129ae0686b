package cn.prilafen.news.wangfei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stands in front of a list while it loads, is empty or failed; gone once the list shows.
 * In the error state a click calls the LoadingClickListener (retry).
 */
public class LoadingPage extends TextView {
    private LoadingClickListener mListener;
    private boolean mError;

    public interface LoadingClickListener {
        void clickListener();
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mError && mListener != null) {
                    mListener.clickListener();
                }
            }
        });
    }

    public void setLoadingClickListener(LoadingClickListener listener) {
        mListener = listener;
    }

    public void setSuccessView() {
        mError = false;
        setVisibility(GONE);
    }

    public void setLoadingView() {
        show("加载中…", false);
    }

    public void setEmptyView() {
        show("暂无数据", false);
    }

    public void setErrorView() {
        show("加载失败，点击重试", true);
    }

    private void show(String text, boolean error) {
        mError = error;
        setText(text);
        setVisibility(VISIBLE);
    }
}
