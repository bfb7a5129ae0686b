/*
 * A clickable frame that centres one CheckedImageView and turns it into a praise toggle that swaps
 * between fixed image resources. The XML constructor builds the child first and then applies the
 * styled drawableSelector image to it. toggle and togglePraise both go through toggleAnimated,
 * which flips the child's flag, picks an image and then passes the new state to the
 * OnPraiseCheckedListener. setChecked changes the state and the image but does not call that
 * listener.
 */
package com.zensato.praise.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvavex.video.R;

public class PraiseScaleView extends FrameLayout implements Checkable
{
    
    protected CheckedImageView checkedImageView;
    
    protected int praiseCount;
    
    protected OnPraiseCheckedListener listener;
    
    
    public PraiseScaleView(Context context)
    {
        super(context);
        initView();
    }
    
    public PraiseScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
        // Must run after initView, because it sets the image on the child that initView creates.
        // The one-argument constructor skips it, so that child starts with no image until a state
        // is set.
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
        Drawable praiseSelector = ta.getDrawable(R.styleable.PraiseViewStyle_drawableSelector);
        checkedImageView.setImageDrawable(praiseSelector);
        // The TypedArray is recycled once the drawable has been read and must not be used after
        // this.
        ta.recycle();
    }
    
    @Override
    public void toggle()
    {
        togglePraise();
    }
    
    @Override
    public void setChecked(boolean checked)
    {
        checkedImageView.setChecked(checked);
        // Uses only the static image for checked; the animation is reachable only through
        // toggleAnimated.
        updateIcon(checkedImageView, checked);
    }
    
    public void togglePraise()
    {
        toggleAnimated(true);
    }
    
    public void toggleAnimated(boolean playAnimation)
    {
        // Reads the child's field directly. The branch decides both the new state and which image
        // to show.
        if (checkedImageView.checked)
        {
            checkedImageView.setChecked(false);
            updateIcon(checkedImageView, false);
        }
        else
        {
            checkedImageView.setChecked(true);
            // Only the change from unchecked to checked can animate; unchecking always shows
            // collection_0.
            updateIconWithAnimation(checkedImageView, true, playAnimation);
        }
        if (listener != null)
        {
            // Called for both directions, after the image update, with the state now held by the
            // child.
            listener.onPraiseChecked(checkedImageView.checked);
        }
    }
    
    private void updateIcon(ImageView imageView, boolean checked)
    {
        updateIconWithAnimation(imageView, checked, false);
    }
    
    private void updateIconWithAnimation(ImageView imageView, boolean checked, boolean playAnimation)
    {
        if (checked)
        {
            if (playAnimation)
            {
                imageView.setImageResource(R.drawable.home_collection_add_animator);
                // The resource must inflate to an AnimationDrawable or this cast throws
                // ClassCastException. start then plays the frames of the drawable that was just
                // set.
                AnimationDrawable anim = (AnimationDrawable)imageView.getDrawable();
                anim.start();
            }
            else
            {
                imageView.setImageResource(R.drawable.collection_22);
            }
        }
        else
        {
            imageView.setImageResource(R.drawable.collection_0);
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
