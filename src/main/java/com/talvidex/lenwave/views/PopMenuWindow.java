/*
 * Shows a popup menu in its own full-screen translucent application window. initViews runs from
 * the constructor: it builds the window parameters, inflates the layout and wires a vertical
 * RecyclerView to a PopMenuAdapter. addItem appends entries to the adapter's list. show adds the
 * window, places the menu container just below the anchor and plays the enter animation. A tap on
 * the root outside the menu, or on an item, removes the window, and an item tap also passes its
 * index and MenuItem2 to the registered OnMenuItemClickListener.
 */
package com.talvidex.lenwave.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.PopMenuAdapter;

/**
 * Extends ContextWrapper so the window can serve as its own Context for the window service,
 * inflation and animator loading.
 */
public class PopMenuWindow extends ContextWrapper {

    private FrameLayout rootView;
    private WindowManager windowManager;
    private RecyclerView listView;
    private PopMenuAdapter adapter;
    private WindowManager.LayoutParams layoutParams;
    private OnMenuItemClickListener itemClickListener;
    /**
     * The menu panel that is moved and animated; rootView stays full-screen so taps outside the
     * panel still reach it.
     */
    private View menuContainer;

    public PopMenuWindow(Context base) {
        super(base);

        initViews();
    }

    /**
     * Each call adds rootView to the window manager, and only a tap on the root or an item removes
     * it, so a second show needs one of those removals first.
     */
    public void show(View anchor) {
        windowManager.addView(rootView, layoutParams);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // From API 19 the window is laid out in screen coordinates (FLAG_LAYOUT_IN_SCREEN in
        // initViews), so the panel goes right under the anchor; below 19 it goes 32 pixels past
        // the anchor's top. Example: anchor top 100, height 56 gives Y 156 on API 19 and up, 132
        // below.
        if (Build.VERSION.SDK_INT >= 19) menuContainer.setY(location[1] + anchor.getHeight());
        else menuContainer.setY(location[1] + 32);

        // measure(0, 0) passes UNSPECIFIED specs, so the width is what the content asks for; if
        // that is 0 or less, the panel stays shown but gets no pivot and no animation.
        menuContainer.measure(0, 0);
        int w = menuContainer.getMeasuredWidth();
        if (w <= 0) return;

        // scale in from the top right corner
        menuContainer.setPivotX(w);
        menuContainer.setPivotY(0);
        menuContainer.invalidate();

        // The animator is inflated anew on each call and bound to the panel, so any scaling it
        // applies uses the pivot set just above.
        Animator anim = AnimatorInflater.loadAnimator(this, R.animator.menu_enter);
        anim.setTarget(menuContainer);
        anim.start();
    }

    private void initViews() {
        adapter = new PopMenuAdapter();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // MATCH_PARENT on both axes with a TRANSLUCENT format makes the window cover the screen
        // with see-through areas, so a tap beside the menu lands on rootView.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.setTitle("Toast");
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Both branches keep the screen on while the menu is up; only from API 19 is
        // FLAG_LAYOUT_IN_SCREEN added to match the Y offset used in show.
        if (Build.VERSION.SDK_INT >= 19) layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        else
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // Inflated with a null parent, so the window's layoutParams, not the layout root's, decide
        // the size.
        rootView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_menu_window, null);

        // A tap outside the panel dismisses the window without telling the item listener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(rootView);
            }
        });

        menuContainer = rootView.findViewById(R.id.container);
        listView = (RecyclerView) rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The window is removed before the callback runs, and the adapter position is used
        // directly as the index into the adapter's item list.
        listView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                windowManager.removeView(rootView);
                if (itemClickListener != null)
                    itemClickListener.onItemClick(index, adapter.getItems().get(index));
            }
        }));
    }

    /**
     * After notifyDataSetChanged, setting the same adapter again and requesting layout makes the
     * list rebind and resize to the new item count.
     */
    public void addItem(MenuItem2 item) {
        adapter.getItems().add(item);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.requestLayout();
    }

    public void setOnItemClickListener(OnMenuItemClickListener li) {
        itemClickListener = li;
    }

    /**
     * Menu entry whose fields are set only by its constructors; with the two-argument constructor
     * the tag stays null.
     */
    public static class MenuItem2 {

        private int id;
        private String text;
        private Object tag;

        public MenuItem2(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public MenuItem2(int id, String text, Object tag) {
            this.id = id;
            this.text = text;
            this.tag = tag;
        }

        public int getId() {
            return this.id;
        }

        public String getText() {
            return this.text;
        }

        public Object getTag() {
            return tag;
        }
    }

    /**
     * Receives the tapped position and the MenuItem2 at that position, after the window has been
     * removed.
     */
    public static interface OnMenuItemClickListener {
        public void onItemClick(int index, MenuItem2 item);
    }
}
