/*
 * A builder-made popup that shows an inflated button layout over a dimmed full-screen window,
 * placed under an anchor view. The constructor adds the window and its translucent gray backdrop
 * to the WindowManager, so build() already puts the backdrop on screen; show then adds the content
 * and animates it. After build, setOnClickId routes the chosen views' clicks to the popup, which
 * reports the view id to its ButtonClickListener and dismisses. setBadgeCount shows or hides a
 * badge child inside a given view.
 */
package com.talvidex.lenwave.views.popup;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvidex.lenwave.R;

public class ButtonPopup implements View.OnClickListener {

    public interface ButtonClickListener {
        void onButtonClick(int viewId);
    }

    private ButtonClickListener listener;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    private FrameLayout backgroundView;

    /**
     * Package-private, so code outside this package gets instances only through Builder.
     */
    ButtonPopup(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;

        initWindow();
    }

    private void initWindow() {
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
        backgroundView.setPadding(10,0,10,0);
        // Alpha 75 of 255 gives a light gray tint over the screen, and the 10-pixel side padding
        // keeps the content off the left and right edges.
        backgroundView.setBackgroundColor(Color.argb(75,89,89,89));
        // A tap on the backdrop that no child handles removes the window without notifying the
        // listener.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowManager.removeView(view);
            }
        });
        windowManager.addView(backgroundView, layoutParams);
    }

    /**
     * gravity positions the content inside the backdrop frame, while y is set below the anchor.
     * contentView can be added only once, because calling addView on a view that already has a
     * parent throws.
     */
    public void show(View anchorView, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        backgroundView.addView(contentView, params);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        if (Build.VERSION.SDK_INT >= 19) {
            contentView.setY(location[1] + anchorView.getHeight());
        } else {
            contentView.setY(location[1] + 32);
        }

        // The unspecified measure gives the natural width, and the pivot at the top-right makes
        // menu_enter scale from that corner. No animation runs when the width is 0.
        contentView.measure(0, 0);
        int width = contentView.getMeasuredWidth();
        if(width > 0) {
            contentView.setPivotX(width);
            contentView.setPivotY(0);
            contentView.invalidate();
            Animator animator = AnimatorInflater.loadAnimator(context, R.animator.menu_enter);
            animator.setTarget(contentView);
            animator.start();
        }
    }

    /**
     * Needs contentView, so call it after build; an id missing from the content makes findViewById
     * return null.
     */
    public void setOnClickId(int viewId) {

        contentView.findViewById(viewId).setOnClickListener(this);
    }

    /**
     * Looks for a child with id bage inside the given view. A count of 5 shows it, while 0 or a
     * negative count hides it with GONE, so it takes no space.
     */
    public void setBadgeCount(int viewId, int count) {
        View parent = contentView.findViewById(viewId);
        View badge = parent.findViewById(R.id.bage);
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void dismiss() {
        windowManager.removeView(backgroundView);
    }

    /**
     * The listener runs first and dismiss runs after it, so the listener still sees the window
     * attached.
     */
    @Override
    public void onClick(View view) {
        if(listener != null) {
            listener.onButtonClick(view.getId());
        }

        dismiss();
    }

    public static class Builder {
        private Context context;
        private int layoutId;
        private ButtonClickListener listener;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setListener(ButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ButtonPopup build() {
            ButtonPopup popup = new ButtonPopup(context);

            // A positive layoutId is inflated; otherwise contentView is taken from customView.
            if(layoutId > 0) {
                popup.contentView = LayoutInflater.from(context).inflate(layoutId, null);
            } else {
                popup.contentView = customView;
            }

            popup.listener = listener;

            return popup;
        }
    }
}
