/*
 * A clickable frame around a centred CheckedImageView that acts as a praise toggle. The image
 * comes from the styled drawableSelector attribute, so its look follows the child's checked
 * drawable state rather than swapped resources. togglePraise flips the child's state, runs a
 * one-second PraiseAnimator task on the child only when it becomes checked, and then passes the
 * new state to the OnPraiseCheckedListener. setChecked changes the state without the animation and
 * without that listener.
 */
package com.zensato.praise.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.dalvavex.video.R;
import com.zensato.praise.anim.AnimationTask;
import com.zensato.praise.anim.PraiseAnimator;

public class PraiseView extends FrameLayout implements Checkable
{
    
    protected CheckedImageView checkedImageView;
    
    protected int praiseCount;
    
    protected OnPraiseCheckedListener listener;
    
    
    public PraiseView(Context context)
    {
        super(context);
        initView();
    }
    
    public PraiseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
        // Runs after initView because it sets the image on the child created there. The
        // one-argument constructor skips it, leaving the child without an image.
        loadStyle(context, attrs);
    }
    
    protected void initView()
    {
        setClickable(true);
        checkedImageView = new CheckedImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(checkedImageView, params);
    }
    
    private void loadStyle(Context context, AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PraiseViewStyle);
        Drawable praiseSelector = null;
        
        // If reading the attribute throws, blog_praise_selector is used instead. An attribute that
        // is simply absent yields null without throwing, which leaves the child with no image.
        try
        {
            praiseSelector = ta.getDrawable(R.styleable.PraiseViewStyle_drawableSelector);
        }
        catch (Exception e)
        {
            praiseSelector = getResources().getDrawable(R.drawable.blog_praise_selector);
        }
        checkedImageView.setImageDrawable(praiseSelector);
        
        // Recycled after the drawable is read; the TypedArray must not be used after this.
        ta.recycle();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Checkable#toggle()
     */
    @Override
    public void toggle()
    {
        togglePraise();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean checked)
    {
        checkedImageView.setChecked(checked);
    }
    
    public void togglePraise()
    {
        if (checkedImageView.checked)
        {
            checkedImageView.setChecked(false);
        }
        else
        {
            // The state is set before the animation starts, so the child already shows its checked
            // drawable while it animates.
            checkedImageView.setChecked(true);
            // 顶动画
            PraiseAnimator.with(new AnimationTask()).duration(1000L).playOn(checkedImageView);
        }
        if (listener != null)
        {
            // Called for both directions, after the state change, with the child's new value.
            listener.onPraiseChecked(checkedImageView.checked);
        }
    }
    
    public boolean isChecked()
    {
        return checkedImageView.checked;
    }
    
    public void setOnPraisCheckedListener(OnPraiseCheckedListener listener)
    {
        this.listener = listener;
    }
    
    public interface OnPraiseCheckedListener
    {
        void onPraiseChecked(boolean ischecked);
    }
    
}
