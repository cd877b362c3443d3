package com.example.photoframe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws the photo under the frame: one finger moves it, two fingers zoom and rotate it about their
 * midpoint. It takes no touch while not focusable. The frame view is made see-through while a
 * finger is down and fully opaque again when the gesture ends or the photo is fixed for saving.
 */
public class ZoomRoateImageView extends View {
	private static final float FRAME_PLACING_ALPHA = 0.5f;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap waterMark;
	private ImageView frameView;
	private float lastX, lastY, lastDistance, lastAngle;

	public ZoomRoateImageView(Context context) {
		super(context);
		setFocusable(true);
	}

	public void setFrameView(ImageView frameView) {
		this.frameView = frameView;
	}

	/**
	 * Sets the photo; null clears it.
	 */
	public void setWaterMark(Bitmap bitmap) {
		waterMark = bitmap;
		matrix.reset();
		invalidate();
	}

	public void updatePosition(int x, int y) {
		matrix.postTranslate(x, y);
		invalidate();
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		if (!focusable) {
			setFrameAlpha(1f);
		}
	}

	private void setFrameAlpha(float alpha) {
		if (frameView != null) {
			frameView.setAlpha(alpha);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (waterMark != null) {
			canvas.drawBitmap(waterMark, matrix, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isFocusable() || waterMark == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setFrameAlpha(FRAME_PLACING_ALPHA);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastDistance = distance(event);
				lastAngle = angle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event), a = angle(event);
				float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
				if (lastDistance > 0 && d > 0) {
					matrix.postScale(d / lastDistance, d / lastDistance, midX, midY);
				}
				matrix.postRotate(a - lastAngle, midX, midY);
				lastDistance = d;
				lastAngle = a;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down goes on moving the photo from where it is.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setFrameAlpha(1f);
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
