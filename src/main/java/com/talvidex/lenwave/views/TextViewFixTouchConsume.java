/*
 * A TextView whose onTouchEvent can answer "not handled" even after TextView processed the touch,
 * depending on the consumeTouch flag.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView{

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    boolean touchConsumed, consumeTouch = true;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is reset on every event, so the returned value reflects only what is set during
        // this super call. While consumeTouch is true, super's own result is ignored.
        touchConsumed = false;
        boolean consumed = super.onTouchEvent(event);
        return consumeTouch ? touchConsumed : consumed;
    }

}
