/*
 * Draws a horizontal pill-shaped bar: a background pill in one color with a fill over it in
 * another color, whose length is width × progress / max. When the view is inflated from XML,
 * colors, max and progress come from the lenwave styleable attributes. setMax and setProgress
 * change them at runtime and invalidate the view. Values are not clamped, so the branches in
 * onDraw decide what out-of-range values show.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talvidex.lenwave.R;

public class ProgressView extends View {

    private int backgroundColor;
    private int progressColor;

    private Paint backgroundPaint;
    private Paint progressPaint;

    private int max = 100;
    private int progress = 0;
    private int viewHeight  = 0;		
    private int trackEnd  = 0;



    /** ---------------------- constructor ------------------------ */
    public ProgressView(Context context) {
        super(context);
        applyAttributes(context, null);
    }
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }
    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }
    /** ---------------------- constructor ------------------------ */

    /**
     * 解析自定义属性，设置相关参数
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lenwave);
            // The hex defaults carry no alpha byte, so the setAlpha(0xff) calls below are what
            // make them opaque. Without attrs the colors stay 0, and the paints come out opaque
            // black.
            backgroundColor = a.getColor(R.styleable.lenwave_backgroundColor, 0x54bcf9);
            progressColor = a.getColor(R.styleable.lenwave_roundProgressColor, 0x247eb3);
            max = a.getInteger(R.styleable.lenwave_max, 100);
            progress = a.getInteger(R.styleable.lenwave_progress, 0);
            a.recycle();
        }
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setAlpha(0xff);
        backgroundPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setAlpha(0xff);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制进度
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Double division: max 0 with a non-negative progress gives NaN or infinity, which matches
        // no branch below, so only the background is drawn.
        float mRatio = (float) (progress*1.0 / max);		
        viewHeight = getHeight(); 	
        trackEnd = getWidth() - getHeight() / 2;
        // Background pill: a left half-disc (from 90° sweeping 180°), a middle rectangle between
        // the cap centers, and a right half-disc.
        canvas.drawArc(new RectF(0, 0, getHeight(), getHeight()), 90, 180, true, backgroundPaint);
        canvas.drawRect(getHeight() / 2, 0, getWidth() - getHeight() /2, getHeight(),backgroundPaint);
        canvas.drawArc(new RectF(getWidth() - getHeight(), 0, getWidth(),  getHeight()), 270, 180, true, backgroundPaint);
        //开始绘制进度部分
        if(getWidth()*mRatio<= viewHeight/2){
            canvas.drawArc(new RectF(0, 0, getHeight(), getHeight()), 90, 180, true, progressPaint);
        }else if(getWidth()*mRatio< viewHeight){
            canvas.drawArc(new RectF(0, 0, getHeight(), getHeight()), 90, 180, true, progressPaint);
            canvas.drawRect(getHeight() / 2,0, getWidth()*mRatio, getHeight(),progressPaint);
        }else if(getWidth()*mRatio<= trackEnd){
            canvas.drawArc(new RectF(0, 0, getHeight(), getHeight()), 90, 180, true, progressPaint);
            canvas.drawRect(getHeight() / 2,0, getWidth()*mRatio - viewHeight/2, getHeight(),progressPaint);
            Path path = new Path();
            // The triangle starts 1 pixel before the rectangle's end, so no gap shows between
            // them.
            path.moveTo(getWidth()*mRatio - viewHeight/2 -1, 0);
            path.lineTo(getWidth()*mRatio, 0);
            path.lineTo(getWidth()*mRatio - viewHeight/2 -1, getHeight());
            path.close();
            canvas.drawPath(path,progressPaint);
        }else if(getWidth()*mRatio< getWidth()){
            canvas.drawArc(new RectF(0, 0, getHeight(), getHeight()), 90, 180, true, progressPaint);
            canvas.drawRect(getHeight() / 2,0, getWidth() - getHeight() /2, getHeight(),progressPaint);
        }else if((int)(getWidth() * mRatio)==getWidth()){
            canvas.drawArc(new RectF(0, 0, getHeight(), getHeight()), 90, 180, true, progressPaint);
            canvas.drawRect(getHeight() / 2,0, getWidth() - getHeight() /2, getHeight(),progressPaint);
            canvas.drawArc(new RectF(getWidth() - getHeight(), 0, getWidth(),  getHeight()), 270, 180, true, progressPaint);
        }



    }


    /**
     * 设置最大值，并设置更新UI
     * @param max 最大值
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * 设置当前值，并设置更新UI
     * @param progress 当前值(必须在 0 ~ 最大值 之间)
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
