/*
 * Custom view that draws a circular progress gauge from a panel bitmap, a filled pie sector
 * showing how far value is from target, a cover bitmap and three centered lines of text. The
 * gauge_type attribute picks the large or the small set of bitmaps and sizes. That choice only
 * takes effect in onMeasure, which sizes the view to the panel bitmap and builds the arc
 * rectangle; onDraw needs both and draws nothing until panel is set. setValue computes the sweep
 * angle and setText changes the lower label, and both repaint through postInvalidate so they can
 * be called from any thread.
 */
package com.renlelio.android.band;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renlelio.android.R;

public class TargetGaugeView extends View{
	private String TAG = "TargetGaugeView";

	public static final int TYPE_LARGE = 0;
	public static final int TYPE_SMALL = 1;
	
	private Paint gaugePaint;
	private Paint textPaint;
	
	private RectF rectF;
	private float angle;
	
	private String text = "";
	/**
	 * 0 is TYPE_LARGE; onMeasure treats any other value as the small gauge.
	 */
	private int gaugeType = 0;
	
	/**
	 * Bitmaps
	 */
	private Bitmap panel;
	private Bitmap cover;
	/**
	 * Both sets are decoded once in initComponent, so switching size only needs onMeasure to
	 * reassign panel and cover.
	 */
	private Bitmap panelL;
	private Bitmap coverL;
	private Bitmap panelS;
	private Bitmap coverS;
	
	/**
	 * View Sizes
	 */
	private int[] fontSize;
	/**
	 * Font sizes are in pixels for the inner number, the value/target line and the outer text, in
	 * that order; the offsets place the value/target line above center and the outer text below
	 * it.
	 */
	private int[] fontSizeL;
	private int[] fontSizeS;
	private int[] offset;
	private int[] offsetL;
	private int[] offsetS;
	
	private int value;
	private int target;
	/**
	 * Large center number; the two-argument setValue makes it equal to value.
	 */
	private int innerValue;
	private Context context;

	public TargetGaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent(context, attrs);
	}
	
	public TargetGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initComponent(context, attrs);
	}

	private void initComponent(Context context, AttributeSet attrs) {
		this.context = context;
		// Attributes are read and then recycled; a missing gauge_text becomes an empty string.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TargetGaugeView);
		gaugeType = a.getInt(R.styleable.TargetGaugeView_gauge_type, 0);
		text = a.getString(R.styleable.TargetGaugeView_gauge_text);
		if (text == null) {
			text = "";
		}
		a.recycle();
		
		gaugePaint = new Paint();
		gaugePaint.setAntiAlias(true);
		gaugePaint.setColor(Color.rgb(27, 64, 101));
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.rgb(0, 255, 247));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		
		/*
		 * Initialize large gauge sizes
		 */
		panelL = BitmapFactory.decodeResource(context.getResources(), R.drawable.band_gauge_l01);
		coverL = BitmapFactory.decodeResource(context.getResources(), R.drawable.band_gauge_l02);
		// Sizes are given in dp and converted to pixels once for the current screen density.
		fontSizeL = new int[]{dpToPx(32), dpToPx(15), dpToPx(20)};
		offsetL = new int[]{dpToPx(30), dpToPx(45)};
		
		/*
		 * Initialize small gauge sizes
		 */
		panelS = BitmapFactory.decodeResource(context.getResources(), R.drawable.band_gauge_s01);
		coverS = BitmapFactory.decodeResource(context.getResources(), R.drawable.band_gauge_s02);
		fontSizeS = new int[]{dpToPx(24), dpToPx(10), dpToPx(12)};
		offsetS = new int[]{dpToPx(18), dpToPx(26)};
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (gaugeType == TYPE_LARGE) {
			panel = panelL;
			cover = coverL;
			fontSize = fontSizeL;
			offset = offsetL;
		} else {
			panel = panelS;
			cover = coverS;
			fontSize = fontSizeS;
			offset = offsetS;
		}
		
		setMeasuredDimension(panel.getWidth(), panel.getHeight());
		rectF = new RectF(0, 0, panel.getWidth(), panel.getHeight());
	}
	
	/**
	 * Set Outer Text
	 */
	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}
	
	public void setInnerValue(String text) {
	}
	
	/**
	 * Set the value and target; the gauge shows value as a percentage of target.
	 */
	public void setValue(int value, int target) {
		this.innerValue = value;
		setValue(value, target, innerValue);
	}
	
	/**
	 * Set the value and target; the gauge shows value as a percentage of target.
	 */
	public void setValue(int value, int target, int innerValue) {
		this.value = value;
		this.innerValue = innerValue;
		this.target = target;
		
		// The angle is percent times 3.6 minus 360, capped at 0, so 5000 of 10000 gives 50 percent
		// and -180 degrees, 0 progress gives -360, and reaching or passing the target gives 0.
		float percent = (float)value/target*100;
		this.angle = (float) (percent*3.6-360);
		if (this.angle >0) {
			this.angle = 0;
		}
		postInvalidate();
	}
	
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (panel != null) {
			canvas.drawBitmap(panel, 0, 0, gaugePaint);
			// A negative sweep runs counterclockwise from the top, so the dark sector covers the
			// share still missing and disappears once the target is reached.
			canvas.drawArc(rectF, -90, angle, true, gaugePaint);
			canvas.drawBitmap(cover, 2, 2, gaugePaint);
			
			textPaint.setTextSize(fontSize[0]);
			// The baseline is moved down by half the font size, less 3 dp, so the number sits
			// roughly centered vertically.
			canvas.drawText("" + innerValue, panel.getWidth()/2, panel.getHeight()/2 + (fontSize[0]/2) - dpToPx(3), textPaint);
			
			textPaint.setTextSize(fontSize[1]);
			canvas.drawText(value + "/" + target, panel.getWidth()/2, panel.getHeight()/2-offset[0], textPaint);
			
			textPaint.setTextSize(fontSize[2]);
			canvas.drawText(text, panel.getWidth()/2, panel.getHeight()/2+offset[1], textPaint);
		}
		super.onDraw(canvas);
	}
}
