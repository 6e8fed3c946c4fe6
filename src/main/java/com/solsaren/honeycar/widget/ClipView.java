/*
 * Paints a translucent shade over everything except a rectangle set through four pixel values,
 * then outlines that rectangle. Each setter triggers a redraw at once.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop frame overlay: the area outside the clip rectangle (left/top margin, width, height in
 * pixels) is dimmed and the rectangle gets a white border.
 */
public class ClipView extends View {

	private int clipWidth;
	private int clipHeight;
	private int clipLeftMargin;
	private int clipTopMargin;
	private final Paint shadePaint = new Paint();
	private final Paint borderPaint = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(0xAA000000);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While all four values are still 0, the bottom band runs from 0 to the full height, so
		// the whole view is shaded.
		int width = getWidth();
		int height = getHeight();
		int right = clipLeftMargin + clipWidth;
		int bottom = clipTopMargin + clipHeight;
		// Full-width bands go above and below, then left and right strips between them, so no
		// pixel is shaded twice. For example, in a 1080×1920 view with left 90, top 500 and a
		// 900×900 clip, the clear area spans x 90–990 and y 500–1400.
		canvas.drawRect(0, 0, width, clipTopMargin, shadePaint);
		canvas.drawRect(0, bottom, width, height, shadePaint);
		canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, shadePaint);
		canvas.drawRect(right, clipTopMargin, width, bottom, shadePaint);
		// The border uses the stroke paint, so only the outline is drawn and the clear area stays
		// unshaded.
		canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, borderPaint);
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public void setClipWidth(int clipWidth) {
		this.clipWidth = clipWidth;
		invalidate();
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void setClipHeight(int clipHeight) {
		this.clipHeight = clipHeight;
		invalidate();
	}

	public int getClipLeftMargin() {
		return clipLeftMargin;
	}

	public void setClipLeftMargin(int clipLeftMargin) {
		this.clipLeftMargin = clipLeftMargin;
		invalidate();
	}

	public int getClipTopMargin() {
		return clipTopMargin;
	}

	public void setClipTopMargin(int clipTopMargin) {
		this.clipTopMargin = clipTopMargin;
		invalidate();
	}
}
