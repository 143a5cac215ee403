/*
 * Shows a five-column grid of items, fed by an adapter the caller supplies, in a full-screen
 * window below an anchor view. The constructor adds the transparent window at once and builds the
 * dimmed container and the grid, so setAdapter and setListener work on views that already exist.
 * show then attaches the container, places it and starts the menu_member animation. Selecting an
 * item removes the window and then reports the position, while a tap outside the grid removes it
 * without a report.
 */
package com.talvidex.lenwave.views.popup;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.talvidex.lenwave.R;

public class GridMenuPopup {

    public interface GridItemListener {
        void onItemSelected(int position);
    }
    private GridItemListener listener;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout backgroundView;
    private FrameLayout gridContainer;
    private GridView gridView;

    public GridMenuPopup(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;

        initViews();
    }

    private void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.setTitle("Toast");
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }

        backgroundView = new FrameLayout(context);
        // With alpha 0 the backdrop itself is invisible; the dim comes from gridContainer at alpha
        // 155.
        backgroundView.setBackgroundColor(Color.argb(0,89,89,89));
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowManager.removeView(view);
            }
        });
        windowManager.addView(backgroundView, layoutParams);

        gridContainer = new FrameLayout(context);
        gridContainer.setBackgroundColor(Color.argb(155,89,89,89));

        gridView = new GridView(context);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(5);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The window is removed before the listener runs, so the listener sees the popup
                // already gone.
                windowManager.removeView(backgroundView);
                if(listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        // The grid fills the width and takes only the height its rows need, and the container
        // around it keeps the dim tint below.
        gridContainer.addView(gridView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public void setListener(GridItemListener listener) {
        this.listener = listener;
    }

    /**
     * Can run once per instance, because gridContainer gets a parent here and adding it again
     * would throw.
     */
    public void show(View anchorView) {
        backgroundView.addView(gridContainer,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // On API 19 and later the container's top lands right under the anchor: an anchor at y 200
        // with height 56 gives 256. Older versions add a fixed 32 instead.
        if (Build.VERSION.SDK_INT >= 19) {
            gridContainer.setY(location[1] + anchorView.getHeight());
        } else {
            gridContainer.setY(location[1] + 32);
        }

        gridContainer.measure(0, 0);
        gridContainer.requestLayout();
        // The pivot uses the container's measured width but is set on gridView, so the grid scales
        // from its top-right corner. A width of 0 skips the animation.
        int width = gridContainer.getMeasuredWidth();
        if(width > 0) {
            gridView.setPivotX(width);
            gridView.setPivotY(0);
            gridView.invalidate();
            Animator animator = AnimatorInflater.loadAnimator(context, R.animator.menu_member);
            animator.setTarget(gridView);
            animator.start();
        }
    }
}
