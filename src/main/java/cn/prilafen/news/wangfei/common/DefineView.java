package cn.prilafen.news.wangfei.common;

/**
 * The four steps a page runs when its view is created: find views, load data, set listeners, show data.
 */
public interface DefineView {
    void initView();

    void initValidata();

    void initListener();

    void bindData();
}
