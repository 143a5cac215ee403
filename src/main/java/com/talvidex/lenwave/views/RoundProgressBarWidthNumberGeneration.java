/*
 * Draws a circular progress indicator: a thin translucent ring around a thick round-capped arc
 * that sweeps clockwise from the top in proportion to getProgress() over getMax(), shaded by a
 * diagonal gradient. The constructor reads an optional radius attribute and sets up the inherited
 * paint. onMeasure then fixes the stroke widths, forces a square size and recomputes radius and
 * maxStrokeWidth, which onDraw uses, so drawing depends on a prior measure pass.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.talvidex.lenwave.R;

public class RoundProgressBarWidthNumberGeneration extends HorizontalProgressBarWithNumber
{

	private int radius = dpToPx(30);
	
	private int maxStrokeWidth ;
	
	public RoundProgressBarWidthNumberGeneration(Context context)
	{
		this(context, null);
	}

	public RoundProgressBarWidthNumberGeneration(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		// Both heights are scaled here, but onMeasure overwrites them with fixed values before any
		// drawing.
		progressBarHeight = (int) (reachedHeight * 2.5f);
		reachedHeight = (int) (reachedHeight * 2.5f);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBarWidthNumber);
		radius = (int) a.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, radius);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);  //消除锯齿  
		paint.setDither(true); // 设置防抖动
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec)
	{	
		progressBarHeight = 20;
		reachedHeight = dpToPx(25);
		maxStrokeWidth = Math.max(progressBarHeight, reachedHeight);
		// Desired side is the padding, the circle diameter and one full stroke, which is half a
		// stroke on each side of the circle.
		int width = getPaddingLeft() + getPaddingRight() + radius * 2 + maxStrokeWidth;
		int resolvedWidth = resolveSize(width, widthMeasureSpec);
		// Height is resolved against the same desired size and the smaller result is kept, so the
		// view stays square.
		int resolvedHeight = 	resolveSize(width, heightMeasureSpec);
		int size = Math.min(resolvedWidth, resolvedHeight);
		// Radius is recomputed from the final size, e.g. size 200, padding 10+10 and stroke 75
		// give (200-20-75)/2 = 52.
		radius = (size - getPaddingLeft() - getPaddingRight() - maxStrokeWidth) / 2;
		setMeasuredDimension(size, size);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		String text = getProgress() + "%" ; 
		float textWidth = paint.measureText(text);
		float yoffset = (paint.descent() + paint.ascent()) / 2;
		
		canvas.save();
		// Insets by padding plus half the stroke, because a stroke is centred on the oval's edge
		// and would otherwise be clipped at the left and top.
		canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2);
		
		Paint arcPaint = new Paint ();
		
		/*******************外层圈*******************/
		arcPaint.setStyle(Paint.Style.STROKE);
		ringColor = 0x254396C7;
		arcPaint.setColor(ringColor);
		arcPaint.setAntiAlias(true);  //消除锯齿  
		arcPaint.setDither(true); // 设置防抖动
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setStrokeWidth(4 );
		
		canvas.drawCircle(radius , radius , radius + dpToPx(10) , arcPaint);
		
        paint.setColor(progressColor);
 		paint.setStrokeWidth(progressBarHeight);
		
		// For example, progress 25 of max 100 gives 0.25 * 360 = 90 degrees.
		float sweepAngle = getProgress() * 1.0f / getMax() * 360;
		LinearGradient lg = new LinearGradient(radius * 2,0,0,radius * 2, new int[] {Color.parseColor("#54bcf9"),
				Color.parseColor("#ff344c")}, null,
				Shader.TileMode.CLAMP);
		paint.setShader(lg);
		
		RectF oval = new RectF(0,0,radius * 2,radius * 2);
		// Starts at -90 degrees, the top of the circle.
		canvas.drawArc(oval, -90, sweepAngle , false, paint);
		
		canvas.restore();
		
	}

}
