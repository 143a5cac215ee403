// Stand-in for MPAndroidChart (not served; the code targets a 2016 v3.0.0 development snapshot): a view drawn at the selected entry; subclasses fill it in refreshContent.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class MarkerView extends RelativeLayout {

    /** Inflates layoutResource into this view. */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before each draw with the selected entry; this base sizes the view to its content. */
    public void refreshContent(Entry e, Highlight highlight) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the view's top-left corner goes, relative to the selected point. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    /** Draws the view with its top-left corner at (posX, posY). */
    public void draw(Canvas canvas, float posX, float posY) {
        int save = canvas.save();
        canvas.translate(posX, posY);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
