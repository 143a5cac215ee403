/*
 * Resolves a touch inside a TextView to the ClickableSpan under the finger. On press it selects
 * the span's text, and on release it runs the span's onClick; in both cases it reports the touch
 * as handled. A press or release that misses every link clears the selection, is passed to Touch
 * for scrolling and returns false. Every other action goes straight to Touch.
 */
package com.talvidex.lenwave.views;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/*
 * Handles taps on ClickableSpan links and marks the touch as consumed on a TextViewFixTouchConsume
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod
{

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The raw event point is shifted into layout coordinates before it picks the line and
            // the character offset. For example, x=50 with a total left padding of 10 and a
            // scrollX of 0 becomes 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    links[0].onClick(widget);
                }
                else if (action == MotionEvent.ACTION_DOWN)
                {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }

                // Sets the touchConsumed field on TextViewFixTouchConsume so that view can tell a
                // link consumed this touch.
                if (widget instanceof TextViewFixTouchConsume)
                {
                    ((TextViewFixTouchConsume) widget).touchConsumed = true;
                }

                return true;
            }
            else
            {
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);

                return false;
            }
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }
}
