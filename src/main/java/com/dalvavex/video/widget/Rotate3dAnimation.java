/*
 * Rotates a view about the X, Y or Z axis through a Camera while moving it in depth, pivoting
 * around a given centre. Each frame interpolates the angle, writes the camera transform into the
 * frame's matrix, then shifts that matrix so the turn happens about (centerX, centerY).
 */
package com.dalvavex.video.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	public static final Byte AXIS_X = 0;
	public static final Byte AXIS_Y = 1;
	public static final Byte AXIS_Z = 2;

	private Byte axis;
	private final float fromDegrees;
	private final float toDegrees;

	private final float centerX;
	private final float centerY;

	private final float depth;

	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depth, Byte axis, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.axis = axis;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is created only here, so applyTransformation depends on initialize having run
		// first, as the animation framework ensures.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		camera.save();
		// With reverse, depth grows from 0 to depth; otherwise it shrinks from depth to 0.
		// Example: depth 300 at time 0.5 gives 150, and 0 to 90 degrees gives 45.
		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}

		// The axis is compared with equals, so any other value, null included, rotates about Z.
		if (Rotate3dAnimation.AXIS_X.equals(axis)) {
			camera.rotateX(degrees);
		} else if (Rotate3dAnimation.AXIS_Y.equals(axis)) {
			camera.rotateY(degrees);
		} else {
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		// Restoring keeps this frame's translate and rotate from piling up on the next frame.
		camera.restore();

		// Moving the pivot to the origin before the transform and back after it centres the
		// rotation on (centerX, centerY) instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

}
