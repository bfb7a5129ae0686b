package cn.prilafen.news.wangfei.view.irecyclerview;

/**
 * Called when the list is scrolled to its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
