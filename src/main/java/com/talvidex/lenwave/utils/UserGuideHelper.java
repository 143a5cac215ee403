/*
 * Walks a guide overlay through a queue of highlighted views, one tip image per view.
 * highlightViews and tipResIds are parallel lists whose first entries form the current step. Each
 * dismissal of the UserGuideView removes the head of both lists and shows the next step. Once the
 * lists are empty, the OnFinishListener is called.
 */
package com.talvidex.lenwave.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.zhl.userguideview.UserGuideView;

import java.util.ArrayList;
import java.util.List;

public class UserGuideHelper {

    private List<View> highlightViews = new ArrayList<>();
    private List<Integer> tipResIds = new ArrayList<>();

    private UserGuideView guideView;
    private OnFinishListener callback;
    private Context context;

    public UserGuideHelper(Context context, UserGuideView guideView, OnFinishListener callback) {
        this.guideView = guideView;
        this.callback = callback;
        this.context = context;
        this.highlightViews.clear();
        this.tipResIds.clear();

        setDismissListener();
    }

    // Skips views that are not shown, then highlights the next one or reports completion
    private void showNextTip() {
        // Views not currently shown are dropped with their tips by recursing, so the overlay skips
        // hidden views; both lists must stay the same length for these paired removals.
        boolean invisible = highlightViews.size() > 0 && !highlightViews.get(0).isShown();
        if (invisible) {
            highlightViews.remove(0);
            tipResIds.remove(0);
            showNextTip();
            return;
        }

        if (highlightViews.size() > 0) {
            int resId = tipResIds.get(0);
            // The tip bitmap is decoded from its resource each time a step is shown.
            Bitmap tipBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            guideView.setTipView(tipBitmap);
            guideView.setHighLightView(highlightViews.get(0));
        } else {
            callback.onFinish();
        }
    }

    private void setDismissListener() {
        guideView.setOnDismissListener(new UserGuideView.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The size check lets a dismissal with no steps left fall through to showNextTip,
                // which then reports completion.
                if (highlightViews.size() > 0) {
                    highlightViews.remove(0);
                    tipResIds.remove(0);
                }
                showNextTip();
            }
        });
    }

    public interface OnFinishListener {
        void onFinish();
    }

}
