/*
 * Draws up to five text rows from a WheelViewAdapter: currentItem in the middle row in black, its
 * neighbours in grey. Dragging moves currentItem. setCurrentItem clamps the index to the adapter's
 * range and tells each registered listener only when the value actually changes.
 */
package cn.prilafen.news.wangfei.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.prilafen.news.wangfei.view.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item in the middle, two neighbours above and below; dragging by
 * one row height moves the current item by one.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Rows are 40 dp tall and text is 16 dp, converted to pixels with the screen density; at
        // density 2 a row is 80 px.
        itemHeight = (int) (40 * density);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Clamps to 0..count-1: with 10 items, 12 becomes 9 and -3 becomes 0. With no adapter or
        // no items, count-1 is -1 and the max turns it into 0.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly five rows; only the width follows the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null) {
            return;
        }
        float x = getWidth() / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            // Indexes can run past either end of the adapter; rows whose text is null are left
            // blank.
            CharSequence text = viewAdapter.getItemText(currentItem + i);
            if (text != null) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                // Row k = i + 2 spans k*itemHeight to (k+1)*itemHeight. Subtracting half of
                // descent+ascent moves the baseline so the text is centred on the row's middle.
                float y = (VISIBLE_ITEMS / 2 + i) * itemHeight + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(text.toString(), x, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Counts whole rows only, truncated toward zero; dragging down gives positive steps
            // and an earlier item. With 80 px rows, a 170 px drag down gives 2 steps and the item
            // drops by 2. lastY then moves 160 px, so the 10 px left over counts toward the next
            // step.
            int steps = (int) ((event.getY() - lastY) / itemHeight);
            if (steps != 0) {
                setCurrentItem(currentItem - steps);
                lastY += steps * itemHeight;
            }
        }
        // Always true, so the view keeps receiving the move events of the gesture.
        return true;
    }
}
