/*
 * Rotates a view about its own center from fromDegrees to toDegrees while moving it by a pixel
 * offset from (fromX, fromY) to (toX, toY). The constructor records the values with their types.
 * initialize turns them into pixels once the view size is known, and applyTransformation builds
 * each frame's matrix from those pixels.
 */
package cn.landabex.houlai.common.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PivotRotateAnimation extends Animation {
	private float fromDegrees;
	private float toDegrees;
	private float fromX;
	private float toX;
	private float fromY;
	private float toY;

	private int fromXType = ABSOLUTE;
	private int toXType = ABSOLUTE;
	private int fromYType = ABSOLUTE;
	private int toYType = ABSOLUTE;

	private float fromXValue = 0.0f;
	private float toXValue = 0;
	private float fromYValue = 0.0f;
	private float toYValue = 0;

	private float pivotX;
	private float pivotY;

	private int pivotXType = ABSOLUTE;
	private int pivotYType = ABSOLUTE;

	private float pivotXValue = 0.0f;
	private float pivotYValue = 0.0f;

	public PivotRotateAnimation(float fromXValue, float toXValue,
			float fromYValue, float toYValue, float fromDegrees, float toDegrees) {
		this.fromXValue = fromXValue;
		this.toXValue = toXValue;

		this.fromYValue = fromYValue;
		this.toYValue = toYValue;

		fromXType = ABSOLUTE;
		toXType = ABSOLUTE;
		fromYType = ABSOLUTE;
		toYType = ABSOLUTE;

		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;

		// The pivot is half the view's size, so for a 200 by 100 view initialize resolves it to
		// (100, 50).
		pivotXValue = 0.5f;
		pivotXType = RELATIVE_TO_SELF;
		pivotYValue = 0.5f;
		pivotYType = RELATIVE_TO_SELF;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);
		float x = fromX;
		float y = fromY;

		// A pivot of (0, 0) means the top-left corner, and both calls give the same matrix for it.
		if ((pivotX == 0.0f) && (pivotY == 0.0f)) {
			t.getMatrix().setRotate(degrees);
		} else {
			t.getMatrix().setRotate(degrees, pivotX, pivotY);
		}

		// When start and end are equal, the offset stays at the start value. For example, fromX 0,
		// toX 40 and interpolatedTime 0.5 give x 20.
		if (fromX != toX) {
			x = fromX + ((toX - fromX) * interpolatedTime);
		}
		if (fromY != toY) {
			y = fromY + ((toY - fromY) * interpolatedTime);
		}

		// postTranslate runs after the rotation, so the offset moves the turned view in parent
		// coordinates and is not rotated itself.
		t.getMatrix().postTranslate(x, y);

	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

		// The four translation types are ABSOLUTE, so these resolve to the raw values passed to
		// the constructor.
		fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
		toX = resolveSize(toXType, toXValue, width, parentWidth);
		fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
		toY = resolveSize(toYType, toYValue, height, parentHeight);
		pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
		pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
	}
}
