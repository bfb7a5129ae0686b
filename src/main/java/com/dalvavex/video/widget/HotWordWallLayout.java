/*
 * Shows keyword items as coloured text chips that flow left to right and wrap, capped at two rows,
 * and splits a long list into pages that each start after the words earlier pages showed.
 * setHotWords inflates one TextView per item and clears the cached height. onMeasure then sizes
 * the view once, tags each word that fits with the current page number and reports those words as
 * shown. onLayout places the same children with the same wrap rule, and a click marks an item
 * selected, recolours it and notifies the ItemClickListener.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.keyword.KeywordLoader.KeywordItem;

import java.util.List;

public class HotWordWallLayout extends ViewGroup {

    private static final String TAG = "HotWordWallLayout";

    private List<KeywordItem> hotWords;

    private ItemClickListener itemClickListener;

    /**
     * Pixel gaps added after every chip and below every row; measure and layout both count them,
     * so the two passes have to stay in step.
     */
    private int horizontalSpacing = DensityUtils.dip2px(4.0F);
    private int verticalSpacing = DensityUtils.dip2px(4.0F);

    /**
     * Rows past this count add nothing to the height and are not laid out.
     */
    private int maxLines = 2;

    /**
     * Cached view height, where 0 means not yet computed; only then does onMeasure rerun its row
     * pass and its show report.
     */
    private int totalHeight;
    // 当前页面
    private int pageNum = -1;

    public HotWordWallLayout(Context context) {
        super(context);
    }

    public HotWordWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotWordWallLayout(Context context, AttributeSet defStyle, int defStyleAttr) {
        super(context, defStyle, defStyleAttr);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * pageNum picks where the page begins (see getStartIndex), which reads the status values
     * earlier pages wrote into the same item objects, so passing the same list lets a later page
     * continue after an earlier one.
     */
    public void setHotWords(final List<KeywordItem> hotWords, int pageNum) {
        this.totalHeight = 0;
        // On a null or empty list the old children, list and page number stay, but the cleared
        // height makes the next measure recount the old words.
        if (hotWords == null || hotWords.size() == 0) {
            return;
        }

        this.hotWords = hotWords;
        this.pageNum = pageNum;

        removeAllViews();
        for (final KeywordItem keywordItem : hotWords) {
            // Inflating with no parent drops layout params from the item layout's root; chip size
            // comes only from the measure call in onMeasure.
            final TextView textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.video_list_hot_word_show_item, null);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected chip ignores further taps, so the listener and the click report
                    // fire once per item while selected stays true.
                    if (keywordItem.selected) {
                        return;
                    }

                    keywordItem.selected = true;
                    textView.setTextColor(Color.parseColor(keywordItem.borderColor));
                    textView.setBackgroundColor(Color.parseColor(keywordItem.backgroundColor));

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(textView, keywordItem);
                    }
                    StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_interestcard", "click_interestcard", keywordItem.keyword);
                }
            });
            textView.setText(keywordItem.keyword);

            // Selected items use the same colour pair the click handler applies, so a rebuilt chip
            // keeps its chosen look.
            if (keywordItem.selected) {
                textView.setTextColor(Color.parseColor(keywordItem.borderColor));
                textView.setBackgroundColor(Color.parseColor(keywordItem.backgroundColor));
            } else {
                textView.setTextColor(Color.parseColor(keywordItem.textColor));
                textView.setBackgroundColor(Color.parseColor(keywordItem.selectedBackgroundColor));
            }

            addView(textView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Skipping the pass when the height is cached keeps status tagging and the show report
        // from repeating on every measure call.
        if (totalHeight == 0) {
            totalHeight = 0;

            Logger2.debug(TAG, "-->onMeasure, viewWidth:" + viewWidth + ",viewHeight:" + totalHeight);
            TextView textView;
            int textWidth = 0;
            int textHeight = 0;
            int currentWidth = 0;
            int currentHeight;
            int currentStartIndex = getStartIndex();
            // 行数
            int lines = 1;

            StringBuilder sb = new StringBuilder();
            for (int i = currentStartIndex; i < getChildCount(); i++) {
                textView = (TextView) getChildAt(i);

                // A spec of 0 is UNSPECIFIED with size 0, so each chip takes its natural size
                // regardless of this view's width.
                textView.measure(0, 0);
                currentHeight = textView.getMeasuredHeight();

                textHeight = currentHeight;

                currentWidth = textView.getMeasuredWidth();

                // Wrap when the chip plus its trailing gap would pass the view width. With width
                // 300, gap 10 and chips 100, 120, 90, the running widths are 110, then 240, then
                // 340, which is over 300. The third chip therefore starts row 2 and one row height
                // is added.
                if (textWidth + currentWidth + horizontalSpacing > viewWidth) {
                    textWidth = 0;
                    lines++;
                    // The chip that would open a row past maxLines is neither tagged nor reported,
                    // so the next page begins with it.
                    if (lines > maxLines) {
                        break;
                    }
                    totalHeight += textHeight + verticalSpacing;
                }

                textWidth += currentWidth + horizontalSpacing;

                // Child i matches hotWords item i because setHotWords adds one child per item in
                // list order; status records which page showed the word.
                KeywordItem item = hotWords.get(i);
                item.status = pageNum;

                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(item.keyword);
            }

            // Adds the last row, so the example above totals 2 × (chip height + gap); each row
            // counts one chip's height, not the tallest in it.
            totalHeight += textHeight + verticalSpacing;

            Logger2.debug(TAG, "-->onMeasure, real height:" + totalHeight);
            if (sb.length() > 0) {
                Logger2.debug(TAG, "-->onMeasure sb:" + sb.toString());
                // Reports the comma-joined shown words once per computed height, labelled with the
                // page.
                StatHelper.reportOnceFull(AppContextHolder.getContext(),
                        "scream_interestcard",
                        "",
                        "show_interestcard",
                        sb.toString(), "", "pageNum_" + pageNum);
            }
        }

        Logger2.debug(TAG, "onMeasure, viewWidth:" + viewWidth + ",viewHeight:" + totalHeight);
        setMeasuredDimension(viewWidth, totalHeight);
    }

    /**
     * Repeats onMeasure's wrap rule on the measured sizes and places chips from the start index;
     * chips before it or past the last row get no position in this pass.
     */
    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        Logger2.debug(TAG, "onLayout changed:" + arg0 + ",l:" + arg1 + ",t:" + arg2 + ",r:" + arg3 + ",b:" + arg4);

        TextView textView;

        int textWidth = 0;
        int currentViewWidth;
        int currentViewHeight;

        int top = 0;
        int left = 0;

        // 行数
        int lines = 1;

        int viewWidth = arg3 - arg1;
        int currentStartIndex = getStartIndex();

        for (int i = currentStartIndex; i < getChildCount(); i++) {
            textView = (TextView) getChildAt(i);

            currentViewWidth = textView.getMeasuredWidth();
            currentViewHeight = textView.getMeasuredHeight();

            if (textWidth + currentViewWidth + horizontalSpacing > viewWidth) {
                textWidth = 0;
                // The row top advances by the height of the chip that wraps, matching what
                // onMeasure added.
                top += currentViewHeight + verticalSpacing;
                lines++;
                if (lines > maxLines) {
                    return;
                }
            }

            left = textWidth;

            textView.layout(left, top, left + currentViewWidth, top + currentViewHeight);

            textWidth += currentViewWidth + horizontalSpacing;
        }
    }

    public interface ItemClickListener {
        public void onItemClick(TextView textView, KeywordItem item);
    }

    /**
     * Pages 0, 1 and 2 get their own start index; any other value, including the initial -1,
     * starts at 0.
     */
    private int getStartIndex() {
        int currentIndex = 0;
        switch (pageNum) {
            case 0:
                currentIndex = getPageNum1StartIndex();
                break;
            case 1:
                currentIndex = getPageNum2StartIndex();
                break;
            case 2:
                currentIndex = getPageNum3StartIndex();
                break;

            default:
                currentIndex = 0;
        }

        return currentIndex;
    }

    /**
     * Skips items tagged 0 or 1 and returns the first tagged 2 or -1, or 0 if none; for statuses
     * 0,0,1,1,-1 it returns 4.
     */
    private int getPageNum3StartIndex() {
        int index = 0;
        if (hotWords == null || hotWords.size() == 0) {
            return index;
        }

        for (int i = 0; i < hotWords.size(); i++) {
            KeywordItem item = hotWords.get(i);
            if (item.status == 0) {
                continue;
            }
            if (item.status == 1) {
                continue;
            }
            if (item.status == 2 || item.status == -1) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the first item tagged 1 or -1, passing over those tagged 0 or anything else. For
     * statuses 0,0,0,-1 it returns 3, and with no match it returns 0, so the page restarts at the
     * first word.
     */
    private int getPageNum2StartIndex() {
        int index = 0;
        if (hotWords == null || hotWords.size() == 0) {
            return index;
        }

        for (int i = 0; i < hotWords.size(); i++) {
            KeywordItem item = hotWords.get(i);
            if (item.status == 0) {
                continue;
            }
            if (item.status == 1 || item.status == -1) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Page 0 always starts at the first word.
     */
    private int getPageNum1StartIndex() {
        int index = 0;

        return index;
    }
}
