/*
 * A row with a centred text view added in code. Every setter forwards to that text view.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row that shows one line of text centred in it (poster and topic-strip titles). */
public class CenterTextLinearLayout extends LinearLayout {
    private final TextView textView;

    public CenterTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        // Text wraps to at most two lines.
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        // setTitle and setText both set the same text view.
        textView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(int sp) {
        // Size is given in sp, so it follows the user's font-scale setting. For example, 14 means
        // 14sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
