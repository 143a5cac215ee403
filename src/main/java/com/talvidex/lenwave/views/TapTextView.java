/*
 * A TextView that routes every touch into a GestureDetector and reports single and double taps to
 * one OnTapClickListener. Its own gesture handling replaces TextView's.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TapTextView extends TextView{

    public TapTextView(Context context) {
        super(context);
        init(context);
    }


    public TapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public TapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private GestureDetector gestureDetector;
    private OnTapClickListener tapListener;

    private void init(Context context){
        gestureDetector = new GestureDetector(context,new TapGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so TextView's own click and text-selection handling
        // never sees these events. The detector's answer decides whether the touch is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnTapClickListener(OnTapClickListener listener) {
        this.tapListener = listener;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming ACTION_DOWN makes the view receive the rest of the gesture. Without it, no
            // tap or double tap could be detected.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed only once no second tap follows, so a double tap delivers onDoubleTap alone.
            if (tapListener != null) tapListener.onClick(TapTextView.this);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();

            // The double tap is consumed even when no listener is set.
            if (tapListener != null) tapListener.onDoubleTap(TapTextView.this);
            return true;
        }
    }

    public interface OnTapClickListener {
        void onDoubleTap(View v);

        void onClick(View v);
    }


}
