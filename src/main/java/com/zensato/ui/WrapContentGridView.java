/*
 * A GridView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, so it takes the full
 * height of all its rows instead of a bounded height.
 */
package com.zensato.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapContentGridView extends GridView {

	public WrapContentGridView(Context context) {
		super(context, null);
	}
	
	public WrapContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The shift keeps the value inside MeasureSpec's size bits, since the top two bits hold
        // the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
