/*
 * Shows a non-negative count in a text view looked up after inflation; increment, decrement and
 * setNum adjust the count and updateCount redraws the text. Subclasses override initViews and
 * updateCount to change where and how it is shown.
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.video.R;

public class ObserveNumView extends RelativeLayout {

    private static final String TAG = "ObserveNumView";

    protected TextView countView;

    protected TextView labelView;

    protected int count;

    public ObserveNumView(Context context) {
        super(context);
    }

    public ObserveNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews looks the text views up here, so setNum, increment and decrement must not run
        // before inflation finishes.
        initViews();
    }

    /**
     * Sets the absolute value, then updateCount(0) redraws without changing it; setNum(-3), for
     * instance, stores 0 and shows a blank.
     */
    public void setNum(int num) {
        count = num;
        updateCount(0);
    }

    protected void initViews() {
        countView = (TextView) findViewById(R.id.ic_num);
        labelView = (TextView) findViewById(R.id.ic_text);
    }

    public void increment() {
        updateCount(1);
    }

    public void decrement() {updateCount(-1);}

    protected void updateCount(int num) {
        count += num;
        if (count <= 0) {
            count = 0;
            countView.setText(" ");
        } else {
            String showCount = NumberFormatUtils.formatCount(count, "%1$d万", "%1$s亿");
            countView.setText(showCount);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch, so child views never receive touch events and this view's own
        // onTouchEvent handles them.
        return true;
    }

}
