/*
 * Draws a horizontal progress bar across the middle half of its height. A pointer and a rounded
 * box sit at the fill's right edge, and the box shows the raw progress number. Progress may exceed
 * max: onDraw fills by progress modulo max, and updateColors picks darker track and fill colors
 * from stageColors for each full multiple of max passed. setProgress and setMax only store values
 * and request a redraw. All geometry is recomputed in onDraw from the current size.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;

public class TaskProgressView extends View {
    private Context context;

    private Paint progressPaint;
    private Paint trackPaint;
    private Paint textPaint;
    private int trackColor = 0xFFD3F5E4;
    private int progressColor = 0xFF8AE8B9;
    /**
     * Ordered from light to dark. Each stage uses one entry as track and the next as fill, so at
     * least two entries are needed.
     */
    private int stageColors[] = {0xFFD3F5E4, 0xFF8AE8B9, 0xFF23CD77};
    private int max = 100;
    private int progress = 0;
    private float barTop;
    private float barHeight;

    public TaskProgressView(Context context) {
        super(context);
        init(context);
    }


    public TaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public TaskProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        // 去除锯齿
        trackPaint.setAntiAlias(true);
        // 设置Alpha不透明度
        trackPaint.setAlpha(255);
        // 进入设置画笔样式为FILL
        trackPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setAlpha(255);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(255);
        textPaint.setStyle(Paint.Style.FILL);
        //注意文字大小
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_14));
    }


    /**
     * 在onDraw方法中实现该View
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateColors();
        int width = getWidth();
        int height = getHeight();
        // Integer division: a 41px-high view gets a 20px bar starting 10px down.
        barHeight = height / 2;
        barTop = height / 4;
        RectF rectTrack = new RectF(0, barTop, width, barTop + barHeight); // 矩形区域
        canvas.drawRect(rectTrack, trackPaint); // 绘制矩形
        // The span reserves 55dp (a 5dp pointer plus a 50dp box) so the box stays inside the view
        // at full fill. With max 100, progress 150 fills 50%. Progress 200 leaves remainder 0, so
        // min(200, 100) = 100 gives a full bar, while progress 0 stays empty.
        float progressWidth = (progress % max == 0 ? Math.min(progress, max) : progress % max) * 1.0f / max * (width - (DensityUtils.dp2px(context, 5) + DensityUtils.dp2px(context, 50)));// 获取进度的x坐标
        RectF rectProgress = new RectF(0, barTop, progressWidth, barTop + barHeight); // 矩形区域
        canvas.drawRect(rectProgress, progressPaint); // 绘制矩形
        drawIndicator(canvas, progressWidth);
        drawLabel(canvas, progressWidth);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        // Zero is ignored, so progress / max and progress % max in onDraw never divide by zero.
        if (max != 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * 绘制进度指示
     */
    private void drawIndicator(Canvas canvas, float progressWidth) {
        Path path = new Path();
        // The polygon runs from the bar's top and bottom at the fill edge out to the full view
        // height 5dp to the right. That forms a wedge joining the bar to the box.
        path.moveTo(progressWidth, barTop);// 此点为多边形的起点
        path.lineTo(progressWidth + DensityUtils.dp2px(context, 5), 0);
        path.lineTo(progressWidth + DensityUtils.dp2px(context, 10), 0);
        path.lineTo(progressWidth + DensityUtils.dp2px(context, 10), getHeight());
        path.lineTo(progressWidth + DensityUtils.dp2px(context, 5), getHeight());
        path.lineTo(progressWidth, barTop + barHeight);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, progressPaint);
        // The box is 50dp wide and full height, starting where the wedge ends. drawLabel centers
        // the number across the same 55dp span from the fill edge.
        RectF rectProgressProgress = new RectF(progressWidth + DensityUtils.dp2px(context, 5), 0, progressWidth + DensityUtils.dp2px(context, 5) + DensityUtils.dp2px(context, 50), getHeight()); // 进度矩形
        canvas.drawRoundRect(rectProgressProgress, DensityUtils.dp2px(context, 5), DensityUtils.dp2px(context, 5), progressPaint);
    }


    /**
     * 绘制进度指示label
     */
    private void drawLabel(Canvas canvas, float progressWidth) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        float fontWidth = textPaint.measureText(progress + "");
        // The baseline is placed at (height + font height) / 2 and then lifted 3dp to bring the
        // digits near the vertical middle.
        canvas.drawText(progress + "", progressWidth + (DensityUtils.dp2px(getContext(), 5) + DensityUtils.dp2px(context, 50) - fontWidth) / 2, (getHeight() + fontHeight) / 2 - DensityUtils.dp2px(getContext(), 3), textPaint);
    }

    private void updateColors() {
        // Counts the full multiples of max passed. With max 100, progress 150 gives stage 1, so
        // the track is stageColors[1] and the fill is stageColors[2]. Progress 250 gives stage 2,
        // which is past the table, so the else branch keeps the last two colors.
        int stage = progress / max;
        if (stage < stageColors.length - 1) {
            trackColor = stageColors[stage];
            progressColor = stageColors[stage + 1];
        } else {
            trackColor = stageColors[stageColors.length - 2];
            progressColor = stageColors[stageColors.length - 1];
        }
        progressPaint.setColor(progressColor);
        trackPaint.setColor(trackColor);
    }
}
