package com.solsaren.honeycar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.util.StringUtil;

/**
 * Chart view that paints a dark background and a square grid, then, only when coordinates are
 * enabled, y-axis labels, a polyline of recent samples and a horizontal reference line with a
 * caption. updateData pushes a sample into a fixed 100-slot history, newest first, and records the
 * reference value; clear resets the count and the reference. onDraw derives the usable columns and
 * rows from the view size and mSideLength, maps each value to v / mBaseUnit cells above a baseline
 * two cells up, and calls super.onDraw last so the image drawable appears above the grid.
 */
public class GridView extends ImageView {
	
	/**
	 * 边长
	 */
	private int mSideLength = 10;
	/**
	 * 坐标轴基本单位
	 */
	private int mBaseUnit = 10 * 1000;
	/**
	 * 是否显示坐标轴
	 */
	private boolean mIsCoordinate = true;
	
	/**
	 * 背景色
	 */
	private int mBackColor = Color.argb(180, 0, 0, 0);
	
	/**
	 * 特殊值
	 */
	private float mOptValue = -1;
	/**
	 * 特殊值的名称
	 */
	private String mOptText;
	/**
	 * 特殊值的单位
	 */
	private String mOptUnit;
	/**
	 * 特殊值是否为浮点
	 */
	private boolean mOptIsFloat;
	
	/**
	 * 默认颜色
	 */
	private int mNormalLineColor;
	
	/**
	 * All paints are created in init; the two text paints use mSideLength as their text size, so
	 * labels are one cell tall.
	 */
	private Paint mGridPaint;
	private Paint mCoordinatePaint;
	private Paint mOptLinePaint;
	private Paint mOptTextPaint;
	private Paint mNormalLinePaint;
	
	

	public GridView(Context context) {
		super(context);
		
		mOptValue = -1;
		mPointCount = 0;
		init(context, null);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Every constructor runs this, so the attribute defaults here (baseUnit 100, coordinates off)
	 * always replace the field initializers. The one-argument constructor passes null attrs, which
	 * yields those defaults.
	 */
	private void init(Context context, AttributeSet attrs) {
		
		mOptValue = -1;
		mPointCount = 0;
		
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GridView);
        try
        {
            mSideLength = (int)a.getDimension(R.styleable.GridView_sideLength, 10);
            mBaseUnit = a.getInt(R.styleable.GridView_baseUnit, 100);
            mIsCoordinate = a.getBoolean(R.styleable.GridView_isCoordinate, false);
            
            mOptText = a.getString(R.styleable.GridView_optText);
            mOptUnit = a.getString(R.styleable.GridView_optUnit);
			mOptIsFloat = a.getBoolean(R.styleable.GridView_optIsFloat, false);
			
			// The default 0 is a fully transparent color, so the polyline stays invisible unless
			// normalLineColor is set.
			mNormalLineColor = a.getColor(R.styleable.GridView_normalLineColor, 0);
        } finally
        {
            a.recycle();
        }
        
        mGridPaint = new Paint();
        mGridPaint.setColor(Color.argb(180, 42, 53, 71));
        mGridPaint.setStyle(Paint.Style.STROKE);//描边
        mGridPaint.setStrokeWidth(1f);//宽度
        
        mCoordinatePaint = new Paint();
        mCoordinatePaint.setColor(Color.argb(255, 76, 89, 109));
        mCoordinatePaint.setTextSize(mSideLength);
        mCoordinatePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCoordinatePaint.setTextAlign(Paint.Align.RIGHT);
        
        mOptLinePaint = new Paint();
        mOptLinePaint.setColor(Color.argb(255, 126, 105, 57));
        mOptLinePaint.setStyle(Paint.Style.STROKE);//描边
        mOptLinePaint.setStrokeWidth(1f);//宽度
        
        mOptTextPaint = new Paint();
        mOptTextPaint.setColor(Color.argb(255, 126, 105, 57));
        mOptTextPaint.setTextSize(mSideLength);
        mOptTextPaint.setTextAlign(Paint.Align.LEFT);
        mOptTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        mNormalLinePaint = new Paint();
        mNormalLinePaint.setColor(mNormalLineColor);
        mNormalLinePaint.setStyle(Paint.Style.STROKE);//描边
        mNormalLinePaint.setStrokeWidth(2f);//宽度
        mNormalLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * This constructor reads the same attributes and creates the same paints as the two-argument
	 * one.
	 */
	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * The sample array is not wiped; with the count at 0, old values are simply not drawn until
	 * new samples overwrite them.
	 */
	public void clear()
	{
		mOptValue = -1;
		mPointCount = 0;
	}
	
	/**
	 * Newest sample is at index 0. mPointCount counts every updateData call and may exceed the
	 * array length, so onDraw clamps it.
	 */
	private float[] mPoints = new float[100];
	private int mPointCount = 0;
	public void updateData(float optValue, float pointValue)
	{
		mOptValue = optValue;
		
		// Shifting right by one drops the oldest value in the last slot.
		for (int i = mPoints.length - 1; i > 0; i--)
			mPoints[i] = mPoints[i - 1];
		
		mPoints[0] = pointValue;
		
		mPointCount++;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int countY = 0;
		int countX = 0;
		
		final int marginRight = 2;
		final int marginBottom = 2;
		final int marginTop = 1;
		int marginLeft = 3;
		
		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();
		
		canvas.drawColor(mBackColor);
		
		for (int x = 0; x < w; x += mSideLength)
		{
			countX ++;
			canvas.drawLine(x, 0, x, h, mGridPaint);
		}
		
		// Columns left for data after removing the fixed right margin and the initial three-cell
		// left margin.
		countX = countX - marginRight - marginLeft;
		
		for (int y = h; y > 0; y -= mSideLength)
		{
			countY ++;
			canvas.drawLine(0, y, w, y, mGridPaint);
		}
		
		// Rows left for data after removing the top and bottom margins.
		countY = countY - marginTop - marginBottom;
		
		// The left margin widens to the digit count of the top label, at least 3 cells. For
		// example, 17 rows with baseUnit 100 give a top label of 1600, which is 4 digits, so the
		// margin becomes 4 cells.
		String baseUnit_str = String.valueOf((countY - 1)*mBaseUnit);
		if (!TextUtils.isEmpty(baseUnit_str))
		{
			marginLeft = baseUnit_str.length();
			if (marginLeft < 3)
				marginLeft = 3;
		}
		
		if (mIsCoordinate)
		{
			// Labels step by mBaseUnit and are right-aligned at the left margin, starting two
			// cells above the bottom edge.
			for (int i = 0; i < countY; i++)
				canvas.drawText(String.valueOf(mBaseUnit*i), mSideLength*marginLeft, h - (i+marginBottom)*mSideLength, mCoordinatePaint);
			
			// No more points than fit across the data columns plus one, and never more than the
			// history holds.
			int validPoints = mPointCount > countX + 1 ? countX + 1 : mPointCount;
			if (validPoints > mPoints.length)
				validPoints = mPoints.length;
			
			if (validPoints > 1)
			{
				// drawLines reads four floats per segment, so n points give n - 1 segments.
				float[] linePoints = new float[(validPoints - 1)* 4];
				
				for (int i = 0; i < validPoints - 1; i++)
				{
					// The newest point is rightmost and older ones step one cell left. The y
					// formula reduces to h - (side * v / base + 2 * side); with side 10, base 100,
					// h 200 and v 250, that is 200 - 45 = 155.
					float px = (marginLeft + validPoints - i - 1)*mSideLength;
					float py = (int) (h - ((countY *mSideLength*(mPoints[i] / (countY*mBaseUnit)) +mSideLength*2)));
					float px2 = (marginLeft+validPoints - i - 2)*mSideLength;
					float py2 = (int) (h - (countY*mSideLength*(mPoints[i + 1] / (countY*mBaseUnit)) + mSideLength*2));
					
					linePoints[(i * 4)] = px;
					linePoints[(i * 4) + 1] = py;
					linePoints[(i * 4) + 2] = px2;
					linePoints[(i * 4) + 3] = py2;
				}
				
				canvas.drawLines(linePoints, mNormalLinePaint);
			}
			
			// A value of -1, set by clear and the constructors, or any value up to 0 hides the
			// reference line.
			if (mOptValue > 0)
			{
				// Despite its name, this holds the reference line's y coordinate, computed with
				// the same mapping as the samples.
				int rgb = (int) (h - ((countY *mSideLength*(mOptValue / (countY*mBaseUnit)) +mSideLength*2)));
				
				// The line and caption are skipped when the value maps outside the view.
				if (rgb > 0 && rgb < h)
				{
					canvas.drawLine(mSideLength*marginLeft, rgb, mSideLength*(marginLeft+countX), rgb, mOptLinePaint);
					// The caption sits one cell below the line; when mOptIsFloat is false, the
					// value is cast to int, dropping its fraction, before formatting.
					if (mOptIsFloat)
						canvas.drawText(mOptText + ": " + StringUtil.obdValueOf(mOptValue) + " " + mOptUnit, mSideLength*marginLeft, rgb + mSideLength, mOptTextPaint);
					else
						canvas.drawText(mOptText + ": " + StringUtil.obdValueOf((int)mOptValue) + " " + mOptUnit, mSideLength*marginLeft, rgb + mSideLength, mOptTextPaint);
				}
			}
		}
		
		super.onDraw(canvas);
	}
	
	
}
