/*
 * Standalone popup, not built on BasePopup, that shows a reward image full screen and opens the
 * reward's redirect link when the image is tapped. The first show inflates the layout, builds the
 * window and starts loading the image. The window opens only once loading completes, through a
 * handler message delayed by 30 ms. Later shows reuse the window and post the same delayed message
 * directly. Tapping the image, the close button or the background dismisses the window.
 */
package com.talvidex.lenwave.views.popup2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageLoaderHelper;
import com.talvidex.lenwave.entities.Reward;
import com.talvidex.lenwave.utils.LinkOpener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GiftPopup {
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;

    private ImageView giftImage;
    private ImageView closeButton;
    private LinearLayout bgLayout;

    private Reward reward;

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the popup.
     * The message code is ignored, and every message opens the window centered with no offset.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    };

    public GiftPopup(Context context, Reward reward) {
        this.context = context;
        this.reward = reward;
    }

    public void show() {
        try {
            // A visible window is closed first so the delayed message can open it again.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Only the first call builds the window. If the image never finishes loading, the
            // window stays hidden on that call, and later calls take the else branch.
            if (popupWindow == null) {
                initView();
            }
            else {
                handler.sendEmptyMessageDelayed(1, 30);
            }
        }
        catch (Exception ex) {
            // Exceptions are printed and swallowed, so show never throws to its caller.
            ex.printStackTrace();
        }
    }

    private void initView() {
        // Views are looked up only on the first inflation; a rebuilt window reuses them.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.gift_new_layout, null);
            giftImage = (ImageView) contentView.findViewById(R.id.iv_img);
            closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
            bgLayout = (LinearLayout) contentView.findViewById(R.id.bg);
        }

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        loadImage();
    }

    private void loadImage() {
        // Only onLoadingComplete schedules the opening, so a failed or cancelled load leaves the
        // window closed.
        ImageLoaderHelper.displayImage(reward.ImgUrl, giftImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                handler.sendEmptyMessageDelayed(1, 30);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openLink(context, reward.RedirectUrl);
                popupWindow.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
