/*
 * Wraps an already inflated title bar layout and offers setters for its title, left and right
 * buttons, badges, battery view, tab row and background. bindView has to run first: it stores the
 * root, pads it by the status bar height on API 19 and up, wires the back, title and battery taps,
 * and caches those three views, while the other methods look children up by id on each call. Most
 * setters first check canUpdate, which is true without a fragment and otherwise follows
 * Fragment.isAdded, and then skip their work when no view is bound. All taps go to the single
 * TitleBarListener, and many public methods are aliases that forward to a few core ones.
 */
package com.talvidex.lenwave.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;

import java.security.InvalidParameterException;

public class TitleBar {
    private Context context;
    private View titleBarView;
    private View backButton;
    private TapTextView titleTextView;
    private BatteryView batteryView;
    /**
     * Optional; once set, canUpdate allows changes only while this fragment is added.
     */
    private Fragment fragment;
    /**
     * Click handlers read this field when tapped, so replacing the listener also affects handlers
     * installed earlier; null means taps are ignored.
     */
    private TitleBarListener listener;

    public TitleBar(Context context) {
        this.context = context;

        // The check comes after the assignment but still throws before any view work, and every
        // later use of context relies on it being non-null.
        if (context == null) throw new InvalidParameterException("context");
    }

    /**
     * Passing null clears the bound root so the guarded setters do nothing, but the back button,
     * title and battery views cached by an earlier binding are kept.
     */
    public void bindView(View titleBar) {
        titleBarView = titleBar;

        if (titleBarView == null) return;

        // Below API 19 all padding is cleared; from 19 the top padding equals the system
        // status_bar_height dimen, and if that dimen is not found (id 0) the layout's own padding
        // stays.
        if (Build.VERSION.SDK_INT < 19) {
            titleBarView.setPadding(0, 0, 0, 0);
        } else {
            int resourceId = this.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = this.context.getResources().getDimensionPixelSize(resourceId);
                titleBarView.setPadding(0, statusBarHeight, 0, 0);
            }
        }

        // The layout needs back_button, textview and mBatteryView, because their listeners are set
        // with no null check.
        backButton = titleBarView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context handles back; with any other context the tap does
                // nothing.
                if (context instanceof Activity) ((Activity) context).onBackPressed();
            }
        });

        titleTextView = (TapTextView) titleBarView.findViewById(R.id.textview);

        // A tap on the battery view reports onBadgeClick.
        View mBatteryLayout = titleBarView.findViewById(R.id.mBatteryView);
        mBatteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBadgeClick();
            }
        });

        // A single tap on the title also reports onBadgeClick, and a double tap reports
        // onTitleClick.
        titleTextView.setOnTapClickListener(new TapTextView.OnTapClickListener() {
            @Override
            public void onDoubleTap(View v) {
                if (listener != null) listener.onTitleClick();
            }

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBadgeClick();
            }
        });

        // This is the same id as mBatteryLayout, cast to BatteryView for setBatteryLevel and
        // hideBattery.
        batteryView = (BatteryView) titleBarView.findViewById(R.id.mBatteryView);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void hideBackButton() {
        if (!this.canUpdate()) return;
        this.backButton.setVisibility(View.GONE);
    }

    /**
     * Each right-side setter makes right_button visible and installs a handler that reports
     * onRightClick; calling several of them just replaces the handler with an identical one.
     */
    public void setRightText(int resource_id) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            titleBarView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onRightClick();
                }
            });

            ((TextView) titleBarView.findViewById(R.id.right_textview)).setText(resource_id);
        }
    }

    /**
     * Returns null while the fragment is detached or no root is bound; otherwise returns the text
     * currently shown.
     */
    public String getRightText() {
        if (!this.canUpdate()) return null;
        String ret = null;
        if (titleBarView != null) {
            ret = ((TextView) titleBarView.findViewById(R.id.right_textview)).getText().toString();
        }

        return ret;
    }

    public void setRightText(CharSequence text) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            titleBarView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onRightClick();
                }
            });

            ((TextView) titleBarView.findViewById(R.id.right_textview)).setText(text);
        }
    }

    /**
     * Showing the left button hides the back button, and its tap reports onLeftClick instead of
     * calling onBackPressed.
     */
    public void setLeftIcon(int resource_id) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.left_button).setVisibility(View.VISIBLE);
            titleBarView.findViewById(R.id.back_button).setVisibility(View.GONE);
            titleBarView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onLeftClick();
                }
            });

            ((ImageView) titleBarView.findViewById(R.id.left_button_icon)).setImageResource(resource_id);
        }
    }

    public void setRightIcon(int resource_id) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            titleBarView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onRightClick();
                }
            });

            ((ImageView) titleBarView.findViewById(R.id.right_button_icon)).setImageResource(resource_id);
        }
    }

    /**
     * The number is concatenated as is, so 5 shows "5", and 0 or negative values are shown too;
     * this call sets no click handler on right_button.
     */
    public void setRightBadge(int value) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            TextView textView = (TextView) titleBarView.findViewById(R.id.right_badge);
            textView.setVisibility(View.VISIBLE);
            textView.setText("" + value);
        }
    }

    /**
     * This still makes right_button visible while it hides only the number badge; the point badge
     * stays as it is.
     */
    public void hideRightBadge() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            TextView textView = (TextView) titleBarView.findViewById(R.id.right_badge);
            textView.setVisibility(View.GONE);
        }
    }

    public void showRightBadgePoint() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            TextView textView = (TextView) titleBarView.findViewById(R.id.right_badge_point);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showRightBadgePoint, this leaves the visibility of right_button unchanged.
     */
    public void hideRightBadgePoint() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            TextView textView = (TextView) titleBarView.findViewById(R.id.right_badge_point);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the avatar inside the right button and hands the image loading to
     * PicassoLoader.loadRoundedAlt.
     */
    public void setAvatar(String url) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            titleBarView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onRightClick();
                }
            });

            ImageView imageView = (ImageView) titleBarView.findViewById(R.id.avatar);
            imageView.setVisibility(View.VISIBLE);

            PicassoLoader.loadRoundedAlt(url, imageView);
        }
    }

    /**
     * TextView.setTextSize(float) reads size as scaled pixels (sp).
     */
    public void setRightTextSize(float size) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            ((TextView) titleBarView.findViewById(R.id.right_textview)).setTextSize(size);
        }
    }

    public void setRightTextColor(int color) {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
            ((TextView) titleBarView.findViewById(R.id.right_textview)).setTextColor(color);
        }
    }

    /**
     * Takes a string resource id; setTitleText(CharSequence) is the overload for plain text.
     */
    public void setTitle(int resource_id) {
        if (!this.canUpdate()) return;
        if (this.titleTextView != null) {
            this.titleTextView.setText(resource_id);
        }
    }

    /**
     * Returns null while the fragment is detached, so callers need to check before use.
     */
    public TextView getTitleView() {
        if (!this.canUpdate()) return null;
        return this.titleTextView;
    }

    public void setTitleText(CharSequence value) {
        if (!this.canUpdate()) return;
        if (this.titleTextView != null) {
            this.titleTextView.setText(value);
        }
    }

    /**
     * res is a color resource id resolved through getColor, and a value that is not a color
     * resource makes it throw Resources.NotFoundException.
     */
    public void setTitleColor(int res) {
        if (!this.canUpdate()) return;
        if (this.titleTextView != null) {
            this.titleTextView.setTextColor(this.context.getResources().getColor(res));
        }
    }

    public void showIndicator() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
        }
    }

    public void hideIndicator() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.indicator).setVisibility(View.GONE);
        }
    }

    /**
     * titleBarView is used without a null check, so this needs a non-null bindView first;
     * findView, findChildView, getChildView and getView all route through here.
     */
    public View findViewById(int resourcesId) {
        return titleBarView.findViewById(resourcesId);
    }

    /**
     * This is 0 before binding and also before the first layout pass, since View.getHeight stays 0
     * until the view is laid out.
     */
    public float getHeight() {
        if (titleBarView == null) return 0;
        return titleBarView.getHeight();
    }

    /**
     * color is an ARGB value; setBackgroundColorRes is the variant that takes a resource id.
     */
    public void setBackgroundColor(int color) {
        if (!this.canUpdate()) return;
        if (titleBarView == null) return;
        titleBarView.setBackgroundColor(color);
    }

    public void setBackgroundResource(int resourcesId) {
        if (!this.canUpdate()) return;
        if (titleBarView == null) return;
        titleBarView.setBackgroundResource(resourcesId);
    }

    // views may only be touched while the owning fragment is attached
    private boolean canUpdate() {
        // Without a fragment, updates are always allowed.
        if (fragment == null) return true;

        return fragment.isAdded();
    }

    /**
     * Shows only the title row; a tab row shown earlier stays visible.
     */
    public void showTitleBar() {
        if (!this.canUpdate()) return;

        if (titleBarView != null) {
            titleBarView.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the title row and shows the tab row; setupDefault switches them back.
     */
    public void showTabBar() {
        if (!this.canUpdate()) return;

        if (titleBarView != null) {
            titleBarView.findViewById(R.id.titleBar).setVisibility(View.GONE);
            titleBarView.findViewById(R.id.tabBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * This has no canUpdate check; the value goes straight to setProgress, and the view is shown
     * again even after hideBattery.
     */
    public void setBatteryLevel(int value) {
        if (batteryView != null) {
            batteryView.setProgress(value);
            batteryView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBattery() {
        // isShown is false when any ancestor is hidden, so in that case the battery view keeps its
        // VISIBLE state and shows again once its parent does.
        if (batteryView != null && batteryView.isShown()) {
            batteryView.setVisibility(View.GONE);
        }
    }

    /**
     * The cast needs right_button to be a RelativeLayout in the layout; before binding this
     * returns null.
     */
    public RelativeLayout getRightButton() {
        if (titleBarView != null) return (RelativeLayout) titleBarView.findViewById(R.id.right_button);
        return null;
    }

    public void setTitle(CharSequence value) {
        setTitleText(value);
    }

    /**
     * setTitleText(int), setTitleRes and setCenterTitle all forward to setTitle(int).
     */
    public void setTitleText(int resource_id) {
        setTitle(resource_id);
    }

    public void setTitleRes(int resource_id) {
        setTitle(resource_id);
    }

    public void setCenterTitle(int resource_id) {
        setTitle(resource_id);
    }

    /**
     * showTitleView or setupDefault shows the title again.
     */
    public void hideTitle() {
        if (!this.canUpdate()) return;
        if (this.titleTextView != null) {
            this.titleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the tab row below the title row; unlike showTabBar, the title row stays.
     */
    public void showTabs() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.tabBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The custom view is the tab row.
     */
    public void showCustomView() {
        showTabs();
    }

    /**
     * Back to the plain bar: title row with back button and title, no tab row.
     */
    public void setupDefault() {
        // This restores the title row, back button and title, but leaves the left and right
        // buttons, badges, texts and background as they are.
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
            titleBarView.findViewById(R.id.tabBar).setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    public View findView(int resourcesId) {
        return findViewById(resourcesId);
    }

    public View findChildView(int resourcesId) {
        return findViewById(resourcesId);
    }

    public View getChildView(int resourcesId) {
        return findViewById(resourcesId);
    }

    public View getView(int resourcesId) {
        return findViewById(resourcesId);
    }

    /**
     * The action is the right button: its text, icon and view.
     */
    public void setActionText(int resource_id) {
        setRightText(resource_id);
    }

    public void setActionText(CharSequence text) {
        setRightText(text);
    }

    public String getActionText() {
        return getRightText();
    }

    public void setActionIcon(int resource_id) {
        setRightIcon(resource_id);
    }

    public View getActionView() {
        return getRightButton();
    }

    public View getActionButton() {
        return getRightButton();
    }

    public void setRightImage(int resource_id) {
        setRightIcon(resource_id);
    }

    public void setRightButtonIcon(int resource_id) {
        setRightIcon(resource_id);
    }

    /**
     * The menu is the right button as well.
     */
    public void setMenuIcon(int resource_id) {
        setRightIcon(resource_id);
    }

    /**
     * A String argument picks the CharSequence overload of setRightText.
     */
    public void setMenuText(String text) {
        setRightText(text);
    }

    public void setMenuTextColor(int color) {
        setRightTextColor(color);
    }

    public void setMenuTextSize(float size) {
        setRightTextSize(size);
    }

    public void setIcon(int resource_id) {
        setLeftIcon(resource_id);
    }

    /**
     * The left text sits next to the back button; a tap reports onLeftClick.
     */
    public void setLeftText(String text) {
        // Each call shows the left text and installs its handler again; a null text shows as
        // empty.
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            TextView leftText = (TextView) titleBarView.findViewById(R.id.close_textview);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onLeftClick();
                }
            });
        }
    }

    public void setLeftTextRes(int resource_id) {
        // The string is resolved before setLeftText checks canUpdate, so an unknown id throws even
        // while the fragment is detached.
        setLeftText(context.getString(resource_id));
    }

    public String getLeftText() {
        if (!this.canUpdate() || titleBarView == null) return null;
        return ((TextView) titleBarView.findViewById(R.id.close_textview)).getText().toString();
    }

    public void setBackgroundColorRes(int res) {
        // The color is resolved before setBackgroundColor checks canUpdate.
        setBackgroundColor(context.getResources().getColor(res));
    }

    public int getToolbarHeight() {
        // getHeight holds a whole number of pixels, so the cast loses nothing.
        return (int) getHeight();
    }

    /**
     * The selected state of a view of the bar, e.g. the right button; false before binding.
     */
    public boolean isButtonSelected(int resourcesId) {
        // An id that is not found in the bar also gives false.
        if (titleBarView == null) return false;
        View view = titleBarView.findViewById(resourcesId);
        return view != null && view.isSelected();
    }

    /**
     * The Integer held as tag by a view of the bar; 0 when it holds none.
     */
    public int getViewValue(int resourcesId) {
        // Example: an Integer tag of 3 gives 3, while a String tag, no tag or an unknown id all
        // give 0.
        if (titleBarView == null) return 0;
        View view = titleBarView.findViewById(resourcesId);
        Object tag = view != null ? view.getTag() : null;
        return tag instanceof Integer ? (Integer) tag : 0;
    }

    /**
     * Sync progress and loading are shown by turning the right icon round and round.
     */
    public void startRightAnimation() {
        // A new rotate_repeate animation is loaded on each call and replaces any animation already
        // running on the icon; stopRightAnimation clears it.
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button_icon)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_repeate));
        }
    }

    public void stopRightAnimation() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button_icon).clearAnimation();
        }
    }

    public void showSyncProgress() {
        startRightAnimation();
    }

    public void hideSyncProgress() {
        stopRightAnimation();
    }

    public void startLoading() {
        startRightAnimation();
    }

    public void stopLoading() {
        stopRightAnimation();
    }

    /**
     * Takes a color resource id and tints the right icon with it.
     */
    public void setRightTint(int res) {
        // setColorFilter(int) applies the color in SRC_ATOP mode, so the icon's opaque pixels take
        // the tint color.
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            ((ImageView) titleBarView.findViewById(R.id.right_button_icon))
                    .setColorFilter(this.context.getResources().getColor(res));
        }
    }

    public void setTintColor(int res) {
        setRightTint(res);
    }

    public void showBattery(int value) {
        setBatteryLevel(value);
    }

    public void setBarView(View titleBar) {
        bindView(titleBar);
    }

    /**
     * init, setup, reset and setupToolbar all forward to setupDefault.
     */
    public void init() {
        setupDefault();
    }

    public void setup() {
        setupDefault();
    }

    public void reset() {
        setupDefault();
    }

    public void setupToolbar() {
        setupDefault();
    }

    public void show() {
        showTitleBar();
    }

    /**
     * The add button is the right button; the sport icon is the left one.
     */
    public void setAddButtonIcon(int resource_id) {
        setRightIcon(resource_id);
    }

    public void setSportIcon(int resource_id) {
        setLeftIcon(resource_id);
    }

    /**
     * This only changes visibility and installs no click handler, so a tap reports nothing until
     * one of the right-side setters has run.
     */
    public void showRightButton() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.VISIBLE);
        }
    }

    public void hideRightButton() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_button).setVisibility(View.GONE);
        }
    }

    public void hideRightView() {
        hideRightButton();
    }

    /**
     * Hides the left side: the left button and the back button.
     */
    public void hideLeftButton() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.left_button).setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    public void hideLeftView() {
        hideLeftButton();
    }

    public void showTitleView() {
        if (!this.canUpdate()) return;
        if (this.titleTextView != null) {
            this.titleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar's bottom edge is its elevation shadow.
     */
    public void hideBottomLine() {
        // Below API 21 ViewCompat.setElevation does nothing, so there the bar looks unchanged.
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            ViewCompat.setElevation(titleBarView, 0);
        }
    }

    /**
     * Without a number the badge is the red point; with one, the number.
     */
    public void showBadge() {
        showRightBadgePoint();
    }

    public void showBadge(int value) {
        setRightBadge(value);
    }

    /**
     * Hides both the number badge and the point badge but, unlike hideRightBadge, leaves
     * right_button visibility alone.
     */
    public void hideBadge() {
        if (!this.canUpdate()) return;
        if (titleBarView != null) {
            titleBarView.findViewById(R.id.right_badge).setVisibility(View.GONE);
            titleBarView.findViewById(R.id.right_badge_point).setVisibility(View.GONE);
        }
    }

    public void setToolbarBackground(int color) {
        setBackgroundColor(color);
    }

    public void setBackgroundRes(int resourcesId) {
        setBackgroundResource(resourcesId);
    }

    /**
     * onLeftClick comes from the left button and the left text, and onRightClick from the right
     * button once a right-side setter has run. onBadgeClick comes from the battery view and from
     * single taps on the title, and onTitleClick from double taps on the title.
     */
    public interface TitleBarListener {
        public void onLeftClick();

        public void onRightClick();

        public void onBadgeClick();

        public void onTitleClick();
    }
}
