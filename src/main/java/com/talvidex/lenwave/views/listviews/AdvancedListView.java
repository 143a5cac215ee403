/*
 * ListView that reads a max height and a scrollable flag from XML attributes. It caps its measured
 * height at the max height, and when not scrollable it grows to fit every row and swallows drag
 * moves.
 */
package com.talvidex.lenwave.views.listviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.talvidex.lenwave.R;

public class AdvancedListView extends ListView {
  /**
   * Order matters: readAttributes reads index 0 as the max height and index 1 as the flag.
   */
  private static final int [] ATTRS = new int [] { android.R.attr.maxHeight, R.attr.scrollable };

  /**
   * 0 means no cap; the one-argument constructor keeps both defaults.
   */
  private int maxHeight = 0;

  private boolean scrollable = true;

  public AdvancedListView(Context context) {
    super(context);
  }

  public AdvancedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public AdvancedListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray arr = context.obtainStyledAttributes(attrs, ATTRS);

    maxHeight = arr.getDimensionPixelSize(0, 0);
    scrollable = arr.getBoolean(1, true);

    arr.recycle();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (!scrollable) {
      // Expand to show all items when scrolling is disabled
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    }
    // A positive maxHeight wins over the expand-all spec, so a non-scrollable list still stops at
    // maxHeight.
    super.onMeasure(widthMeasureSpec, maxHeight > 0
        ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (!scrollable) {
      if (ev.getAction() == MotionEvent.ACTION_MOVE) {
        return true;
      }
      // A non-move touch outside every row returns false so the event is not handled here.
      if (pointToPosition((int) ev.getX(), (int) ev.getY()) == -1) {
        return false;
      }
    }
    return super.dispatchTouchEvent(ev);
  }

}
