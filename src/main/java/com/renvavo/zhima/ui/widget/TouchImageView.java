package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch or a double tap and pans the zoomed image with a drag. The
 * image is first fitted into the view and centered; zoom runs from 1 (fitted) to MAX_SCALE.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	private final float[] m = new float[9];
	/** Zoom relative to the fitted image. */
	private float saveScale = 1f;
	private int viewWidth, viewHeight;
	/** Size of the fitted (unzoomed) image in view pixels. */
	private float origWidth, origHeight;
	private final PointF last = new PointF();
	private boolean dragging;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setClickable(true);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles between the fitted size and a closer look at the tapped point.
				float target = saveScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
				zoomBy(target / saveScale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImageToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImageToView();
	}

	/**
	 * Returns to the fitted, centered image.
	 */
	public void resetZoom() {
		fitImageToView();
	}

	/**
	 * Like {@link android.view.View#canScrollHorizontally(int)}: a negative direction asks whether
	 * the zoomed image can still move to show more of its left side, a positive one its right side.
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		matrix.getValues(m);
		float x = m[Matrix.MTRANS_X];
		float width = origWidth * saveScale;
		if (width <= viewWidth) {
			return false;
		}
		if (direction < 0) {
			return x < -1f;
		}
		return x + width > viewWidth + 1f;
	}

	private void fitImageToView() {
		Drawable drawable = getDrawable();
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		float scale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
		origWidth = dw * scale;
		origHeight = dh * scale;
		saveScale = 1f;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2f, (viewHeight - origHeight) / 2f);
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float origScale = saveScale;
		saveScale *= factor;
		if (saveScale > MAX_SCALE) {
			saveScale = MAX_SCALE;
		} else if (saveScale < MIN_SCALE) {
			saveScale = MIN_SCALE;
		}
		factor = saveScale / origScale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the image covering the view where it is larger than the view and centered where it is
	 * smaller.
	 */
	private void fixTranslation() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];
		float dx = fixTrans(transX, viewWidth, origWidth * saveScale);
		float dy = fixTrans(transY, viewHeight, origHeight * saveScale);
		if (dx != 0 || dy != 0) {
			matrix.postTranslate(dx, dy);
		}
	}

	private static float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2f - trans;
		}
		float minTrans = viewSize - contentSize;
		if (trans < minTrans) {
			return minTrans - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress() && saveScale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}
}
