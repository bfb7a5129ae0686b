/*
 * Reserves one pixel under every item and paints that pixel in the news_line colour.
 */
package cn.prilafen.news.wangfei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prilafen.news.R;

/**
 * A one-pixel line under every row of a list.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        mDivider = new ColorDrawable(context.getResources().getColor(R.color.news_line));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 1 px at the bottom only; the sides and top get no space.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws only the children currently attached. Each strip spans its child's own width just
        // below the child's bottom edge, inside the space getItemOffsets reserved.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1);
            mDivider.draw(c);
        }
    }
}
