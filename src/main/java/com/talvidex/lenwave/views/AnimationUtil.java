/*
 * Plays a click effect that grows a view to 1.5 times its size while fading it out, then restores
 * it and calls the listener, if one was given, when the animation ends.
 */
package com.talvidex.lenwave.views;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AnimationUtil {
    public static void animateClick(final View view, final ViewClickListener listener) {
        ViewPropertyAnimator.animate(view).scaleX(1.5f).scaleY(1.5f).alpha(0.0f).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // Scale and alpha go back to 1 before the callback, so the listener sees the view
                // at normal size and fully visible rather than enlarged and transparent.
                ViewHelper.setScaleX(view, 1.0f);
                ViewHelper.setScaleY(view, 1.0f);
                ViewHelper.setAlpha(view, 1.0f);

                if (listener != null)
                    listener.onClick(view);

                super.onAnimationEnd(animation);
            }
        });
    }
}
