/*
 * A LinearLayoutManager whose onMeasure adds up item sizes along its orientation, so a
 * wrap_content RecyclerView gets the full size of its content. Every item is measured through the
 * view for position 0, so all items are taken to match the first item's size. An EXACTLY spec
 * keeps the size the parent gave; other modes use the sum.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 修正 linearLayoutManager 使用wrap_content 时高度异常
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "FullyLinearLayoutManager";

    /**
     * Shared scratch buffer that measureItem fills: [0] is the width and [1] the height, margins
     * included.
     */
    private int[] measuredSize = new int[2];

    public FullyLinearLayoutManager(Context context)
    {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
    {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        for (int i = 0; i < getItemCount(); i++)
        {
            // UNSPECIFIED lets each item take its preferred size; the loop index is only passed as
            // the spec size.
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            if (getOrientation() == HORIZONTAL)
            {
                // Horizontal lists add up widths and take the height from the first item; vertical
                // lists do the reverse. Example: 5 items 48 px tall with 4 px margins give a
                // height of 5 × 56 = 280.
                width = width + measuredSize[0];
                if (i == 0)
                {
                    height = measuredSize[1];
                }
            } else
            {
                height = height + measuredSize[1];
                if (i == 0)
                {
                    width = measuredSize[0];
                }
            }
        }
        // Only EXACTLY replaces the sum; an AT_MOST limit is not applied, so the result may exceed
        // it.
        switch (widthMode)
        {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode)
        {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSize)
    {
        try
        {
            // With no items the loop never runs and the size is 0 unless the spec is exact; a
            // thrown exception leaves measuredSize holding the previous values.
            View view = recycler.getViewForPosition(0);//始终按第一项测量
            if (view != null)
            {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredSize[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredSize[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                // Returns the measured view to the recycler so that the real layout pass can reuse
                // it.
                recycler.recycleView(view);
            }
        } catch (Exception e)
        {

        }
    }
}
