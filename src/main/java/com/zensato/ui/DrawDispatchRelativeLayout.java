/*
 * A RelativeLayout that runs a callback once, right after its children have been drawn on the
 * first frame that has a callback set. dispatchDraw draws the children first and then runs the
 * callback.
 */
package com.zensato.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 用以判断第一次ondraw的位置的RelativeLayout
 * 
 */
public class DrawDispatchRelativeLayout extends RelativeLayout
{
    private boolean drawn;
    
    private Runnable drawCallback;
    
    public DrawDispatchRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (!drawn)
        {
            if (drawCallback != null)
            {
                drawCallback.run();
                // The flag is set only after a callback runs. A callback set after earlier frames
                // still fires on the next draw, but any callback set after that never runs.
                drawn = true;
            }
        }
    }
    
    /**
     * 设置callback，在第一次draw的位置执行
     * 
     * @param runnable
     */
    public void setOnDrewCallback(Runnable runnable)
    {
        drawCallback = runnable;
    }
    
}
