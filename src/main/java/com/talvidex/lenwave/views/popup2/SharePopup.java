/*
 * Wrap-content popup offering three share targets; their icons, labels and reported names depend
 * on whether RegionUtils reports an international region. initData runs from the base constructor:
 * it sets the region's icons, loads the show and hide animations and wires every click. show opens
 * the window and then, through a handler message, attaches the show animation to the content.
 * Closing plays the hide animation first and dismisses the window only when it ends. The chosen
 * target is reported by name through ShareListener, which must be set with setListener before any
 * share button is tapped.
 */
package com.talvidex.lenwave.views.popup2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.RegionUtils;

public class SharePopup extends BasePopup {
    private Animation showAnim;
    private Animation hideAnim;
    private ShareListener listener;
    /**
     * This field initializer runs after the base constructor returns, which is early enough
     * because the handler is used only from show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            contentLayout.setAnimation(showAnim);
        }
    };

    private LinearLayout shareBtn1;
    private LinearLayout shareBtn2;
    private LinearLayout shareBtn3;

    private ImageView shareIcon1;
    private ImageView shareIcon2;
    private ImageView shareIcon3;

    private TextView shareLabel1;
    private TextView shareLabel2;
    private TextView shareLabel3;

    private TextView cancelText;
    private RelativeLayout bgLayout;
    private LinearLayout contentLayout;

    public SharePopup(Context context) {
        // Type 2 makes the window wrap its content height instead of filling the screen.
        super(context, 2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_login_item_selector;
    }

    @Override
    protected void bindViews(View contentView) {
        shareBtn1 = (LinearLayout) contentView.findViewById(R.id.Btn1);
        shareBtn2 = (LinearLayout) contentView.findViewById(R.id.Btn2);
        shareBtn3 = (LinearLayout) contentView.findViewById(R.id.Btn3);
        shareIcon1 = (ImageView) contentView.findViewById(R.id.imgView1);
        shareIcon2 = (ImageView) contentView.findViewById(R.id.imgView2);
        shareIcon3 = (ImageView) contentView.findViewById(R.id.imgView3);
        shareLabel1 = (TextView) contentView.findViewById(R.id.text1);
        shareLabel2 = (TextView) contentView.findViewById(R.id.text2);
        shareLabel3 = (TextView) contentView.findViewById(R.id.text3);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
        bgLayout = (RelativeLayout) contentView.findViewById(R.id.bg);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
    }

    @Override
    protected void initData() {

        // When the region is not international, the inflated icons and labels are replaced;
        // otherwise they stay as inflated.
        if (!RegionUtils.isInternational()) {
            shareIcon1.setImageResource(R.mipmap.icon_wechat);
            shareLabel1.setText(R.string.wechat);

            shareIcon2.setImageResource(R.mipmap.icon_sina);
            shareLabel2.setText(R.string.sina);

            shareIcon3.setImageResource(R.mipmap.icon_qq);
            shareLabel3.setText(R.string.qq);
        }
        // Calls this class's private initPopup, not the base one. It must run before any click
        // below can fire, because dismissWithAnim starts hideAnim.
        initPopup();

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏弹出窗口
                dismissWithAnim();
            }
        });

        bgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏弹出窗口
                dismissWithAnim();
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        shareBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is chosen by region at tap time, while the icons were chosen in
                // initData, so both follow the region only as it stood at each moment.
                if (!RegionUtils.isInternational()) {
                    // 微信
                    listener.onShare("微信");
                } else {
                    // Twitter
                    listener.onShare("Twitter");
                }
                dismissWithAnim();
            }
        });

        shareBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!RegionUtils.isInternational()) {
                    // 微博
                    listener.onShare("微博");
                } else {
                    // Facebook
                    listener.onShare("Facebook");
                }
                dismissWithAnim();
            }
        });

        shareBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RegionUtils.isInternational()) {
                    // QQ
                    listener.onShare("QQ");
                } else {
                    // Google
                    listener.onShare("Google");
                }
                dismissWithAnim();
            }
        });
    }

    private void initPopup() {
        showAnim = AnimationUtils.loadAnimation(context, R.anim.pop_anim_show);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The dimmed background is applied when the show animation starts, so the screen
                // darkens together with the content animation rather than at window open.
                bgLayout.setBackgroundColor(Color.parseColor("#90000000"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        hideAnim = AnimationUtils.loadAnimation(context, R.anim.pop_anim_hide);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window is dismissed only when the hide animation finishes, so the content
                // animates out before the window disappears.
                dismiss();
            }
        });
    }

    @Override
    public void show(int gravity, int offsetX, int offsetY) {
        super.show(gravity, offsetX, offsetY);
        // The animation is attached in a later message, after showAtLocation has returned.
        handler.sendEmptyMessage(1);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }

    /**
     * Receives the chosen target's name; it is called before the hide animation starts.
     */
    public interface ShareListener {
        void onShare(String type);
    }

    private void dismissWithAnim() {
        // Clearing first stops any running show animation before the hide animation begins.
        contentLayout.clearAnimation();
        contentLayout.startAnimation(hideAnim);
    }
}
