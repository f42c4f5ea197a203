/*
 * Turns a view about its vertical axis from fromDegrees to toDegrees around (centerX, centerY),
 * while moving it along the depth axis, so it looks like a 3D flip. initialize must run before
 * applyTransformation, because initialize creates the Camera that each frame uses.
 */
package cn.landabex.houlai.common.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private Camera camera;

	public Flip3dAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY, float depth, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		
		final float fromDegrees = this.fromDegrees;
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();
		
		// Saving and restoring around each frame keeps the translate and rotate from piling up on
		// the camera from one frame to the next.
		camera.save();

		if (this.reverse) {
			// With reverse set, the view recedes from 0 to depth; otherwise it comes in from depth
			// to 0. With depth 300 at interpolatedTime 0.25, the offsets are 75 and 225.
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
			camera.rotateY(degrees);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
			camera.rotateY(degrees);
		}
		
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting the center to the origin before the camera matrix and back after makes the turn
		// happen around (centerX, centerY) rather than the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
