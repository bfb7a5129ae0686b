package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A comment text folded to a number of lines. A tap on its last line (the tail) unfolds or folds it again and
 * marks the tap as a tail click, so the owner's own click handler can tell it from a tap on the text.
 */
public class FolderTextView extends TextView {
    private int foldLine = 3;
    private boolean folded = true;
    private boolean clickTail;

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(foldLine);
    }

    public void setFoldLine(int foldLine) {
        this.foldLine = foldLine;
        setMaxLines(folded ? foldLine : Integer.MAX_VALUE);
    }

    public boolean getClickTail() {
        return clickTail;
    }

    public void setClickTail(boolean clickTail) {
        this.clickTail = clickTail;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getLayout() != null
                && getLayout().getLineCount() > foldLine && getLayout().getLineForVertical((int) event.getY()) >= (folded ? foldLine : getLineCount()) - 1) {
            folded = !folded;
            setMaxLines(folded ? foldLine : Integer.MAX_VALUE);
            clickTail = true;
        }
        return super.onTouchEvent(event);
    }
}
