package com.solsaren.honeycar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solsaren.honeycar.R;

/**
 * Ring-style progress view that draws 100 short dashes along a 300-degree arc starting at 120
 * degrees, with the first progress dashes in green and the rest in light grey. setProgress stores
 * the value and redraws; onDraw first forces the view square, then paints each 3-degree step with
 * a dash effect so only the start of each step is stroked.
 */
public class MProgress extends View {

	/**
	 * Counted in dashes out of 100: values of 0 or less leave every dash grey, and 100 or more
	 * make every dash green.
	 */
	private int progress = 0;

	public MProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MProgress(Context context) {
		super(context);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A non-square view is resized to its smaller side and redrawn on the next pass; nothing
		// is drawn on this pass.
		if (this.getWidth() != this.getHeight()) {

			if (this.getWidth() < this.getHeight()) {
				this.setLayoutParams(new LinearLayout.LayoutParams(
						this.getWidth(), this.getWidth()));
			} else {
				this.setLayoutParams(new LinearLayout.LayoutParams(
						this.getHeight(), this.getHeight()));
			}
			this.invalidate();
			return;
		}

		int r = 50;
		int w = this.getWidth() - 3 * r;
		double C = w * 3.1415926;
		// Dash length comes from the width minus three stroke widths. For example, a width of 450
		// gives w = 300, a circumference of about 942.5, and a dash of about 942.5 * 5/6 / 100 / 2
		// ≈ 3.9 px.
		float dashedlength = (float) (C * 5 / 6 / (100) / 2);
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStrokeWidth(r);
		paint.setStyle(Paint.Style.STROKE);// 设置中空的样式
		// The 5000-pixel gap is longer than any 3-degree arc, so each arc shows only its single
		// leading dash.
		PathEffect effects = new DashPathEffect(new float[] { dashedlength,
				5000 }, 0);

		paint.setPathEffect(effects);

		RectF oval = new RectF();

		oval.left = r;// 左上角x
		oval.top = r;// 左上角y
		oval.right = this.getWidth() - r;// 右下角x
		oval.bottom = this.getHeight() - r;// 右下角y

		// 100 steps of 3 degrees cover 300 degrees, leaving a gap at the bottom of the ring.
		for (int i = 0; i < 100; i++) {
			if (i >= progress) {
				paint.setColor(getContext().getResources().getColor(
						R.color.Lightgrey2));
			} else {
				paint.setColor(getContext().getResources().getColor(
						R.color.green_2));
			}
			canvas.drawArc(oval, 120 + i * 3, 3, false, paint);
		}
	}
}
