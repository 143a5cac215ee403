/*
 * Draws the theme's list divider after each attached child of a RecyclerView and reserves room for
 * it. getItemOffsets adds the divider's intrinsic height below each item when orientation is 1, or
 * its intrinsic width to the right of each item otherwise. onDraw then paints the divider into
 * that same gap through drawVertical or drawHorizontal.
 */
package com.talvidex.lenwave.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {


    private static final int [] ATTRS = new int[]{
    android.R.attr.listDivider};
    private Drawable mDivider;
    private int mOrientation;

    /**
     * The divider is the theme's listDivider; orientation 1 is a vertical list.
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Reads android:listDivider from the context's theme, and the TypedArray is recycled as
        // soon as the drawable has been taken.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Log.d("onDraw", "onDraw() called with: " + "c = [" + c + "], parent = [" + parent + "], state = [" + state + "]");


        // Any orientation other than 1 takes the horizontal path, both here and in getItemOffsets,
        // so the drawn divider and the reserved gap always agree.
        if(mOrientation==1){//1 为竖直列表
            drawVertical(c,parent);
        }else{
            drawHorizontal(c,parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if(mOrientation==1){
            outRect.set(0,0,0,mDivider.getIntrinsicHeight());
        }else{
            outRect.set(0,0,mDivider.getIntrinsicWidth(),0);
        }
    }



    public void drawVertical(Canvas c,RecyclerView parent){
        final int left=parent.getPaddingLeft();//parent 的左边padding
        final int right=parent.getWidth()-parent.getPaddingRight();//parent 的右边-padding
        final int childCount=parent.getChildCount();
        for (int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);

            RecyclerView recyclerView = new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height, matching the bottom offset from getItemOffsets; it
            // spans the parent's width inside its padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }


    public void drawHorizontal(Canvas c,RecyclerView parent){
        final int top=parent.getPaddingTop();//parent 的上边padding
        final int bottom=parent.getHeight()-parent.getPaddingBottom();//parent 的下边-padding
        final int childCount=parent.getChildCount();//child的数量
        for (int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            RecyclerView.LayoutParams params= (RecyclerView.LayoutParams)child.getLayoutParams();
            // Mirrors drawVertical on the x axis: the left edge sits after the right margin, the
            // width comes from the drawable, and the height is the parent's padded height.
            final int left=child.getRight()+params.rightMargin;
            final int right=left+mDivider.getIntrinsicWidth();
            mDivider.setBounds(left,top,right,bottom);
            mDivider.draw(c);
        }
    }


}
