/*
 * An ImageView that keeps a boolean checked flag, folds it into its drawable state so that a
 * state-list image can show checked and unchecked looks, and reports each real change to one
 * optional listener. setChecked is the only path that changes the flag, and toggle goes through
 * it. A change calls refreshDrawableState, which makes the framework call onCreateDrawableState
 * and then drawableStateChanged.
 */
package com.zensato.praise.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements Checkable
{
    
    protected OnCheckedChangeListener checkedChangeListener;
    
    protected boolean checked;
    
    /**
     * Extra drawable state merged in while checked. It holds one entry, which is why
     * onCreateDrawableState reserves exactly one more slot.
     */
    public final static int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    
    public CheckedImageView(Context context)
    {
        super(context);
        initChecked();
    }
    
    public CheckedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initChecked();
    }
    
    private void initChecked()
    {
        checked = false;
    }
    
    public boolean isChecked()
    {
        return checked;
    }
    
    public void setChecked(boolean checked)
    {
        // A repeated value returns early, so setting the same state twice causes no redraw and no
        // listener call.
        if (this.checked == checked)
        {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (checkedChangeListener != null)
        {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }
    
    public void toggle()
    {
        setChecked(!checked);
    }
    
    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // Asks the parent for one spare slot so that mergeDrawableStates has room for the checked
        // entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            // Pushes the merged state, including checked, onto the current image drawable, then
            // redraws so the matching state-list item shows.
            drawable.setState(getDrawableState());
            invalidate();
        }
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        checkedChangeListener = listener;
    }
    
    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(CheckedImageView view, boolean ischecked);
    }
}
