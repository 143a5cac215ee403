/*
 * Drives the profile screen inside a given root view. The constructor looks up the header, avatar,
 * name, signature, counter, points, exchange, cup, medal and order views. It then fills them from
 * the signed-in user held by AuthSession and starts loading the avatar and header images.
 * refreshUser redraws text and counts and rebinds the navigation taps. uploadAvatar,
 * uploadPersonalizedPhoto and saveSignature hand their work to other presenters and redraw when
 * those report an updated user. The instance registers with the default EventBus when it is built,
 * so the owner must call unregister when the screen goes away.
 */
package com.talvidex.lenwave.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.AttentionActivity;
import com.talvidex.lenwave.activities.ConcoursMyActivity;
import com.talvidex.lenwave.activities.EditorActivity;
import com.talvidex.lenwave.activities.FansActivity;
import com.talvidex.lenwave.activities.MallWebActivity;
import com.talvidex.lenwave.activities.PersonalActivity;
import com.talvidex.lenwave.activities.WebNavigator.WebLauncher;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.MileStoneEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.shopping.activity.OrderListActivity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.ListActionCallback;
import com.talvidex.lenwave.views.callback.UserCallback;
import com.talvidex.lenwave.views.callback.UserRefreshCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;

public class MinePresenter extends BasePresenter {

    private View view;
    private Activity activity;
    /**
     * Receives the header and avatar taps. bindClickListeners also casts it to a support Fragment
     * to start the signature editor, so the object passed in must be one.
     */
    private ListActionCallback listener;

    private ImageView topImage;
    private TextView dynamicLabel;
    private TextView attentionLabel;
    private TextView fansLabel;
    private TextView signature;
    private RoundedImageView avatar;
    private RelativeLayout editUserLayout;
    private TextView nameView;
    private TextView dynamicCount;
    private TextView attentionCount;
    private TextView fansCount;
    private TextView integral;
    private LinearLayout attentionLayout;
    private LinearLayout fansLayout;
    private RelativeLayout dynamicLayout;
    private TextView badge;
    private TextView exchange;
    private View cupView;
    private View medalsView;
    private View ordersView;


    private List<MileStoneEntity> milestones = new ArrayList<MileStoneEntity>();

    public MinePresenter(Activity activity, View view, ListActionCallback listener) {
        super(activity);
        // Registration happens before any view is touched, and the matching unregister call is
        // left to the owner.
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.view = view;
        this.listener = listener;


        // The root view must contain every id looked up here, because click listeners are set on
        // the results without null checks. Every lookup must also finish before refreshUser and
        // loadImages run, since both write to these fields.
        topImage = (ImageView) view.findViewById(R.id.iv_top_image);
        // Header and avatar taps both go through the caller's listener. The header image asks to
        // change the personalized photo, and the avatar and edit row ask to edit the user.
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinePresenter.this.listener.onChangePersonalizedPhoto();
            }
        });

        this.dynamicLabel = (TextView) view.findViewById(R.id.tv_dynamic_label);
        this.attentionLabel = (TextView) view.findViewById(R.id.tv_attention_label);
        this.fansLabel = (TextView) view.findViewById(R.id.tv_fans_label);

        this.signature = (TextView) view.findViewById(R.id.tv_signature);


        this.avatar = (RoundedImageView) view.findViewById(R.id.riv_avatar);
        this.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinePresenter.this.listener.onEditUser();
            }
        });
        this.editUserLayout = (RelativeLayout) view.findViewById(R.id.rl_edit_user);
        this.editUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinePresenter.this.listener.onEditUser();

            }
        });
        this.nameView = (TextView) view.findViewById(R.id.tv_name);
        this.dynamicCount = (TextView) view.findViewById(R.id.tv_dynamic);
        this.attentionCount = (TextView) view.findViewById(R.id.tv_attention);
        this.fansCount = (TextView) view.findViewById(R.id.tv_fans);
        this.integral = (TextView) view.findViewById(R.id.tv_integral);

        this.attentionLayout = (LinearLayout) view.findViewById(R.id.attentionView);
        this.fansLayout = (LinearLayout) view.findViewById(R.id.fansView);
        this.dynamicLayout = (RelativeLayout) view.findViewById(R.id.dynamicView);

        this.badge = (TextView) view.findViewById(R.id.tv_badge);

        this.exchange = (TextView) view.findViewById(R.id.tv_exchange);
        this.cupView = view.findViewById(R.id.llMyCup);
        this.medalsView = view.findViewById(R.id.llMyMedals);
        this.ordersView = view.findViewById(R.id.llMyOrders);


        // 刷新用户
        refreshUser();

        // 加载图片
        loadImages();

    }

    public void refreshUser() {

        // The labels are reset before the session check. With no signed-in user they still show,
        // but the name, counts and signature keep their previous text and no taps are bound.
        dynamicLabel.setText(R.string.dynamic);
        attentionLabel.setText(R.string.attention);
        fansLabel.setText(R.string.fans);

        // 用户
        UserEntity user = AuthSession.getUser();
        if (user == null) {
            return;
        }
        nameView.setText(user.User_NickName);
        attentionCount.setText("" + user.User_Attention_Count);
        fansCount.setText("" + user.User_Concerned_Count);
        // Counts come straight from the session user object. For example, a talk count of -1 shows
        // "0" and a count of 12 shows "12".
        dynamicCount.setText(user.User_Talk_Count < 0 ? "0" : "" + user.User_Talk_Count);
        // An empty signature falls back to the default string; both branches paint the text white.
        if (Validator.isEmpty(user.User_Signature)) {
            signature.setText(R.string.default_signature);
            signature.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            signature.setText(user.User_Signature);
            signature.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Seeds the dynamic badge from the message node at this path, which is the only path
        // onMessageEvent reacts to.
        onMessageEvent(MessageCenter.getInstance().getNode("messages/dynamic/my_dynamic"));
        // 绑定侦听
        bindClickListeners();

    }

    /**
     * 加载背景
     */
    private void loadPhoto() {
        // Reads the session user again at load time and does nothing if no one is signed in.
        UserEntity user = AuthSession.getUser();
        if (user != null) {
            PicassoLoader.loadPlain(user.User_Personalized_Photo, topImage);
        }
    }

    /**
     * 加载头像
     */
    private void loadAvatar() {
        // Loads the session user's head image into the rounded avatar view, and does nothing
        // without a user.
        UserEntity user = AuthSession.getUser();
        if (user != null) {
            PicassoLoader.loadRoundedAlt(user.User_Head, avatar);
        }
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(Bitmap photo) {

        // The callback copies only the new head URL onto the user read here, then reloads the
        // avatar. With no signed-in user the bitmap is ignored.
        UserEntity user = AuthSession.getUser();
        if (user != null) {
            new ModifyAvatarPresenter(context, new UserCallback() {
                @Override
                public void onUserUpdated(UserEntity updatedUser) {
                    user.User_Head = updatedUser.User_Head;
                    loadAvatar();
                }
            }).uploadAvatar(photo);
        }

    }

    /**
     * 保存签名
     */
    public void saveSignature(String text) {
        // Only the username and the new signature are set on the modify item. On success the whole
        // header is redrawn through refreshUser, which also rebinds the taps.
        ModifyUserPresenter.ModifyItem item = new ModifyUserPresenter.ModifyItem();
        item.User_Name = AuthSession.getUsername();
        item.User_Signature = text;
        new ModifyUserPresenter(context, new UserCallback() {
            @Override
            public void onUserUpdated(UserEntity user) {
                refreshUser();
            }
        }).modifyUser(item);
    }

    /**
     * 上传背景
     */
    public void uploadPersonalizedPhoto(final File file) {
        // As with the avatar, only the photo URL is copied onto the session user before loadPhoto
        // redraws the header. With no user the file is neither uploaded nor deleted.
        final UserEntity user = AuthSession.getUser();

        if (user != null) {

            // The local file is deleted in both the updated and failed callbacks. If uploadPhoto
            // throws FileNotFoundException, neither callback runs and the exception is only
            // logged.
            ModifyPersonalizedPhotoPresenter presenter = new ModifyPersonalizedPhotoPresenter(context, new UserRefreshCallback() {
                @Override
                public void onUserUpdated(UserEntity model) {
                    user.User_Personalized_Photo = model.User_Personalized_Photo;
                    loadPhoto();
                    file.delete();
                }

                @Override
                public void onUpdateFailed() {
                    file.delete();
                }

            });

            try {
                presenter.uploadPhoto(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the badge when the node's total count is above zero and hides it otherwise; for
     * example, 3 shows it and 0 hides it. Nodes on any other path are ignored, and the node passed
     * in must not be null.
     */
    public void onMessageEvent(BadgeNode node) {
        int total = node.getTotalCount();
        if (node.getPath().equals("messages/dynamic/my_dynamic")) {
            badge.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // 关注
        this.attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AttentionActivity.class);
                activity.startActivity(intent);
            }
        });

        // 粉丝
        this.fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FansActivity.class);
                activity.startActivity(intent);
            }
        });

        // 动态
        this.dynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read at tap time, not when the listener was bound, so with no
                // signed-in user the tap does nothing.
                UserEntity user = AuthSession.getUser();
                if (user == null) {
                    return;
                }
                Intent intent = new Intent(activity, PersonalActivity.class);
                intent.putExtra("user_name", user.getUser_UserName());
                intent.putExtra("tabPos", 1);
                activity.startActivity(intent);
            }
        });

        // 积分
        this.integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebLauncher(activity).open("http://static.app-vendor.example/html/points.html");
            }
        });

        // 个性签名
        this.signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 5923 is also passed as the tag extra, and the editor starts
                // pre-filled with the current trimmed signature. Its result returns to the
                // listener fragment's onActivityResult under that same code.
                Intent intent = new Intent(activity, EditorActivity.class);
                intent.putExtra("tag", 5923);
                intent.putExtra("content", signature.getText().toString().trim());
                ((Fragment) listener).startActivityForResult(intent, 5923);
            }
        });

        // 兑换
        this.exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Country and language come from the device's default locale at tap time; a US
                // English locale, for example, gives country US and language en. The auth token is
                // URL-encoded so it stays a single query value.
                String country = Locale.getDefault().getCountry();
                String language = Locale.getDefault().getLanguage();
                String url = "https://pmall.app-vendor.example/?sn=" + URLEncoder.encode(AuthSession.getAuthToken())
                        + "&country=" + country + "&language=" + language;

                Intent intent = new Intent(context, MallWebActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });

        //我的奖杯
        this.cupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ConcoursMyActivity.class);
                context.startActivity(intent);

            }
        });

        //我的定单
        this.ordersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent orderIntent = new Intent(context, OrderListActivity.class);
                context.startActivity(orderIntent);
            }
        });

        //我的勋章
        this.medalsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    /**
     * 解除事件总线注册
     */
    public void unregister() {
        // Must be called once the screen is done, since the constructor registered this instance
        // with the default bus.
        EventBus.getDefault().unregister(this);
    }

    public void loadImages() {
        // Reloads both the avatar and the header photo; each loader does nothing when no user is
        // signed in.
        loadAvatar();
        loadPhoto();
    }
}
