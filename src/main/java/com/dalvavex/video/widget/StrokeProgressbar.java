/*
 * Draws progress as a white stroke that runs clockwise around the view's border, starting at the
 * middle of the top edge. setProgress posts a task that reads the current size, turns progress
 * into a length along the perimeter 2*(width+height), and requests a redraw. onDraw finds which
 * edge the stroke's tip is on. It draws every finished edge through a chain of helpers, each
 * calling the one before it, then adds a partial line along the current edge.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StrokeProgressbar extends View{

	private int viewWidth;
	private int viewHeight;
	private Paint strokePaint;

	/**
	 * Stroke length in pixels along the border, measured clockwise from the top centre and capped
	 * at the full perimeter.
	 */
	private int progressLength;
	private int maxProgress;

	public StrokeProgressbar(Context context) {
		super(context);
		initPaint();
	}

	public StrokeProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint(){
		setBackgroundColor(Color.TRANSPARENT);
		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(8);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setTextAlign(Paint.Align.CENTER);

		maxProgress = 100;
	}

	/**
	 * The size is read inside the posted runnable, not at call time, so it is the size when the
	 * runnable runs. Before layout both are 0, so the length is 0.
	 */
	public void setProgress(final float progress){
		post(new Runnable() {
			@Override
			public void run() {
				viewWidth = getWidth();
				viewHeight = getHeight();
				updateProgressLength(progress);
				postInvalidate();
			}
		});
	}

	private void updateProgressLength(float progress){
		// Progress above maxProgress is clamped to a full loop. Example: width 200, height 100 and
		// progress 50 give ratio 0.5 and length 300 of a 600 perimeter.
		float ratio = Math.min((1.0f * progress) / maxProgress, 1);
		progressLength = (int) (((viewWidth + viewHeight) * 2) * ratio);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progressLength <= viewWidth * 0.5){
			canvas.drawLine(viewWidth * 0.5f, 0, (float) (viewWidth * 0.5 + progressLength), 0, strokePaint);
		} else if (progressLength > viewWidth * 0.5 && progressLength <= viewWidth * 0.5 + viewHeight){
			drawTopSegment(canvas);
			canvas.drawLine(viewWidth, 0, viewWidth, (float) (progressLength - viewWidth * 0.5), strokePaint);
		} else if (progressLength > viewWidth * 0.5 + viewHeight && progressLength <= viewWidth * 1.5 + viewHeight){
			drawRightSegment(canvas);
			canvas.drawLine(viewWidth, viewHeight, (float) (viewWidth - (progressLength - viewWidth * 0.5 - viewHeight)), viewHeight, strokePaint);
		} else if (progressLength > viewWidth * 1.5 + viewHeight && progressLength <= viewWidth * 1.5 + viewHeight * 2){
			drawBottomSegment(canvas);
			canvas.drawLine(0, viewHeight, 0, (float) (viewHeight - (progressLength - viewWidth * 1.5 - viewHeight)), strokePaint);
		} else if (progressLength > viewWidth * 1.5 + viewHeight * 2 && progressLength <= viewHeight * 2 + viewWidth * 2){
			drawLeftSegment(canvas);
			canvas.drawLine(0, 0, (float) (progressLength - viewWidth * 1.5 - viewHeight * 2), 0, strokePaint);
		} else {
			drawTopLeftSegment(canvas);
		}
	}


	private void drawTopSegment(Canvas canvas){
		canvas.drawLine(viewWidth * 0.5f, 0, viewWidth, 0, strokePaint);

	}

	private void drawRightSegment(Canvas canvas){
		drawTopSegment(canvas);
		canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, strokePaint);

	}

	private void drawBottomSegment(Canvas canvas){
		drawRightSegment(canvas);
		canvas.drawLine(viewWidth, viewHeight, 0, viewHeight, strokePaint);
	}

	private void drawLeftSegment(Canvas canvas){
		drawBottomSegment(canvas);
		canvas.drawLine(0, viewHeight, 0, 0, strokePaint);
	}

	/**
	 * Draws the whole border, ending with the top-left half that closes the loop back at the top
	 * centre.
	 */
	private void drawTopLeftSegment(Canvas canvas){
		drawLeftSegment(canvas);
		canvas.drawLine(0, 0, viewWidth * 0.5f, 0, strokePaint);
	}
}
