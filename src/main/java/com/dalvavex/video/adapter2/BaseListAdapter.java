/*
 * Wraps a RecyclerView adapter so that subclasses only bind data. Every row holder is a
 * ListViewHolder inflated here, either from one fixed layout id or from a layout that an
 * ItemTypeProvider picks for each view type. The adapter keeps a reference to the caller's list
 * rather than a copy. Each mutator calls beforeDataChange, then swaps or clears the list, then
 * notifies RecyclerView.
 */
package com.dalvavex.video.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 对于RecyclerView的adapter的封装
 */

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    private final int layoutId;
    protected final Context context;
    protected List<T> items;
    /**
     * When this is set it decides both the view type of each position and the layout inflated for
     * that type, and layoutId stays at -1.
     */
    private ItemTypeProvider typeProvider;

    /**
     * 直接本身实现onBindViewHolder，在create 返回自定义holder
     */
    protected BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * 统一的holder的create bind实现
     */
    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * 根据 item type判断布局 复杂情况
     */
    protected BaseListAdapter(Context context, ItemTypeProvider typeProvider) {
        this.context = context;
        this.layoutId = -1;
        this.typeProvider = typeProvider;
    }

    /**
     * 根据 item creater 判断布局 复杂情况
     */
    public BaseListAdapter(Context context, List<T> items, ItemTypeProvider typeProvider) {
        this.context = context;
        this.items = items;
        this.layoutId = -1;
        this.typeProvider = typeProvider;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (typeProvider != null) {
            return ListViewHolder.fromLayout(context, parent, typeProvider.getItemLayoutRes(viewType));
        }
        return ListViewHolder.fromLayout(context, parent, layoutId);
    }
    
    /**
     * Hook that runs before every change made through setItems, clearItems and updateItems, even
     * when clearItems finds no list.
     */
    protected void beforeDataChange() {
        
    }

    public void setItems(List<T> items) {
        beforeDataChange();
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties the list object itself, so the list passed to setItems or a constructor is emptied
     * for its owner too; with a null list nothing is notified.
     */
    public void clearItems() {
        beforeDataChange();
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public void updateItems(List<T> newItems, int positionStart, int itemCount) {
        beforeDataChange();
        // Only a same-size replacement with fewer changed rows than the list size gets a ranged
        // notify. For example, 10 old and 10 new items with itemCount 3 notify rows positionStart
        // to positionStart+2, while 12 new items, or itemCount 10, fall back to a full refresh.
        if (newItems != null && this.items != null && newItems.size() == this.items.size()
                && itemCount < newItems.size()) {
            this.items = newItems;
            notifyItemRangeChanged(positionStart, itemCount);
        } else {
            this.items = newItems;
            notifyDataSetChanged();
        }
    }

    /**
     * The cast holds because onCreateViewHolder always returns the ListViewHolder built by
     * createItemHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ListViewHolder) holder, position);
    }
    
    /**
     * 如果当前data类型与布局有固定关系则不需要override这个
     * override后并不执行bindItem方法，由子类自行override
     */
    public void bindViewHolder(ListViewHolder holder, int position) {
        // items is non-null here: with a null list getItemCount returns 0, so no position is ever
        // bound.
        bindItem(holder, items.get(position), position);
    }

    /**
     * List的子类不需要各自实现holder的onCreate<br>
     * 通过传入一个布局id直接实现item bind<br>
     * 从而使得holder的create在本基类中通用 <br>
     * 通过bindItem传入item data
     */
    public abstract void bindItem(ListViewHolder viewHolder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        // Without a provider every row reports the base adapter's default type, so one layout
        // serves all rows.
        if (typeProvider != null) {
            return typeProvider.getItemType(position, items.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface ItemTypeProvider<T> {
        int getItemLayoutRes(int viewType);
        int getItemType(int position, T item);
    }
}
