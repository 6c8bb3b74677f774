/*
 * Image view that shows its picture through its own matrix. fitImage resets the matrix whenever
 * the bitmap or the view size changes, the scale detector multiplies it during a pinch, and moves
 * translate it by the shift of the fingers' centre point. After each pinch or drag, keepInside
 * shifts the image back so it is centred when smaller than the view and leaves no empty margin
 * when larger. minScale is set by fitImage and is both the lower zoom bound and the base for the
 * MAX_ZOOM upper bound.
 */
package com.garsaza.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 이미지 확대/축소 뷰. 처음에는 화면에 맞추어 보여주고, 두 손가락으로 확대/축소하고 끌어서 옮긴다.
 * 배율은 화면에 맞춘 배율부터 그 MAX_ZOOM 배까지.
 */
public class ZoomInOutImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Fit-to-view scale from fitImage; stays 1 until an image and a nonzero view size are both
	 * present.
	 */
	private float minScale = 1f;
	private float lastX;
	private float lastY;

	public ZoomInOutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the product to minScale through minScale * MAX_ZOOM; e.g. minScale 0.5,
				// current 1.8 and factor 1.5 give 2.7, clamped to 2.0, so postScale applies 2.0 /
				// 1.8.
				float newScale = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), minScale * MAX_ZOOM));
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		// 손가락들의 가운데 점으로 끌기 (떼는 손가락은 빼고)
		int action = event.getActionMasked();
		// On ACTION_POINTER_UP the lifting finger is still reported, so it is left out; otherwise
		// lastX and lastY would include it and the next move would jump the image.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0;
		float y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		// count is at least one: a pointer-up event still has two or more pointers, and other
		// actions skip none.
		x /= count;
		y /= count;

		// Only moves translate; down and pointer events just reset lastX and lastY, so adding or
		// lifting a finger does not jerk the image.
		if (action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			keepInside();
		}
		lastX = x;
		lastY = y;
		return true;
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit; e.g. a 2000x1000 image in a 1000x1000 view
		// gives min(0.5, 1.0) = 0.5, and the translate then centres it vertically by (1000 - 500)
		// / 2 = 250.
		minScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((getWidth() - dw * minScale) / 2, (getHeight() - dh * minScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading only the x scale is enough because the matrix is only ever scaled by the same
		// factor on both axes.
		return values[Matrix.MSCALE_X];
	}

	/** 이미지가 화면보다 작으면 가운데에, 크면 화면 가장자리 밖에 빈 곳이 생기지 않게 둔다 */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the image bounds into view coordinates so offset sees where the image lies now.
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, int size) {
		// One axis at a time: spanning 100..700 in a 1000 view (fits) gives (1000 - 600) / 2 - 100
		// = 100, moving it to 200..800; spanning -50..1500 already covers the view and returns 0.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
