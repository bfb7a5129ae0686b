/*
 * Holds one list row and finds its child views by id, caching each one in a SparseArray so
 * repeated binds skip findViewById. Each setter fetches a child through that cache, changes it and
 * returns the holder, so calls can be chained inside bindItem. A click on the row root is passed
 * on to the ItemClickListener, if one is set.
 */
package com.dalvavex.video.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.image.ImageLoader;

public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final View rootView;
    private final SparseArray<View> views;

    private ItemClickListener clickListener;

    /**
     * 最简单的构造，从view来构建
     */
    public ListViewHolder(Context context, View root) {
        super(root);

        this.rootView = root;
        // The root is wired to this holder once, so a listener set later through
        // setOnItemClickListener takes effect without registering again.
        this.rootView.setOnClickListener(this);
        this.views = new SparseArray<>();
    }

    /**
     * 直接从view构造，而非从layout
     */
    public static ListViewHolder fromView(Context context, View itemView) {
        return new ListViewHolder(context, itemView);
    }

    /**
     * 从layout构造
     */
    public static ListViewHolder fromLayout(Context context, ViewGroup parent, int layoutId) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params but leaves attaching it to RecyclerView.
        final View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ListViewHolder(context, view);
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * 找到subview
     */
    public View findView(int layoutId) {
        return getCachedView(layoutId);
    }

    /**
     * 通过id从resource查找view，查找过会缓存以免多次过于无用寻索
     */
    private View getCachedView(int layoutId) {
        View child = views.get(layoutId);
        // A null result from findViewById is stored too, but it reads back as null, so a missing
        // id is searched for again on every call.
        if (child == null) {
            child = rootView.findViewById(layoutId);
            views.put(layoutId, child);
        }
        return child;
    }

    /**
     * The view with this id must be a TextView. A missing id throws NullPointerException and any
     * other view type throws ClassCastException. The image setters below need a SimpleDraweeView
     * in the same way.
     */
    public ListViewHolder setText(int rid, CharSequence text) {
        TextView tv = (TextView)getCachedView(rid);
        tv.setText(text);
        return this;
    }

    public ListViewHolder setImageUrl(int rid, String url) {
        final SimpleDraweeView image = (SimpleDraweeView)getCachedView(rid);
        ImageLoader.setImageUrl(image, url);
        return this;
    }

    public ListViewHolder setImageUrlAlt(int rid, String url) {
        final SimpleDraweeView image = (SimpleDraweeView)getCachedView(rid);
        ImageLoader.setImageUrlDefault(image, url);
        return this;
    }

    /**
     * Hidden views use GONE, so they also give up their layout space.
     */
    public ListViewHolder setVisible(int rid, boolean visible) {
        View view = getCachedView(rid);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ListViewHolder setOnClickListener(int rid, View.OnClickListener listener) {
        View v = getCachedView(rid);
        v.setOnClickListener(listener);
        return this;
    }

    public ListViewHolder setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick();
        }
    }

    public interface ItemClickListener {
        void onItemClick();
    }

}
