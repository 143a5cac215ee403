/*
 * A SeekBar that paints a bitmap balloon above the thumb, with the current value as text inside
 * it. Values are the SeekBar's 0-based progress shifted by minProgress. The label rounds them up
 * to a multiple of progressStep or, for the "duration" type, shows minutes. init installs
 * changeListener and pads the view to make room for the balloon. onDraw rebuilds the label into
 * text on each frame; getCommonProgress reads it back, and the ProgressCallback is not called
 * until it is set.
 */
package com.talvidex.lenwave.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.talvidex.lenwave.R;

/**
 * 显示数字的SeekBar
 * 
 */
@SuppressLint("DrawAllocation")
public class NumberSeekBar extends SeekBar {

	private Context context;
	/**
	 * 显示的文字
	 */
	private String text;
	/**
	 * Gates setPadding. While the SeekBar constructor runs, field initializers have not run yet,
	 * so this is still false and any padding applied then is ignored.
	 */
	private boolean paddingEnabled = true;
	/**
	 * 自定义控件中图片的高度
	 */
	private float bitmapHeight;
	private float bitmapWidth;
	/**
	 * 原始SeekBar的padding值
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * 默认文字大小
	 */
	private int textSize = 13; 

	private int textPaddingLeft;
	private int textPaddingTop;
	private int imagePaddingLeft;
	private int imagePaddingTop;

	/**
	 * progressStep rounds the label and is the half-minute threshold in formatDuration. It must be
	 * nonzero, since onDraw and the change listener both divide by it.
	 */
	private int minProgress = 0;
	private int progressStep = 1;
	private String progressType = "normal";

	/**
	 *绘制文字的Paint 
	 */
	private Paint textPaint;
	private float textWidth;
	private ProgressCallback callback;
	private Resources resources;
	private Bitmap bitmap;



	@SuppressLint("DrawAllocation")
	public NumberSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public NumberSeekBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 重写setPadding方法
	 * 因为进度条不可以直接设置padding，此处改变padding为单独的方法setMyPadding
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (paddingEnabled) {
			super.setPadding(left, top, right, bottom);
		}
	}

	private void init() {
		// changeListener is a field initializer, so it is already set when a constructor reaches
		// init; it forwards events to the ProgressCallback.
		super.setOnSeekBarChangeListener(changeListener);
		resources = getResources();
		initBitmap();
		initTextPaint();
		// paddingEnabled只在applyPadding和setMyPadding中临时设为true，其他时候都是false
		applyPadding();
	}

	private void initTextPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
	}

	private void initBitmap() {
		bitmap = BitmapFactory.decodeResource(resources,
				R.mipmap.popwindow_bg1);
		if (bitmap != null) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		} else {
			bitmapWidth = 0;
			bitmapHeight = 0;
		}
	}

	/**
	 * 此处绘图要对捕获异常
	 */
	@Override
	synchronized protected void onDraw(Canvas canvas) {
		// 此处有时候可能会捕获到空指针异常
		try {
			super.onDraw(canvas);
			// 按步长向上取整
			int steps = getValue()/progressStep;
			if (getValue()%progressStep  != 0) {
				steps++;
			}
			text = "" + steps*progressStep;
			//将时长按照分钟显示
			if(progressType.equals("duration")){
				text = formatDuration(getValue());
			}
			textWidth = textPaint.measureText(text); 
			Rect rect = getProgressDrawable().getBounds();
			// Integer math maps progress to a pixel offset along the progress drawable: width 300,
			// progress 25 and max 100 give 75. With max 0 the division throws, and the catch skips
			// the balloon for that frame.
			float bitmapX = rect.width()*getProgress()/getMax() + this.imagePaddingLeft + this.paddingLeft;
			float bitmapY = this.imagePaddingTop + this.paddingTop - 10;
			// Centers the label on the balloon; it adds textPaddingLeft but not imagePaddingLeft.
			float textX = rect.width()*getProgress()/getMax() + bitmapWidth/2-textWidth/2
					+ this.textPaddingLeft + this.paddingLeft;
			float textY = bitmapY + (float)(this.textPaddingTop) + bitmapHeight/2 + getTextHeight()/4 - 5;
			canvas.drawBitmap(bitmap,bitmapX,bitmapY,textPaint);
			canvas.drawText(text, textX, textY, textPaint);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyPadding() {
		// Top padding reserves the full bitmap height and each side reserves half its width, so
		// the balloon centered over the thumb at either end stays inside the view.
		int top = getBitmapHeight() + this.paddingTop;
		int left = getBitmapWidth()/2 + this.paddingLeft;
		int right = getBitmapWidth()/2 + this.paddingRight;
		int bottom = this.paddingBottom;
		paddingEnabled = true;
		setPadding(left, top, right, bottom);
		paddingEnabled = false;
	}

	public void setBitmap(int id) {
		// A resource that fails to decode gives zero size, so no space is reserved for the
		// balloon.
		bitmap = BitmapFactory.decodeResource(this.resources, id);
		if (bitmap != null) {
			this.bitmapWidth = (float) bitmap.getWidth();
			this.bitmapHeight = (float) bitmap.getHeight();
		} else {

			this.bitmapWidth = 0.0F;
			this.bitmapHeight = 0.0F;
		}
		applyPadding();
	}

	/**
	 * 这个方法是用来使SeekBar的padding值不会压缩进度条
	 */
	public void setMyPadding(int left, int top, int right, int bottom) {
		// Stores the base padding that onDraw adds to its coordinates, then pads with the same
		// bitmap allowance as applyPadding.
		paddingTop = top;
		paddingLeft = left;
		paddingRight = right;
		paddingBottom = bottom;
		paddingEnabled = true;
		setPadding(left + getBitmapWidth() / 2, top + getBitmapHeight(), right + getBitmapWidth() / 2, bottom);
		paddingEnabled = false;
	}

	public void setTextSize(int size) {
		textSize = size;
		textPaint.setTextSize(size);
	}
	
	public void setTextColor(int color) { 
		textPaint.setColor(color); 
	}
	/**
	 * 这里的padding表示文字的坐标与可变滑块的中心点相差多少
	 */
	public void setTextPadding(int top, int left) {
		textPaddingLeft = left;
		textPaddingTop = top;
	}

	public void setImagePadding(int top, int left) {
		imagePaddingLeft = left;
		imagePaddingTop = top;
	}

	private int getBitmapWidth() {
		return (int) Math.ceil(bitmapWidth);
	}

	private int getBitmapHeight() {
		return (int) Math.ceil(bitmapHeight);
	}

	private float getTextHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.top) + 2;
	}

	public int getTextpaddingleft() {
		return textPaddingLeft;
	}

	public int getTextpaddingtop() {
		return textPaddingTop;
	}

	public int getImagepaddingleft() {
		return imagePaddingLeft;
	}

	public int getImagepaddingtop() {
		return imagePaddingTop;
	}

	public int getTextsize() {
		return textSize;
	}

	/**
	 * Call this before setMaxValue and setValue, since both subtract the current minProgress. For
	 * example, min 10 with setMaxValue(60) stores 50.
	 */
	public void setMinProgress(int minProgress,int progressStep){
		this.minProgress = minProgress;
		this.progressStep = progressStep;
	}

	public synchronized int getValue() {
		return super.getProgress()+minProgress;
	}
	/**
	 * Parses the label from the last onDraw, so it can lag behind the progress until the next
	 * draw. It returns 0 before the first draw or for a non-integer label such as the duration
	 * "2.5".
	 */
	public synchronized int getCommonProgress() {
		try{
			return Integer.valueOf(text);
		}catch (Exception e) {
			return 0;
		}
	}
	public synchronized String getDurationProgress(){
		if(progressType.equals("duration")){
			return formatDuration(super.getProgress()+minProgress);
		}
		return ""+(super.getProgress()+minProgress);
	}
	public void setValue(int progress) {
		super.setProgress(progress-minProgress);
	}
	public synchronized void setMaxValue(int max) {
		super.setMax(max-minProgress);
	}
	public int getMaxValue() {
		return super.getMax()+minProgress;
	}
	public void setOnSeekBarChangeListener(ProgressCallback callback) {
		this.callback = callback;
	}
	
	public void setType(String type){
		this.progressType = type;
	}

	public static interface ProgressCallback {
		void stopTracking(SeekBar seekBar);

		void startTracking(SeekBar seekBar);
		
		void updateDuration(SeekBar seekBar,String progress,boolean fromUser);

		void updateProgress(SeekBar seekBar, int progress, boolean fromUser);
	}

	public SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progressChanged, boolean fromUser) {
			// text is null until the first onDraw, so changes made before the view has drawn are
			// not reported.
			if (callback != null&&text!=null) {
				//时长按照分钟展示
				if(progressType.equals("duration")){
					callback.updateDuration(seekBar, getDurationProgress(), fromUser);
				}else{
					// 按步长向上取整，与onDraw中的计算一致
					int steps = getValue()/progressStep;
					if (getValue()%progressStep != 0) {
						steps++;
					}
					callback.updateProgress(seekBar, steps*progressStep, fromUser);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (callback != null) {
				callback.startTracking(seekBar);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (callback != null) {
				callback.stopTracking(seekBar);
			}
		}
	};
	/**
	 * 将时长转换为分钟
	 */
	private  String formatDuration(int progress){
		// Divides by 60 into whole minutes and rounds any remainder to a half or a whole minute.
		// With progressStep 30, 120 gives "2", 130 leaves 10 ≤ 30 so "2.5", and 170 leaves 50 > 30
		// so "3".
		String dProgress = "";
		int minutes = progress/60;
		dProgress = minutes+"";
		if(progress%60 != 0){
			if(progress-minutes*60>progressStep){
				dProgress = ""+(minutes+1);
			}else{
				dProgress = ""+(minutes+0.5);
			}
		}
		return dProgress;
	}
}
