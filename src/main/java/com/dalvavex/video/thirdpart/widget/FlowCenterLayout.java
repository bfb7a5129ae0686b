/*
 * A horizontal LinearLayout that wraps its children into rows, with itemGap between items in a row
 * and between rows, and centers each row horizontally. onMeasure walks the children to find the
 * widest row and the sum of the row heights. onLayout repeats the same wrapping within its bounds
 * and hands each finished row to layoutLine. setDataList adds one selectable TextView per dislike
 * reason, tagged with that reason. A tap toggles that view's selected state and tells the
 * SelectionListener whether any reason is still selected; getSelectedChoices collects the tags of
 * the selected views.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.utils.DensityUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.DislikeReasonArray;

import java.util.ArrayList;
import java.util.List;

public class FlowCenterLayout extends LinearLayout {

    /**
     * Inner padding of each reason view, computed once when the class loads.
     */
    private static final int HORIZONTAL_PADDING = (int)DensityUtils.dip2px(29);
    private static final int VERTICAL_PADDING = (int)DensityUtils.dip2px(10);

    /**
     * Space in pixels between items in a row and between rows, read from the itemgap attribute. It
     * is 0 when the attribute is absent or the view is created without attributes.
     */
    private int itemGap;
    /**
     * Set to true here and never changed in this class, so onLayout always centers rows.
     */
    private boolean centered = true;
    /**
     * Built lazily and shared by every reason view.
     */
    private ColorStateList textColors;
    private SelectionListener selectionListener;

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the tapped item, then reports true when at least one item is selected; a
            // null or empty list reports false.
            if (v != null) {
                v.setSelected(!v.isSelected());
            }
            if (selectionListener != null) {

                List<DislikeReasonArray.DislikeReason> selectedList = getSelectedChoices();
                final boolean hideActionButton = selectedList == null || selectedList.size() <= 0;

                selectionListener.onSelectionChanged(!hideActionButton);
            }
        }
    };

    public FlowCenterLayout(Context context) {
        this(context, null);
    }

    public FlowCenterLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setFlowLayoutSelected(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public FlowCenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initOrientation();
        readAttributes(attrs);
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // The finally block recycles the TypedArray even if reading the attribute throws.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlowCenterLayout);
        try {
            itemGap = typedArray.getDimensionPixelSize(R.styleable.FlowCenterLayout_itemgap, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public void setDataList(DislikeReasonArray reasons) {
        // Null or empty input adds nothing and leaves existing children in place.
        if (reasons == null || reasons.size() == 0) {
            return;
        }

        TextView child = null;
        int count = reasons.size();
        for (int i = 0; i < count; i++) {
            final DislikeReasonArray.DislikeReason reason = reasons.getReason(i);
            // Null reasons are skipped, so ids follow the array index and may have gaps. The tag
            // holds the reason that getSelectedChoices returns.
            if (reason != null) {
                child = createReasonView(reason.caption);
                child.setId(i);
                child.setTag(reason);
                addView(child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The LinearLayout pass runs first; its result is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        // With no children the view takes no space.
        if (count == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int specW = MeasureSpec.getSize(widthMeasureSpec);
        int specH = MeasureSpec.getSize(heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);

        int paddingL = getPaddingLeft();
        int paddingR = getPaddingRight();
        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();

        // Width available for one row inside the padding.
        int maxW = specW - paddingL - paddingR;
        int curW = 0;
        int curH = 0;
        int w = 0;
        int h = 0;
        int maxLineWidth = 0;
        int totalHeight = 0;
        int lineNum = 0;

        // Every child is measured against the full spec before rows are computed.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // This cast is valid because the generateLayoutParams overrides give children
            // LinearLayout params, which carry margins.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Wraps when adding the item would pass maxW; the gap counts for every child except
            // the very first. Example with maxW 300, gap 10, widths 100, 120 and 90, each 40 high:
            // 100 fits, 100+10+120=230 fits, and 230+10+90=330 wraps. The widest row is 230 and
            // the total height is 40+10+40=90.
            if (curW + w + (i == 0 ? 0 : itemGap) > maxW) {
                if (maxLineWidth < curW) {
                    maxLineWidth = curW;
                }
                // Closes the current row; the gap above a row is added for every row but the
                // first.
                totalHeight += curH + (lineNum == 0 ? 0 : itemGap);
                lineNum++;

                // The wrapping item opens the new row with no leading gap.
                curH = h;
                curW = w;

            } else {
                curW += w + (i == 0 ? 0 : itemGap);
                curH = Math.max(curH, h);
            }

            // The last child closes whatever row is still open, since no later wrap will.
            if (i == count - 1) {
                if (maxLineWidth < curW) {
                    maxLineWidth = curW;
                }
                totalHeight += curH + (lineNum == 0 ? 0 : itemGap);
                lineNum++;

                curH = 0;
                curW = 0;
            }
        }

        int selfW = specW;
        int selfH = specH;
        // Only an EXACTLY spec keeps the given size; any other mode uses the content size plus
        // padding.
        if (modeW != MeasureSpec.EXACTLY) {
            selfW = maxLineWidth + paddingL + paddingR;
        }

        if (modeH != MeasureSpec.EXACTLY) {
            selfH = totalHeight + paddingB + paddingT;
        }

        setMeasuredDimension(selfW, selfH);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();

        // Running totals for the row being built: height of finished rows, width used, tallest
        // item, and index of the row's first child.
        int totalHeight = 0;

        int usedWidth = 0;

        int lineH = 0;

        boolean firstLine = true;

        int start = 0;
        int lineNum = 0;

        int gapLeft = 0;

        final int childCount = getChildCount();
        for (int i = start; i < childCount; ++i) {
            final View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
            final int itemWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // firstLine turns false after the first child, so every later child adds itemGap,
            // matching the wrap test in onMeasure.
            final int childWidth = itemWidth + (firstLine ? 0 : itemGap);
            final int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int offsetW = 0;

            // Same wrap rule as onMeasure, expressed in parent coordinates: usedWidth plus
            // childWidth compared with the width inside the padding.
            if (left + paddingLeft + usedWidth + childWidth > right - paddingRight) {
                // The row is full: lay it out, horizontally centered if enabled, and start a new one
                if (centered) {
                    // Half of the leftover width inside the padding. For example, width 320 with
                    // padding 10 on each side and a row 230 wide gives (320-230-20)/2=35, so the
                    // row starts at x 45.
                    offsetW = (int)((right - left - usedWidth - paddingLeft - paddingRight) * 1.0 / 2.0);
                }

                // Places children start to i-1 as row lineNum; child i opens the next row.
                layoutLine(paddingTop + totalHeight, paddingLeft + offsetW, start, i, lineNum);

                // The gap added here is the one above the row just placed, and layoutLine adds the
                // gap above the row it places. Together they put each row below all earlier rows
                // and their gaps.
                totalHeight += lineH + (lineNum == 0 ? 0 : itemGap);
                ++lineNum;
                start = i;

                // The new row's width starts without a leading gap, matching layoutLine, which
                // adds no gap before a row's first child.
                usedWidth = itemWidth;
                lineH = childHeight;

            } else {
                usedWidth += childWidth;
                lineH = Math.max(childHeight, lineH);
            }

            // The last child flushes the open row, which also covers a layout with a single child.
            if (i == childCount - 1) {
                gapLeft = usedWidth;
                if (centered) {
                    offsetW = (int)((right - left - gapLeft - paddingLeft - paddingRight) * 1.0 / 2.0);
                }

                layoutLine(paddingTop + totalHeight, paddingLeft + offsetW, start, childCount, lineNum);

                ++lineNum;
            }

            firstLine = false;
        }
    }

    /**
     * Places children from start up to, but not including, end, left to right. Each child starts
     * after the previous child's right margin plus itemGap, and all tops align at top plus the
     * child's top margin. Every row after the first is shifted down by itemGap.
     */
    private void layoutLine(int top, int left, int start, int end, int lineNum) {
        if (lineNum != 0) {
            top += itemGap;
        }

        for (int i = start; i < end; ++i) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();

            int startX = left + lp.leftMargin;
            if (i != start) {
                startX += itemGap;
            }

            int startY = top + lp.topMargin;
            child.layout(startX, startY, startX + child.getMeasuredWidth(),
                    startY + child.getMeasuredHeight());

            left = startX + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    /**
     * These three overrides give children LinearLayout params, which extend MarginLayoutParams, so
     * the casts in measure and layout hold.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }

    /**
     * Each reason becomes a centered, padded TextView whose background and text color follow its
     * selected state; all of them share itemClickListener.
     */
    private TextView createReasonView(String caption) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING);
        textView.setBackgroundResource(R.drawable.dislike_item_bg_selector);
        textView.setTextColor(getColorStateList());
        // The value is in scaled pixels, the unit TextView.setTextSize(float) uses.
        textView.setTextSize(14);
        textView.setText(caption);
        textView.setOnClickListener(itemClickListener);
        return textView;
    }

    private ColorStateList getColorStateList() {
        if (textColors == null) {
            final int[] colors = new int[]{Color.parseColor("#FB3B3B"), Color.parseColor("#333333")};
            // The selected state comes first because a ColorStateList uses the first matching
            // entry, and the empty state set matches every view.
            final int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};

            textColors = new ColorStateList(states, colors);
        }
        return textColors;
    }

    /**
     * Returns null when there are no children; otherwise returns the tags of selected children in
     * child order, which may be an empty list.
     */
    public List<DislikeReasonArray.DislikeReason> getSelectedChoices() {
        final int childCount = getChildCount();
        if (childCount <= 0) {
            return null;
        }

        List<DislikeReasonArray.DislikeReason> reasons = new ArrayList<>();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }

            Object tag = child.getTag();
            // Only views tagged with a reason are counted.
            if (child.isSelected() && tag instanceof DislikeReasonArray.DislikeReason) {
                reasons.add((DislikeReasonArray.DislikeReason) tag);
            }
        }
        return reasons;
    }

    /**
     * listnen for current selection
     */
    public interface SelectionListener {
        /**
         * Receives true when at least one reason is selected after a tap, false otherwise.
         */
        void onSelectionChanged(boolean hasSelection);
    }
}
