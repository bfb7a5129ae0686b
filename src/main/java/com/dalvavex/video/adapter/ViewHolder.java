/*
 * Wraps one inflated list row and caches its child views by id. The static get reuses the holder
 * stored in a convertView's tag when its layout id matches; otherwise it inflates a fresh row, and
 * in both cases it records the current position. The setters look children up through a
 * SparseArray cache, so each id found costs one findViewById per holder. Each setter returns this,
 * so calls can be chained inside bindHolder.
 */
package com.dalvavex.video.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.image.ImageLoader;

public class ViewHolder {
    private final int layoutId;
    private final SparseArray<View> views;
    private final View rootView;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.layoutId = layoutId;
        views = new SparseArray();
        // Inflate against the parent without attaching
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Tagging the root with its holder is what lets get() recover the holder from a recycled
        // convertView.
        rootView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        // A view without a tag was not built here, so a new row is inflated instead of casting the
        // tag.
        if (convertView == null || convertView.getTag() == null) {
            try {
                holder = new ViewHolder(context, parent, layoutId, position);
            } catch (RuntimeException e) {
                // Keeps the original exception as the cause and adds the context and layout id to
                // the message.
                throw new RuntimeException("Inflater errors,context" + context + ";layoutId:" + layoutId, e);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row built from another layout would lack the expected children, so that
            // convertView is dropped and a new row is inflated.
            if (holder.layoutId != layoutId) {
                // different layout name, recreate
                holder = new ViewHolder(context, parent, layoutId, position);
            } else {
                // A reused holder needs only its position refreshed; its cached children stay
                // valid because the root view is the same.
                holder.position = position;
            }
        }
        return holder;
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int id) {
        return findViewCached(id);
    }

    private View findViewCached( int viewId) {
        View view = views.get(viewId);
        // A missing id is stored as null, so each later call looks it up again.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public int getPosition() {
        return this.position;
    }

    public ViewHolder setOnClickListener(View.OnClickListener listener) {
        getRootView().setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnClickListenerById(int viewId, View.OnClickListener listener) {
        View view = findViewCached(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findViewCached(viewId);
        // false maps to GONE, which also frees the view's space; setVisibility accepts INVISIBLE
        // instead.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visible)
    {
        View view = findViewCached(viewId);
        view.setVisibility(visible);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes)
    {
        View view = findViewCached(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setText(int viewId, CharSequence text)
    {
        // The cast expects the id to name a TextView; any other view type throws
        // ClassCastException.
        TextView view = (TextView)findViewCached(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor)
    {
        TextView view = (TextView)findViewCached(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public ViewHolder setImageRes(int viewId, int imageResId)
    {
        ImageView imageView = (ImageView)findViewCached(viewId);
        imageView.setImageResource(imageResId);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url)
    {
        View view = findViewCached(viewId);
        // Asserts the id names a SimpleDraweeView before ImageLoader loads the URL into it.
        Logger2.assertTrue(view instanceof SimpleDraweeView);
        ImageLoader.setImageUrl((SimpleDraweeView) view, url);
        return this;
    }


}
