/*
 * Draws a battery background bitmap with a coloured fill whose width shows the charge. setProgress
 * takes 0 to 100 for a level, 101 for charging and 102 for full, chooses the colour (red at 20 or
 * below) and starts or stops the animation. The charging animation is Handler message 101, which
 * widens the fill by 20 percent every chargingDelay ms and cycles 20 to 100 while the level stays
 * 101. Detaching from the window cancels a pending step and attaching again resumes it.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;

public class BatteryView extends View {

    /**
     * Default fill and text colour, restored whenever the level leaves the low range.
     */
    private int batteryColor = -11613321;

    /**
     * Starts at 101, so a fresh view shows a 20 percent charging fill, but nothing is queued until
     * setProgress(101).
     */
    private int batteryLevel = 101;

    /**
     * Current fill of the charging animation, stepped 20, 40, 60, 80, 100, then back to 20.
     */
    private int chargingPercent = 20;

    /**
     * Milliseconds between animation steps.
     */
    private int chargingDelay = 1500;

    /**
     * Set on detach when a step was pending, so that attaching again can reschedule it.
     */
    private boolean chargingPaused;


    private Paint levelPaint;
    private Paint textPaint;
    private Bitmap batteryBitmap;

    public BatteryView(Context context) {
        super(context);
        initView(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * onDraw takes all its sizes from this bitmap, so it must be decoded before the first draw.
     */
    private void initView(Context context) {
        if (batteryBitmap != null)
            batteryBitmap.recycle();
        batteryBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ico_battery_bg);


        levelPaint = new Paint();
        //指定画笔颜色
        levelPaint.setColor(batteryColor);
        //使用抗锯齿功能
        levelPaint.setAntiAlias(true);
        //设置画笔的透明度
        levelPaint.setAlpha(255);
        levelPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        //指定画笔颜色
        textPaint.setColor(batteryColor);
        //使用抗锯齿功能
        textPaint.setAntiAlias(true);
        //设置画笔的透明度
        textPaint.setAlpha(255);
        textPaint.setStyle(Paint.Style.FILL);
        //设置文字大小
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.text_14);
        textPaint.setTextSize(textSize);

    }

    /**
     * 设置颜色
     *
     * @param color
     */
    public void setBatteryColor(int color) {
        // Stores the colour without updating the paints or redrawing; setProgress later replaces
        // it with its own choice.
        batteryColor = color;
    }

    /**
     * 设置电池电量
     *
     * @param level 0-100 为电量，101 为充电动画，102 为满格
     */
    public void setProgress(int level) {
        // A plain level stops any running charge animation so it cannot overwrite the fill.
        if (level >= 0 && level <= 100) {
            if (level <= 20)
                batteryColor = Color.RED;
            else
                batteryColor = -11613321;
            if (animationHandler.hasMessages(101))
                animationHandler.removeMessages(101);
        } else if (level == 101) {
            batteryColor = -11613321;
            // Queues only when nothing is pending, so repeated calls do not stack up faster steps.
            if (!animationHandler.hasMessages(101))
                animationHandler.sendEmptyMessageDelayed(101, chargingDelay);

        } else if (level == 102) {
            batteryColor = -11613321;
            if (animationHandler.hasMessages(101))
                animationHandler.removeMessages(101);

        }


        // Values outside 0 to 102 are stored as well; colour and animation stay as they were, and
        // onDraw then draws only the background.
        batteryLevel = level;
        textPaint.setColor(batteryColor);
        levelPaint.setColor(batteryColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bw = batteryBitmap.getWidth();
        int bh = batteryBitmap.getHeight();

        // The fill area is inset 7 dp across and 4 dp down from the bitmap, and lw is the fill
        // width at 100 percent.
        int lw = bw - DensityUtils.dip2px(getContext(), 7);
        int lh = bh - DensityUtils.dip2px(getContext(), 4);

        // The bitmap is drawn at its own size, left-aligned and centred vertically in the view.
        RectF rectF = new RectF(0, (getHeight() - bh) / 2, bw, bh + (getHeight() - bh) / 2);
        canvas.drawBitmap(batteryBitmap, null, rectF, new Paint());//绘制背景
        if (batteryLevel == 101) {
            // Example: lw 100 at 40 percent gives a 40 px fill, starting 2 dp from the left edge
            // and centred vertically.
            Float level = Float.valueOf(lw * chargingPercent) / 100;//电量 剩余的电池电量颜色区域

            RectF rectFl = new RectF(DensityUtils.dip2px(getContext(), 2), (getHeight() - lh) / 2, level + DensityUtils.dip2px(getContext(), 2), lh + (getHeight() - lh) / 2);

            canvas.drawRect(rectFl, levelPaint);
            String radiusLevel = getContext().getString(R.string.battery_Charging);//充电中

        } else if (batteryLevel >= 0 && batteryLevel < 101) {
            // Covers 0 to 100, so 100 draws the full width just as 102 does.
            Float level = Float.valueOf(lw * batteryLevel) / 100;//电量 剩余的电池电量颜色区域

            RectF rectFl = new RectF(DensityUtils.dip2px(getContext(), 2), (getHeight() - lh) / 2, level + DensityUtils.dip2px(getContext(), 2), lh + (getHeight() - lh) / 2);

            canvas.drawRect(rectFl, levelPaint);
            String radiusLevel = batteryLevel + "%";

        } else if (batteryLevel == 102) {

            Float level = Float.valueOf(lw * 100) / 100;//电量 剩余的电池电量颜色区域

            RectF rectFl = new RectF(DensityUtils.dip2px(getContext(), 2), (getHeight() - lh) / 2, level + DensityUtils.dip2px(getContext(), 2), lh + (getHeight() - lh) / 2);

            canvas.drawRect(rectFl, levelPaint);
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if a step was pending at detach and the view is still in charging mode.
        if (chargingPaused && batteryLevel == 101 && !animationHandler.hasMessages(101))
            animationHandler.sendEmptyMessageDelayed(101, chargingDelay);
        chargingPaused = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending steps are remembered and then removed, so the handler stops invalidating a view
        // that is off the window.
        chargingPaused = animationHandler.hasMessages(101);
        animationHandler.removeMessages(101);
        super.onDetachedFromWindow();
    }

    /**
     * The handler uses the looper of the thread that built the view. Each message 101 reschedules
     * itself only while batteryLevel is 101, so the chain ends at the first step after the level
     * changes.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (batteryLevel == 101) {
                    chargingPercent = chargingPercent + 20;
                    if (chargingPercent > 100)
                        chargingPercent = 20;
                    invalidate();
                    animationHandler.sendEmptyMessageDelayed(101, chargingDelay);
                }
            }
        }
    };
}
