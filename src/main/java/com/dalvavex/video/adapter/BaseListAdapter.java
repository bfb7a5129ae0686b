/*
 * Generic ListView adapter that leaves only bindHolder to subclasses. Each row is rendered through
 * a ViewHolder that is recycled from convertView when possible. The layout is either the fixed
 * layoutId given at construction or, when a ViewTypeSelector is given, chosen by the selector for
 * each position. The selector also supplies the view-type ids and count, so ListView recycles rows
 * per type. setItems and clear call the onBeforeChange hook before changing data and then notify
 * the list.
 */
package com.dalvavex.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final int layoutId;
    protected final Context context;
    protected List<T> items;

    private ViewTypeSelector<T> selector;

    public BaseListAdapter( Context context,  int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public BaseListAdapter(Context context, List<T> items,  int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    protected BaseListAdapter(Context context,  ViewTypeSelector<T> selector) {
        this.context = context;
        // -1 marks selector mode; the field is then unused because createHolder asks the selector
        // for the layout.
        this.layoutId = -1;
        this.selector = selector;
    }

    public BaseListAdapter(Context context, List<T> items,  ViewTypeSelector<T> selector) {
        this.context = context;
        this.items = items;
        this.layoutId = -1;
        this.selector = selector;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     *
     * set Items
     *
     */
    public void setItems( List<T> items) {
        onBeforeChange();
        // The list is kept by reference, not copied, so clear() later empties the caller's own
        // list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void clear() {
        onBeforeChange();
        // With no list there is nothing to clear or notify, although onBeforeChange has already
        // run.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(null != selector){
            // ListView requires the returned type to lie between 0 and getViewTypeCount() - 1.
            return selector.getItemType(position, getItem(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        if(null != selector){
            return selector.getTypeCount();
        }
        return super.getViewTypeCount();
    }



    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        // createHolder reuses or inflates the row, then bindHolder fills it with this position's
        // item.
        ViewHolder holder = createHolder(position, convertView, parent);
        bindHolder(holder, getItem(position));
        return holder.getRootView();
    }

    protected ViewHolder createHolder(int position, View convertView, ViewGroup parent){
        if(null != selector){
            return ViewHolder.get(context, convertView, parent, selector.getLayoutId(position, getItem(position)), position);
        }else {
            return ViewHolder.get(context, convertView, parent, layoutId, position);
        }

    }

    protected void onBeforeChange() {}

    public abstract void bindHolder( ViewHolder holder, T item);
}
