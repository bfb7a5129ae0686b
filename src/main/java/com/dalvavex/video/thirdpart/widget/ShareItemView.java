/*
 * Turns one ShareItemInfo into an inflated icon-and-label view that forwards clicks to the stored
 * listener.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.video.R;

public class ShareItemView implements ViewProvider {
    private ShareItemInfo data;
    private Context context;

    public ShareItemView(Context context, ShareItemInfo data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public View getView() {
        // A new view is inflated on every call; the layout must contain share_icon and share_name
        // or the lookups below return null.
        View view = LayoutInflater.from(context).inflate(R.layout.share_item_layout, null);
        ImageView icon = (ImageView) view.findViewById(R.id.share_icon);
        TextView descript = (TextView) view.findViewById(R.id.share_name);
        icon.setImageResource(data.iconRes);
        descript.setText(data.label);
        view.setOnClickListener(data.clickListener);
        return view;
    }
}
