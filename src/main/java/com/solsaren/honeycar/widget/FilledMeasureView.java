package com.solsaren.honeycar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.util.BitmapUtil;

/**
 * Turns the image's drawable into a gauge: the hollow interior under its centre column is
 * recoloured so its lower part shows how far a value sits between min and max. setFilledValue
 * converts the drawable to a bitmap once, finds the interior's top and bottom on the first call,
 * then builds a recoloured copy on every call that passes the change filter. The copy is what is
 * displayed, while mBitmap keeps the unpainted original so the walls can be found again on later
 * calls.
 */
public class FilledMeasureView extends ImageView {
	
	/**
	 * Unpainted source bitmap, made from the drawable on first use and only ever read; each redraw
	 * paints a fresh copy of it.
	 */
	private Bitmap mBitmap;
	/**
	 * Interior bounds found by scanning the centre column once; mBlankHeight is bottom minus top,
	 * and mMarginMeasured stops the scan from running again.
	 */
	private int mMarginTop;
	private int mMarginBottom;
	private int mCenterX;
	private int mBlankHeight;
	private int mColorBlank;
	private int mColorNormal;
	private int mColorWarning;
	private float mValueMin;
	private float mValuedMax;
	private float mValueWaring;
	
	private boolean mMarginMeasured = false;
	private float mCurrentValue = 0f;

	/**
	 * Code-created views use a range of 85 to 105 with the warning level at 100; the XML
	 * constructors default to 0 to 100 with the warning level at 90.
	 */
	public FilledMeasureView(Context context) {
		super(context);
		
		mColorBlank = Color.argb(100, 0, 0, 0);
		mColorNormal = getResources().getColor(R.color.green);
		mColorWarning = getResources().getColor(R.color.red);
		
		mValueMin = 85f;
		mValuedMax = 105f;
		mValueWaring = 100f;
	}

	public FilledMeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FilledMeasureView);
        try
        {
        	mValueMin = a.getFloat(R.styleable.FilledMeasureView_valueMin, 0f);
        	mValuedMax = a.getFloat(R.styleable.FilledMeasureView_valueMax, 100f);
        	mValueWaring = a.getFloat(R.styleable.FilledMeasureView_valueWaring, 90);
        	
            mColorBlank = a.getColor(R.styleable.FilledMeasureView_colorBlank, Color.argb(100, 0, 0, 0));
            mColorNormal = a.getColor(R.styleable.FilledMeasureView_colorNormal, getResources().getColor(R.color.green));
            mColorWarning = a.getColor(R.styleable.FilledMeasureView_colorWarning, getResources().getColor(R.color.red));
        } finally
        {
            a.recycle();
        }
	}

	public FilledMeasureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FilledMeasureView);
        try
        {
        	mValueMin = a.getFloat(R.styleable.FilledMeasureView_valueMin, 0f);
        	mValuedMax = a.getFloat(R.styleable.FilledMeasureView_valueMax, 100f);
        	mValueWaring = a.getFloat(R.styleable.FilledMeasureView_valueWaring, 90);
        	
        	mColorBlank = a.getColor(R.styleable.FilledMeasureView_colorBlank, Color.argb(100, 0, 0, 0));
            mColorNormal = a.getColor(R.styleable.FilledMeasureView_colorNormal, getResources().getColor(R.color.green));
            mColorWarning = a.getColor(R.styleable.FilledMeasureView_colorWarning, getResources().getColor(R.color.red));
        } finally
        {
            a.recycle();
        }
	}
	
	public void setFilledValue(float value)
	{
		System.out.println("setFilledValue 1");
		if (mValuedMax <= mValueMin)
			return;
		
		// A change under a tenth of the range is skipped unless it crosses the warning level. With
		// a range of 20, moving from 95 to 96 (0.05) is ignored, while 99 to 101 redraws because
		// the colour changes.
		if (Math.abs((mCurrentValue - value)/(mValuedMax - mValueMin)) < 0.1d)
		{
			if ((value > mValueWaring && mCurrentValue > mValueWaring) || (value < mValueWaring && mCurrentValue < mValueWaring))
				return;
		}
		
		mCurrentValue = value;
		
		// The image drawable must be set before the first call, or nothing is drawn and the call
		// returns early.
		if (mBitmap == null)
		{
			Drawable drawable = this.getDrawable();
			if (drawable != null)
				mBitmap = BitmapUtil.drawableToBitmap(drawable);
		}
		
		if (mBitmap == null)
			return;
		
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		
		
		// A pixel int is negative when its alpha is 128 or more, so "color < 0" means a solid wall
		// pixel. From the top, the first transparent pixel after a wall sets mMarginTop, and the
		// next wall after that sets mMarginBottom.
		if (!mMarginMeasured)
		{
			boolean colorStart = false;
			
			int x = w/2;
			for (int y = 0; y < h; y++)
			{
				int color = mBitmap.getPixel(x, y);
				if (color < 0)
				{
					colorStart = true;
					if (mMarginTop > 0)
					{
						mMarginBottom = y;
						break;
					}
				}
				else if (colorStart && mMarginTop == 0)
				{
					mMarginTop = y;
				}
			}
			
			mCenterX = mBitmap.getWidth() / 2;
			mBlankHeight = mMarginBottom - mMarginTop;
			
			mMarginMeasured = true;
		}
		
		int filledHeight;
		int colorFilled;
		// Values below min show an empty gauge in the normal colour, and values above max show a
		// full gauge in the warning colour.
		if (value < mValueMin)
		{
			filledHeight = 0;
			colorFilled = mColorNormal;
		}
		else if (value > mValuedMax)
		{
			filledHeight = mBlankHeight;
			colorFilled = mColorWarning;
		}
		else
		{
			// For example, with min 85, max 105, value 95 and mBlankHeight 100, filledHeight = 10
			// / 20 * 100 = 50, in the normal colour because 95 is below 100.
			filledHeight = (int) ((value - mValueMin) / (mValuedMax - mValueMin) * mBlankHeight);
			colorFilled = value >= mValueWaring ? mColorWarning : mColorNormal;
		}
			
		// Painting goes into a copy, so wall detection keeps reading the unpainted mBitmap.
		Bitmap bitmap2 = Bitmap.createBitmap(mBitmap);
		
		//初始化空白部分
		for (int y = mMarginTop; y < mMarginTop + mBlankHeight - filledHeight; y++)
		{
			// Unfilled rows run from mMarginTop down to where the fill starts. Each row is painted
			// from the centre leftward (centre included) until the first wall pixel.
			for (int x = 0; x < mCenterX; x++)
			{
				int color = mBitmap.getPixel(mCenterX - x, y);
				if (color < 0)
					break;
				else
					bitmap2.setPixel(mCenterX - x, y, mColorBlank);
			}
			// The right half starts one pixel right of the centre, so the centre pixel is not
			// painted twice.
			int i = 1;
			while (i < mCenterX)
			{
				int color = mBitmap.getPixel(mCenterX + i, y);
				if (color < 0)
					break;
				else
					bitmap2.setPixel(mCenterX + i, y, mColorBlank);
				i++;
			}
		}
		
		//初始化已填充部分
		for (int y = mMarginTop + mBlankHeight - filledHeight; y < mMarginBottom; y++)
		{
			// Filled rows run from the end of the blank rows down to mMarginBottom, exclusive, and
			// use the same outward walk with the fill colour.
			for (int x = 0; x < mCenterX; x++)
			{
				int color = mBitmap.getPixel(mCenterX - x, y);
				if (color < 0)
					break;
				else
					bitmap2.setPixel(mCenterX - x, y, colorFilled);
			}
			int i = 1;
			while (i < mCenterX)
			{
				int color = mBitmap.getPixel(mCenterX + i, y);
				if (color < 0)
					break;
				else
					bitmap2.setPixel(mCenterX + i, y, colorFilled);
				i++;
			}
		}
		
		this.setImageBitmap(bitmap2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
