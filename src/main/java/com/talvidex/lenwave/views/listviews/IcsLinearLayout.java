/*
 * LinearLayout that draws its own dividers from the divider, showDividers, dividerPadding and
 * measureWithLargestChild attributes. Divider space is reserved while measuring by writing the
 * divider size into the margins of children that have a divider before them, and into the last
 * child's far margin for an end divider. onDraw then paints each divider into those gaps.
 * Measuring and drawing both use hasDividerAt to decide where dividers go. With
 * measure-with-largest-child on, a second pass after the normal measure resizes weighted children
 * to the largest child's size.
 */
package com.talvidex.lenwave.views.listviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IcsLinearLayout extends LinearLayout {

    /**
     * The constructor relies on this index order: 0 divider, 1 measureWithLargestChild, 2
     * showDividers, 3 dividerPadding.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.divider,
            android.R.attr.measureWithLargestChild,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding,
    };
    /**
     * True on API 11 and later; then color dividers take the setBounds path like other drawables,
     * otherwise they are drawn through a clip rectangle.
     */
    private static final boolean USE_CLIP_WORKAROUND = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    private Drawable divider;
    /**
     * Divider thickness between side-by-side children in horizontal orientation, as dividerHeight
     * is in vertical; both come from the drawable's intrinsic size and are 0 with no divider.
     */
    protected int dividerWidth;
    protected int dividerHeight;
    /**
     * Set when the divider is a ColorDrawable; selects the clip-rect drawing path before API 11.
     */
    private boolean dividerIsColor;
    /**
     * Bit flags from LinearLayout's SHOW_DIVIDER_* constants, read by hasDividerAt.
     */
    private int showDividers;
    /**
     * Pixel inset applied at both ends of every divider along its length.
     */
    private int dividerPadding;
    private boolean measureWithLargestChild;

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults: no divider, SHOW_DIVIDER_NONE, padding 0 and largest-child measuring off.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        setDividerDrawable(a.getDrawable(0));
        showDividers = a.getInt(2, SHOW_DIVIDER_NONE);
        dividerPadding = a.getDimensionPixelSize(3, 0);
        measureWithLargestChild = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public void setShowDividers(int showDividers) {
        // Layout is requested only on a change, because divider margins are applied during
        // measuring.
        if (showDividers != this.showDividers) {
            requestLayout();
            invalidate();
        }
        this.showDividers = showDividers;
    }

    @Override
    public int getShowDividers() {
        return showDividers;
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // The same instance returns early, so setting it again causes no new layout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        dividerIsColor = divider instanceof ColorDrawable;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // With no divider the view is marked as not drawing itself, so onDraw is skipped; setting
        // a divider turns drawing back on.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    public void setDividerPadding(int padding) {
        // Only stores the value; no redraw is requested here, so it appears on the next draw.
        dividerPadding = padding;
    }

    @Override
    public int getDividerPadding() {
        return dividerPadding;
    }

    @Override
    @SuppressWarnings("unused")
    public int getDividerWidth() {
        return dividerWidth;
    }

    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // Margins are written into the child's LayoutParams before the base class measures it, so
        // the divider gap counts as margin space; the value replaces any margin already set on
        // that side.
        final int childIndex = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (hasDividerAt(childIndex)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        // Only the last child gets the end-divider margin; e.g. with three children and
        // SHOW_DIVIDER_END, index 3 equals the count, so child 2 gets a bottom or right margin.
        if (childIndex == count - 1) {
            if (hasDividerAt(count)) {
                if (orientation == VERTICAL) {
                    params.bottomMargin = dividerHeight;
                } else {
                    params.rightMargin = dividerWidth;
                }
            }
        }
        super.measureChildWithMargins(child,
                parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            } else {
                drawHorizontalDividers(canvas);
            }
        }
        // Dividers are painted first into the margin gaps, then the base drawing runs.
        super.onDraw(canvas);
    }

    /**
     * Draws the horizontal dividers of a vertical layout.
     */
    void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE && hasDividerAt(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The child's top minus its topMargin is where the reserved gap starts, because
                // measureChildWithMargins set topMargin to dividerHeight.
                final int top = child.getTop() - lp.topMargin;
                drawHorizontalDividerAt(canvas, top);
            }
        }
        if (hasDividerAt(count)) {
            // With no children count is 0 and getChildAt(-1) returns null, so the divider is
            // placed dividerHeight above the bottom padding.
            final View child = getChildAt(count - 1);
            final int bottom;
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                // The last child's bottom is the start of its bottomMargin, which holds the
                // end-divider gap.
                bottom = child.getBottom();
            }
            drawHorizontalDividerAt(canvas, bottom);
        }
    }

    /**
     * Draws the vertical dividers of a horizontal layout.
     */
    void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE && hasDividerAt(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // As in the vertical case, left minus leftMargin is the start of the reserved gap.
                final int left = child.getLeft() - lp.leftMargin;
                drawVerticalDividerAt(canvas, left);
            }
        }
        if (hasDividerAt(count)) {
            final View child = getChildAt(count - 1);
            final int right;
            if (child == null) {
                // Empty layout: the divider sits dividerWidth to the left of the right padding.
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDividerAt(canvas, right);
        }
    }

    /**
     * Draws a horizontal divider whose top edge is at the given position.
     */
    @SuppressWarnings("SameParameterValue")
    void drawHorizontalDividerAt(Canvas canvas, int top) {
        // Before API 11 a color divider is drawn with the canvas clipped to the divider rectangle,
        // so the fill stays inside it; save and restore undo the clip.
        if (dividerIsColor && !USE_CLIP_WORKAROUND) {
            canvas.save();
            canvas.clipRect(getPaddingLeft() + dividerPadding, top,
                    getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
            divider.draw(canvas);
            canvas.restore();
        } else {
            // Bounds span the content width less dividerPadding at each end; e.g. width 300, side
            // paddings 10 and dividerPadding 20 give left 30 and right 270, dividerHeight tall
            // from top.
            divider.setBounds(
                    getPaddingLeft() + dividerPadding,
                    top,
                    getWidth() - getPaddingRight() - dividerPadding,
                    top + dividerHeight);
            divider.draw(canvas);
        }
    }

    /**
     * Draws a vertical divider whose left edge is at the given position.
     */
    @SuppressWarnings("SameParameterValue")
    void drawVerticalDividerAt(Canvas canvas, int left) {
        if (dividerIsColor && !USE_CLIP_WORKAROUND) {
            canvas.save();
            // The clip spans the content height less dividerPadding at both ends and is
            // dividerWidth wide from left.
            canvas.clipRect(left, getPaddingTop() + dividerPadding,
                    left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
            divider.draw(canvas);
            canvas.restore();
        } else {
            divider.setBounds(
                    left,
                    getPaddingTop() + dividerPadding,
                    left + dividerWidth,
                    getHeight() - getPaddingBottom() - dividerPadding);
            divider.draw(canvas);
        }
    }


    /**
     * Determines whether a divider should be drawn at the provided index.
     * <ul><li>At index 0 if SHOW_DIVIDER_BEGINNING is set</li>
     * <li>At the child count if SHOW_DIVIDER_END is set</li>
     * <li>At any other index if SHOW_DIVIDER_MIDDLE is set and a visible child precedes it</li></ul>
     *
     * @param index the index to check for the presence of a divider
     * @return true if a divider should be drawn at this index when laying out the view
     */
    protected boolean hasDividerAt(int index) {
        // Checks run in order: index 0 looks only at BEGINNING and the child count only at END, so
        // MIDDLE never adds a divider at either edge.
        if (index == 0) {
            return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
        } else if (index == getChildCount()) {
            return (showDividers & SHOW_DIVIDER_END) != 0;
        } else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            // Scans back from the previous child; e.g. with MIDDLE set and child 0 GONE, index 1
            // gets no divider, while index 2 gets one if child 1 is visible.
            int i = index - 1;
            while (i >= 0) {
                if (getChildAt(i).getVisibility() != GONE) {
                    return true;
                }
                --i;
            }
        }
        return false;
    }

    @Override
    public boolean isMeasureWithLargestChildEnabled() {
        return measureWithLargestChild;
    }

    @Override
    public void setMeasureWithLargestChildEnabled(boolean enabled) {
        // Only stores the flag; it takes effect on the next measure pass.
        measureWithLargestChild = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so every child has a measured size for the second pass to
        // read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureWithLargestChild) {
            switch (getOrientation()) {
                case HORIZONTAL:
                    measureHorizontalWithLargestChild();
                    break;
                case VERTICAL:
                    measureVerticalWithLargestChild();
                    break;
            }
        }
    }

    private void measureHorizontalWithLargestChild() {
        int childCount = getChildCount();
        // maxWidth is taken over all children, GONE ones included, from their last measured
        // widths.
        int maxWidth = 0;
        for (int i = 0; i < childCount; i++) {
            maxWidth = Math.max(getChildAt(i).getMeasuredWidth(), maxWidth);
        }

        // Weighted children are measured again with the largest child's width
        int largestChildWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) continue;
            LayoutParams p = (LayoutParams) child.getLayoutParams();
            // Only weighted children are stretched to maxWidth, keeping their height; e.g. widths
            // 40 (weight 1) and 60 (weight 0), no margins, padding 8 in total: 60 + 60 + 8 = 128.
            if (p.weight > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                largestChildWidth += maxWidth;
            } else {
                largestChildWidth += child.getMeasuredWidth();
            }
            largestChildWidth += p.leftMargin + p.rightMargin;
        }
        // Width becomes the sum; the height from the first pass is kept.
        setMeasuredDimension(largestChildWidth + getPaddingLeft() + getPaddingRight(), getMeasuredHeight());
    }

    private void measureVerticalWithLargestChild() {
        // Find the largest child
        final int count = getChildCount();
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            // Same rule as the horizontal pass: the maximum over every child's last measured
            // height.
            maxHeight = Math.max(getChildAt(i).getMeasuredHeight(), maxHeight);
        }

        // Weighted children are measured again with the largest child's height
        int largestChildHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) continue;
            LayoutParams p = (LayoutParams) child.getLayoutParams();
            if (p.weight > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
                largestChildHeight += maxHeight;
            } else {
                largestChildHeight += child.getMeasuredHeight();
            }
            largestChildHeight += p.topMargin + p.bottomMargin;
        }
        largestChildHeight += getPaddingTop() + getPaddingBottom();

        // Width from the first pass is kept; height becomes the children's sum plus vertical
        // padding.
        setMeasuredDimension(getMeasuredWidth(), largestChildHeight);
    }
}
