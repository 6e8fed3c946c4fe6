/*
 * Draws a bitmap named by XML attributes as a horizontally scrolling strip. Two copies sit side by
 * side, and while the view is started each frame moves them right by the speed. Each frame also
 * requests the next redraw, so the strip keeps moving. The view is as tall as the bitmap and as
 * wide as its parent allows.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.solsaren.honeycar.R;

public class ScrollingImageView extends View {

	private Rect clipBounds = new Rect();
	private Bitmap bitmap;
	private float offset = 0;
	private int layerWidth = 0;
	private boolean isStarted;
	private final int speed;

	public ScrollingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ParallaxView, 0, 0);

		// Reads attributes 0 and 1 of the ParallaxView styleable. The speed defaults to 10 px and
		// the resource id to 0. The TypedArray is recycled even if reading fails.
		try {
			// 属性下标: 0 为速度, 1 为背景图片
			speed = a
					.getDimensionPixelSize(0, 10);
			int backgroundResourceId = a.getResourceId(
					1, 0);

			this.bitmap = BitmapFactory.decodeResource(getResources(),
					backgroundResourceId);
		} finally {
			a.recycle();
		}

		// Scrolling starts as soon as the view is constructed.
		start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height ignores the spec, so a bitmap must have been decoded here.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				this.bitmap.getHeight());
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas == null) {
			return;
		}
		// A layerWidth of 0 marks the first draw. The bitmap is then stretched once to the clip
		// width, keeping its height.
		if (layerWidth == 0) {
			canvas.getClipBounds(clipBounds);
			layerWidth = clipBounds.width();
			this.bitmap = Bitmap.createScaledBitmap(this.bitmap, layerWidth,
					this.bitmap.getHeight(), true);
		}

		// With a width of 1080, an offset of 300 draws copies at 300 and -780, covering the width.
		// An offset of 1085 wraps to 0.
		if (offset > layerWidth) {
			offset = 0;
		}
		canvas.drawBitmap(bitmap, offset, 0, null);
		canvas.drawBitmap(bitmap, offset - layerWidth, 0, null);
		if (isStarted) {
			// Because the absolute value is used, a negative speed still scrolls to the right.
			offset += Math.abs(speed);
			if (Build.VERSION.SDK_INT >= 16) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private float getBitmapLeft(float layerWidth, float left) {
		if (speed < 0) {
			return clipBounds.width() - layerWidth - left;
		}
		return left;
	}

	public void start() {
		if (!isStarted) {
			isStarted = true;
			if (Build.VERSION.SDK_INT >= 16) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	public void stop() {
		if (isStarted) {
			isStarted = false;
			// Redraws once at the current offset without advancing or scheduling further frames.
			invalidate();
		}
	}
}
