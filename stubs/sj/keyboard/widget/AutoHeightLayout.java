// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): a layout whose height is capped by the height its
// parent leaves it (updateMaxParentHeight).
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * With a cap above zero, onMeasure clamps the offered height to it; unspecified heights become
 * AT_MOST the cap.
 */
public class AutoHeightLayout extends RelativeLayout {
    private int maxParentHeight;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateMaxParentHeight(int maxParentHeight) {
        if (this.maxParentHeight == maxParentHeight) return;
        this.maxParentHeight = maxParentHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxParentHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    mode == MeasureSpec.UNSPECIFIED ? maxParentHeight : Math.min(size, maxParentHeight),
                    mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
