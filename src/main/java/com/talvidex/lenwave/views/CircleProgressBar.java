/*
 * Draws a circular progress indicator: a thin background ring, a thicker arc or a filled wedge for
 * progress out of max, a centred percent text, and a centre drawable while the percent is 0. The
 * constructor reads colours, sizes, max and style from R.styleable.lenwave. setProgress clamps its
 * value and uses postInvalidate, so it can be called from a non-UI thread. Style 0 draws an arc
 * with text and style 1 a wedge without text.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talvidex.lenwave.R;

public class CircleProgressBar extends View {
    private int progress;//当前进度
    private Drawable centerDrawable;
    private Paint paint = new Paint(); //画笔
    private int cricleColor; //圆环的颜色
    private int cricleProgressColor; //圆环进度的颜色
    private int textColor; //中间进度百分比的字符串的颜色
    private float textSize; //中间进度百分比的字符串的字体大小
    private float roundWidth; //圆环的宽度
    private int max ;//最大进度
    private boolean showText; //是否显示中间的进度
    private int progressStyle; //进度显示风格
    /**
     * Resource id for the centre drawable, 0 until setCenterIcon; getCenterDrawable swallows the
     * exception a bad id raises, leaving no drawable.
     */
    private int centerIcon; //中间logo

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    //初始化控件 获取自定义属性
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The indices are those of R.styleable.lenwave. The second argument
        // of each call is its default.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.lenwave); //得到styleable里面相关属性的集合的一个类,mTypedArray
        cricleColor = mTypedArray.getColor(R.styleable.lenwave_roundColor, -12068689);
        cricleProgressColor = mTypedArray.getColor(R.styleable.lenwave_roundProgressColor, -1);
        textColor = mTypedArray.getColor(R.styleable.lenwave_textColor, -1);
        textSize = mTypedArray.getDimensionPixelSize(R.styleable.lenwave_textSize, 45);
        roundWidth = mTypedArray.getDimension(R.styleable.lenwave_roundWidth, 3);

        max = mTypedArray.getInteger(R.styleable.lenwave_max, 100);
        showText = mTypedArray.getBoolean(R.styleable.lenwave_textIsDisplayable, true);
        progressStyle = mTypedArray.getInt(R.styleable.lenwave_progressStyle, 0);
        mTypedArray.recycle();
    }
    //画图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth()/2; //获取圆心的x坐标
        // Half the stroke is taken off so the ring's outer edge meets the view's sides. Only the
        // width is used, also for the centre y. Example: width 200, roundWidth 3 gives centre 100,
        // radius 98.
        int radius = (int) (centre - roundWidth/2); //圆环的半径
        paint.setColor(cricleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); //圆环边缘平滑
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环

        /**
         * 画进度百分比
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text vertically, since top is negative. Example: height 200, top -40, bottom
        // 10 gives (200 - 10 + 40) / 2 = 115.
        int textY =  (int) (getHeight() - fontMetrics.bottom - fontMetrics.top)/2;
        // Truncates: progress 2 of max 3 gives 66.
        int percent = (int)(((float)progress / (float)max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
        float textWidth = paint.measureText(percent + "%");  //测量字体宽度

        //画中间百分比
        if(showText && percent != 0 && progressStyle == 0){
            // Text is hidden at 0 percent and in style 1.
            canvas.drawText(percent + "%", centre, textY, paint);
        }

        //画圆心logo
        if (percent<=0) {
            // Shown only while the truncated percent is 0, for example progress 0 of 100, so text
            // and icon never appear together.
            Drawable drawable = getCenterDrawable();
            if (drawable != null) {
                int left = (getWidth() - drawable.getIntrinsicWidth()) / 2;
                int top = (getHeight() - drawable.getIntrinsicHeight()) / 2;
                drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
        }
        /**
         * 画圆弧 ，画圆环的进度
         */
        int innerRadius = (int) (centre - roundWidth * 2); //内圆半径
        // The arc radius is centre - 2 × roundWidth with a stroke of 2 × roundWidth, so it spans
        // from centre - 3rw to centre - rw, just inside the outer ring, which spans centre - rw to
        // centre.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth*2);  //进度圆弧的宽度

        paint.setColor(cricleProgressColor);  //设置进度的颜色
        // Skipping max 0 avoids a division by zero in the sweep.
        if (max>0) {
            RectF oval = new RectF(centre - innerRadius, centre - innerRadius, centre
                    + innerRadius, centre + innerRadius);  //用于定义的圆弧的形状和大小的界限

            switch (progressStyle) {
                case 0:{
                    paint.setStyle(Paint.Style.STROKE);
                    // The sweep starts at 3 o'clock and runs clockwise in whole degrees: progress
                    // 25 of 100 gives 90.
                    canvas.drawArc(oval, 0, progress*360 / max, false, paint); //根据进度画圆弧
                    break;
                }
                case 1:{
                    // Using the centre draws a wedge; style values other than 0 and 1 draw no
                    // progress at all.
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    if(progress !=0)
                        canvas.drawArc(oval, 0, progress*360 / max, true, paint);  //根据进度画扇形
                    break;
                }

            }
        }
    }
    //获取最大进度
    public synchronized int getMax() {
        return max;
    }
    //设置最大进度
    public synchronized void setMax(int max) {
        // Stores max only: the current progress is not clamped again and nothing is redrawn.
        if(max < 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }
    //获取进度
    public synchronized int getProgress() {
        return progress;
    }
    //设置进度 此为线程安全控件，由于考虑多线的问题，需要同步
    //刷新界面调用postInvalidate()能在非UI线程刷新
    public synchronized void setProgress(int progress) {
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped to max and negatives are rejected, so the stored progress
        // always lies within 0 to max.
        if(progress > max){
            progress = max;
        }
        if(progress <= max){
            this.progress = progress;
            postInvalidate();
        }

    }

    /**
     * Loads the drawable once and caches it; any lookup failure leaves it null, and onDraw then
     * draws no icon.
     */
    public Drawable getCenterDrawable() {
        if (centerDrawable==null){
            try {
                centerDrawable = this.getContext().getResources().getDrawable(centerIcon);
            }catch (Exception e){

            }
        }
        return centerDrawable;
    }

    public int getCenterIcon() {
        return centerIcon;
    }

    /**
     * Clears the drawable cached by getCenterDrawable and redraws.
     */
    public void setCenterIcon(int ico) {
        centerIcon = ico;
        centerDrawable = null;
        postInvalidate();
    }

    public int getCricleColor() {
        return cricleColor;
    }

    /**
     * These colour, size and width setters only store their value; it shows at the next draw that
     * something else triggers.
     */
    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
