/*
 * A TextView that colours every occurrence of a substring. In its ellipsizing mode it also trims
 * or ellipsizes the text so the highlight stays inside the view's width. The setters store the
 * text, highlight, colour and mode and apply them at once if a width is already known. Otherwise
 * onMeasure applies them on the first pass that has text, using the width from the measure spec.
 * ellipsizeText decides where to cut and then hands off to applyHighlight, which builds the spans
 * and sets the text.
 */
package com.zensato.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class HighlightedTextView extends TextView
{

    private String fullText;
    
    private String highlightText;
    
    private int highlightColor;
    
    /**
     * 0 until a measure pass runs with text set, so the setters defer their work to onMeasure.
     */
    private int viewWidth;
    
    private boolean highlightIgnoreCase;
    
    private boolean highlightEllipsize;
    
    /**
     * Set once the work has run, so later measures don't trim the already shortened fullText
     * again. The non-ellipsizing branch in onMeasure leaves it false, so that branch rebuilds the
     * spans on every measure.
     */
    boolean layoutDone = false;
    
    public HighlightedTextView(Context context)
    {
        super(context);
    }
    
    public HighlightedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public HighlightedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (fullText != null)
        {
            // Width from the spec's size, which can be 0 when the parent gives an UNSPECIFIED
            // spec.
            viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            if (!layoutDone)
            {
                if (highlightEllipsize)
                {
                    // Set before ellipsizeText, which rewrites fullText, so the trimming happens
                    // only once.
                    layoutDone = true;
                    ellipsizeText();
                }
                else
                {
                    applyHighlight(fullText, highlightText,highlightIgnoreCase);
                }
            }
        }
        // Runs after the text has been replaced, so this measurement uses the highlighted text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * 把文字处理下
     */
    public void ellipsizeText()
    {
        int fullTextWidth = measureTextWidth(fullText);
        if (viewWidth < fullTextWidth)
        {
            int highlightWidth = measureTextWidth(highlightText);
            // Uses the first case-sensitive match. An index of 0 or -1 fails the check below,
            // leaving the text untrimmed and without an ellipsize setting.
            int highlightIndex = fullText.indexOf(highlightText);
            if (highlightIndex > 0 && highlightWidth > 0)
            {
                String part1 = fullText.substring(0, highlightIndex);
                String part2 = fullText.substring(highlightIndex + highlightText.length(), fullText.length());
                int part1Width = measureTextWidth(part1);
                int part2Width = measureTextWidth(part2);
                // Case 1: the text before the highlight plus the highlight fits, so cutting at the
                // end keeps the highlight visible.
                if (part1Width + highlightWidth < viewWidth)
                {
                    setEllipsize(TextUtils.TruncateAt.END);
                }
                else if (part2Width + highlightWidth >= viewWidth)
                {
                    // Case 2: neither side fits together with the highlight, so characters are
                    // dropped from the front to bring the highlight roughly to the centre, and the
                    // end is ellipsized.
                    setEllipsize(TextUtils.TruncateAt.END);
                    // Example: viewWidth 300, highlight 100 and part1 250 give ellipWidth = 250 -
                    // (300 - 100) / 2 = 150. The leading characters up to 150 pixels are dropped,
                    // leaving about 100 pixels of part1 before the highlight.
                    int ellipWidth = part1Width - (viewWidth - highlightWidth) / 2;
                    int start = 0;
                    // Checks prefixes shorter than part1. If none reaches ellipWidth, start stays
                    // 0 and only the dots are added in front.
                    for (int i = 0; i < part1.length(); i++)
                    {
                        String tmp = part1.substring(0, i);
                        if (getPaint().measureText(tmp) >= ellipWidth)
                        {
                            start = i;
                            break;
                        }
                    }
                    // fullText itself is replaced, so later highlighting works on the shortened
                    // string with its leading dots.
                    fullText = "..." + fullText.substring(start, fullText.length());
                }
                else
                {
                    // Case 3: the highlight plus the text after it fits, so cutting at the start
                    // keeps the highlight visible.
                    setEllipsize(TextUtils.TruncateAt.START);
                }
            }
        }
        // This path always matches case-sensitively, and it runs even when no trimming was needed.
        applyHighlight(fullText, highlightText,false);
    }
    
    /**
     * 对textview中的某些字符串高亮,显示省略号
     * 
     * @param fullText
     * @param highlight
     * @param color
     */
    public void setHighlight(String fullText, String highlight, int color)
    {
        this.fullText = fullText;
        // Always the case-sensitive, ellipsizing mode.
        highlightEllipsize = true;
        highlightIgnoreCase = false;
        highlightText = highlight;
        highlightColor = color;
        // Without a known width the work waits for onMeasure; calling again later repeats it with
        // the new text.
        if (viewWidth > 0)
        {
            layoutDone = true;
            ellipsizeText();
        }
    }

    /**
     * 对textview中的某些字符串高亮,不会显示省略号显示全部
     *
     * @param fullText
     * @param highlight
     * @param color
     */
    public void setHighlightCaseSensitive(String fullText, String highlight, int color)
    {
        setHighlightWithCase(fullText,highlight,color,false);
    }

    /**
     * 对textview中的某些字符串高亮,不会显示省略号显示全部
     *
     * @param fullText
     * @param highlight
     * @param color
     */
    public void setHighlightWithCase(String fullText, String highlight, int color,boolean ignoreCase)
    {
        this.fullText = fullText;
        highlightEllipsize = false;
        highlightIgnoreCase = ignoreCase;
        highlightText = highlight;
        highlightColor = color;
        if (viewWidth > 0)
        {
            layoutDone = true;
            // This mode never trims and does not change the ellipsize setting.
            applyHighlight(fullText, highlightText,ignoreCase);
        }
    }
    
    /**
     * 高亮设置
     * 
     * @param fullText
     * @param highlight
     */
    private void applyHighlight(String fullText, String highlight, boolean ignoreCase)
    {
        // Spans are placed on the original text, so case-folded matching still shows the original
        // letters.
        SpannableStringBuilder sps = new SpannableStringBuilder(fullText);
        int start = 0;
        if(ignoreCase){
            // toLowerAscii changes only all-letter ASCII strings, and toLowerCase then folds any
            // other highlight as well.
            highlight=toLowerAscii(highlight);
            fullText=fullText.toLowerCase();
            highlight=highlight.toLowerCase();
            while(true){
                int highlightIndex = fullText.indexOf(highlight, start);
                // 空的高亮串会一直匹配在同一位置
                if(highlightIndex == -1 || highlight.length() == 0){
                    break;
                }
                // The search resumes after each match, so matches never overlap: highlighting aa
                // in aaaa colours positions 0-2 and 2-4.
                start = highlightIndex + highlight.length();
                sps.setSpan(new ForegroundColorSpan(highlightColor), highlightIndex, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else{
            while (true)
            {
                int highlightIndex = fullText.indexOf(highlight, start);
                // The highlight must not be null, since indexOf(null) throws NullPointerException.
                if (highlightIndex == -1 || highlight.length() == 0)
                {
                    break;
                }
                start = highlightIndex + highlight.length();
                sps.setSpan(new ForegroundColorSpan(highlightColor), highlightIndex, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        
        setText(sps);
    }
    
    private int measureTextWidth(String text)
    {
        // Pixel width from the view's own paint, truncated to an int.
        return (int)getPaint().measureText(text);
    }

    /**
     * Lowercases only when every character is an ASCII letter; any other character returns the
     * input unchanged. For example AbC gives abc, while Ab1 stays Ab1. Null or empty input comes
     * back as is.
     */
    private String toLowerAscii(String src){
        if(TextUtils.isEmpty(src)){
            return src;
        }
        int n=src.length();
        StringBuilder builder=new StringBuilder();
        for(int i=0;i<n;i++){
            int elem = src.charAt(i);
            if(elem>=97 && elem<=122){
                builder.append((char)elem);
            }else if(elem>=65 && elem<=90){
                // Adding 32 maps ASCII 'A'..'Z' onto 'a'..'z'.
                builder.append((char)(elem+32));
            }else{
                return src;
            }
        }
        return builder.toString();
    }
}
