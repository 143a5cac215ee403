/*
 * Shows a full-screen overlay window holding a drop-down menu of actions for one activity, placed
 * just below an anchor view. The menu type and the activity's state, both fixed at construction,
 * decide which actions appear. showAt inflates the layout, adds it to the WindowManager, picks the
 * visible buttons, wires their clicks and runs the enter animation. A tap on the overlay or on any
 * button removes the window. A button tap first passes that button's label text to the
 * OnSelectListener, so the listener has to be set before the user taps.
 */
package com.talvidex.lenwave.views.popup;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.ActivityEntity;

public class ActivityMenuPopup {

    /**
     * Receives the visible label text of the tapped button, not a view id.
     */
    public interface OnSelectListener {
        void onSelect(String type);
    }

    private OnSelectListener listener;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private LinearLayout editButton;
    private LinearLayout sendMsgButton;
    private LinearLayout deadlineButton;
    private LinearLayout cancelButton;
    private LinearLayout exitButton;
    private LinearLayout cancelApplyButton;
    private LinearLayout shareButton;
    private View containerView;
    /**
     * Compared against 4404, 4402 and 4401 in initButtons; for any other value no button is made
     * visible there.
     */
    private int menuType;
    /**
     * Must be non-null when menuType is 4404, 4402 or 4401, because initButtons reads its state.
     */
    private ActivityEntity activity;

    /**
     * Only stores its arguments and looks up the WindowManager; nothing is shown until show runs.
     */
    public ActivityMenuPopup(Context context, ActivityEntity activity, int menuType) {
        this.menuType = menuType;
        this.context = context;
        this.activity = activity;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Delegates to showAt, which places the menu from the anchor view alone.
     */
    public void show(View anchorView, int xPos, int yPos, int width) {
        showAt(anchorView);
    }

    private void showAt(View anchorView) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_activity_edit_layout, null);
        containerView = rootView.findViewById(R.id.containerView);
        // The root fills the screen, so a tap anywhere outside the buttons lands here and closes
        // the menu without notifying the listener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(rootView);
            }
        });

        // A full-screen, translucent application window, so the root covers the whole display and
        // the menu can be placed at absolute screen coordinates.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.setTitle("Toast");
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // From API 19 the window may also extend over the screen decor area; both branches keep
        // the screen on while the menu is shown.
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        windowManager.addView(rootView, layoutParams);


        initButtons(rootView);
        bindClickListeners();

        // The anchor's position in screen coordinates, which matches the window's coordinates
        // because the window fills the screen from the top-left.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        // On API 19 and later the menu top sits right below the anchor: an anchor at screen y 120
        // with height 48 puts the container at y 168. Older versions add a fixed 32 pixels instead
        // of the anchor height.
        if (Build.VERSION.SDK_INT >= 19) {
            containerView.setY(location[1] + anchorView.getHeight());
        } else {
            containerView.setY(location[1] + 32);
        }
        // measure(0, 0) passes UNSPECIFIED specs, which gives the container's natural width before
        // layout has run. A width of 0 skips the animation and leaves the menu shown without it.
        containerView.measure(0, 0);
        int width = containerView.getMeasuredWidth();
        if(width > 0) {
            // The pivot is the top-right corner, so the menu_enter animation grows out from that
            // corner.
            containerView.setPivotX(width);
            containerView.setPivotY(0);
            containerView.invalidate();

            Animator animator = AnimatorInflater.loadAnimator(context, R.animator.menu_enter);
            animator.setTarget(containerView);
            animator.start();
        }
    }

    private void initButtons(View rootView) {
        editButton = (LinearLayout) rootView.findViewById(R.id.activity_edit_btn);
        sendMsgButton = (LinearLayout) rootView.findViewById(R.id.activity_send_msg_btn);
        deadlineButton = (LinearLayout) rootView.findViewById(R.id.activity_deadline_btn);
        cancelButton = (LinearLayout) rootView.findViewById(R.id.activity_cancle_btn);
        exitButton = (LinearLayout) rootView.findViewById(R.id.activity_exit_btn);
        cancelApplyButton = (LinearLayout) rootView.findViewById(R.id.activity_cancle_apply_btn);
        shareButton = (LinearLayout) rootView.findViewById(R.id.activity_share_btn);

        // menu type and activity state decide which actions are shown
        if(menuType == 4404) {
            // Cancel-apply shows only while the state is below STATE_APPLY_CLOSED, so this depends
            // on how the state constants are ordered.
            if(activity.getActivity_State() < ActivityEntity.STATE_APPLY_CLOSED) {
                cancelApplyButton.setVisibility(View.VISIBLE);
            }
        } else if(menuType == 4402) {
            // Exit shows only while the state is below STATE_ONGOING.
            if(activity.getActivity_State() < ActivityEntity.STATE_ONGOING) {
                exitButton.setVisibility(View.VISIBLE);
            }
        } else if(menuType == 4401) {
            // Send-message always shows for 4401. Edit, deadline and cancel depend on the exact
            // state, and any other state adds nothing more.
            sendMsgButton.setVisibility(View.VISIBLE);
            switch (activity.getActivity_State()) {
                case ActivityEntity.STATE_APPLY:
                    editButton.setVisibility(View.VISIBLE);
                    deadlineButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
                case ActivityEntity.STATE_APPLY_CLOSED:
                    editButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
                case ActivityEntity.STATE_ONGOING:
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every button gets a listener, hidden ones included, so visibility alone decides what the
     * user can tap.
     */
    private void bindClickListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(editButton);
            }
        });

        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(sendMsgButton);
            }
        });

        deadlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(deadlineButton);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(cancelButton);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(exitButton);
            }
        });

        cancelApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(cancelApplyButton);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(shareButton);
            }
        });
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the label from the button's first child, a LinearLayout, and then from that child's
     * second child, a TextView. A layout that breaks this nesting makes the casts fail. The window
     * is removed whether or not a listener is set.
     */
    private void onButtonClicked(LinearLayout button) {

        if(listener != null) {
            TextView textView = (TextView)(((LinearLayout)button.getChildAt(0)).getChildAt(1));
            listener.onSelect(textView.getText().toString());
        }

        windowManager.removeView(rootView);
    }
}
