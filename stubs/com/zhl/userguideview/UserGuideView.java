// Stand-in for UserGuideView (com.zhl.userguideview, not served): a full-screen overlay that dims everything
// except the highlighted view, draws the tip picture beside it, and on a touch hides itself and calls
// OnDismissListener.onDismiss().
package com.zhl.userguideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UserGuideView extends View {

    public interface OnDismissListener {
        void onDismiss();
    }

    private View highLightView;
    private Bitmap tipBitmap;
    private OnDismissListener onDismissListener;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The hole is cut in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Shows the overlay around the given view. */
    public void setHighLightView(View view) {
        this.highLightView = view;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setTipView(Bitmap bitmap) {
        this.tipBitmap = bitmap;
        invalidate();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xCC000000);
        RectF hole = null;
        if (highLightView != null) {
            int[] self = new int[2];
            int[] target = new int[2];
            getLocationInWindow(self);
            highLightView.getLocationInWindow(target);
            float left = target[0] - self[0];
            float top = target[1] - self[1];
            hole = new RectF(left, top, left + highLightView.getWidth(), top + highLightView.getHeight());
            canvas.drawRoundRect(hole, 8, 8, clearPaint);
        }
        if (tipBitmap != null) {
            // Below the hole when it sits in the upper half, above it otherwise; centred when there is no hole.
            float x, y;
            if (hole == null) {
                x = (getWidth() - tipBitmap.getWidth()) / 2f;
                y = (getHeight() - tipBitmap.getHeight()) / 2f;
            } else {
                x = Math.max(0, Math.min(hole.centerX() - tipBitmap.getWidth() / 2f,
                        getWidth() - tipBitmap.getWidth()));
                y = hole.centerY() < getHeight() / 2f ? hole.bottom : hole.top - tipBitmap.getHeight();
            }
            canvas.drawBitmap(tipBitmap, x, y, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setVisibility(GONE);
            if (onDismissListener != null) onDismissListener.onDismiss();
        }
        return true;
    }
}
