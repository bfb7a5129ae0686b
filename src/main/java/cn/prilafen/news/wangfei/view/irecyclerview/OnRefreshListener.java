package cn.prilafen.news.wangfei.view.irecyclerview;

/**
 * Called when the list is pulled down past its refresh header and released.
 */
public interface OnRefreshListener {
    void onRefresh();
}
