/*
 * Draws the image, then a red circle with the count in white at the top right; setNum stores the
 * count and redraws.
 */
package cn.prilafen.news.wangfei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with a red count badge in its top right corner; no badge when the count is 0.
 */
public class NumImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNum;

    public NumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
        mNum = num;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNum <= 0) {
            return;
        }
        // For a 48×48 view: radius 12, circle centered at (36, 12) touching the top and right
        // edges, text size 16.8.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        mPaint.setColor(Color.RED);
        canvas.drawCircle(getWidth() - radius, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(radius * 1.4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        String text = mNum > 99 ? "99+" : String.valueOf(mNum);
        // Subtracting half of descent plus ascent from the circle's center moves the baseline so
        // the text sits centered vertically on the circle.
        canvas.drawText(text, getWidth() - radius, radius - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
