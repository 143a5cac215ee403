/*
 * Shows a feed of talk posts, each with author, text, location, counters and either an image grid
 * or a running share card, and wires every row to the reader's actions. TalkViewHolder creates and
 * binds rows through the list adapter base class, and its click handlers hand work to presenters,
 * several of which get this adapter as their callback. The adapter redraws the list when a view or
 * favorite change comes back and toasts reward points. Sharing goes through ShareHelper and then
 * SharePresenter, while follow changes and milestone updates are posted on EventBus under string
 * tags for other screens.
 */
package com.talvidex.lenwave.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PersonalNavigator;
import com.talvidex.lenwave.activities.TalkDetailActivity;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.emoji.EmojiTextView;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.PersonalFriendPresenter;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.presenter.TalkClickFavoritePresenter;
import com.talvidex.lenwave.presenter.TalkClickViewPresenter;
import com.talvidex.lenwave.presenter.TalkDeletePresenter;
import com.talvidex.lenwave.utils.LinkOpener;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.AnimationUtil;
import com.talvidex.lenwave.views.ClickableLinkMovementMethod;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.ViewClickListener;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;
import com.talvidex.lenwave.views.callback.TalkCountCallback;
import com.talvidex.lenwave.views.callback.TalkDeleteCallback;
import com.talvidex.lenwave.views.callback.UserListCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import java.util.HashMap;
import java.util.List;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import org.simple.eventbus.EventBus;

public class TalkListAdapter extends ListViewDataAdapter<TalkEntity> implements TalkCountCallback, TalkDeleteCallback {
    /**
     * getData and getTalks both return getDataList(), so callers can use either name.
     */
    public java.util.ArrayList<TalkEntity> getData() { return getDataList(); }
    public java.util.ArrayList<TalkEntity> getTalks() { return getDataList(); }

    private Activity activity;
    /**
     * When false, the follow button is hidden on every row.
     */
    private boolean showAttentionButton;
    private boolean enabled = true;

    public TalkListAdapter(Activity activity, boolean showAttentionButton) {
        // The holder is a non-static inner class, so the adapter instance is passed along with the
        // class for the base class to build holders.
        this.setViewHolderClass(this, TalkViewHolder.class);
        this.activity = activity;
        this.showAttentionButton = showAttentionButton;
    }

    @Override
    public void onViewRecorded(TalkEntity talk) {
       // The view and favorite presenters receive this adapter as their callback; redrawing lets a
       // changed count or heart show.
       notifyDataSetChanged();
    }

    @Override
    public void onFavoriteChanged(TalkEntity talk) {
        notifyDataSetChanged();
    }

    @Override
    public void onRewards(int score) {
       // Unlike the reward toast after sharing, this one is shown even when score is 0.
       FrozenToast.makeText(this.activity,String.format(this.activity.getString(R.string.rewards), score)).show();
    }


    /**
     * Holds one row's child views, found once in createView, and rebinds them with fresh listeners
     * in showData each time the row is reused for another talk.
     */
    private class TalkViewHolder extends ViewHolderBase<TalkEntity> {

        private EmojiTextView nickname;
        private TextView date;
        private EmojiTextView content;
        private RoundedImageView avatar;
        private FrameLayout imageContainer;
        private View rootView;
        private TextView viewCount;
        private TextView favoriteCount;
        private TextView commentCount;
        private ImageView favoriteIcon;
        private ImageView commentIcon;
        private TextView location;
        private TextView attentionButton;
        private TalkImageLayout imageHelper;
        private View favourLayout;
        private View commentLayout;
        private TextView deleteButton;
        private View shareLayout;
        private LinearLayout runningShareLayout;
        private TextView runningTitle;
        private TextView runningSummary;
        private ImageView runningImage;

        private Float alpha =1f;

        @Override
        public View createView(LayoutInflater inflater) {
            // Inflated without a parent, so layout params from the root of the item layout are not
            // applied.
            View convertView = inflater.inflate(R.layout.item_talk_content_undefined, null);
            rootView = convertView;
            avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            nickname = (EmojiTextView) convertView.findViewById(R.id.tv_nickname);
            content = (EmojiTextView) convertView.findViewById(R.id.tv_text);
            date = (TextView) convertView.findViewById(R.id.tv_date);
            location = (TextView) convertView.findViewById(R.id.tv_location);
            attentionButton = (TextView) convertView.findViewById(R.id.tv_attention);
            imageContainer = (FrameLayout) convertView.findViewById(R.id.fl_image);
            viewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
            favoriteCount = (TextView) convertView.findViewById(R.id.tv_favorite_count);
            commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment_count);
            deleteButton = (TextView) convertView.findViewById(R.id.tv_view_delete);
            favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_favorite_count);
            // A movement method lets link spans in the nickname react to taps, but it also makes
            // the view focusable; focus is turned off again so the row itself can still take
            // clicks.
            nickname.setMovementMethod(new ClickableLinkMovementMethod());
            nickname.setHighlightColor(activity.getResources().getColor(R.color.colorLightGray));
            nickname.setFocusable(false);
            favourLayout = convertView.findViewById(R.id.ll_favour);
            commentLayout = convertView.findViewById(R.id.ll_comment);
            shareLayout = convertView.findViewById(R.id.ll_share);
            // The image grid helper is created once per row view and rebound to each talk in
            // showData.
            imageHelper = new TalkImageLayout(activity, imageContainer);
            runningShareLayout = (LinearLayout) convertView.findViewById(R.id.ll_running_share);
            runningTitle = (TextView) convertView.findViewById(R.id.tv_running_title);
            runningSummary = (TextView) convertView.findViewById(R.id.tv_running_summary);
            runningImage = (ImageView) convertView.findViewById(R.id.iv_running_image);
            return convertView;
        }

        /**
         * Opens the detail screen with the talk as an extra, then asks the presenter to record a
         * view; with this adapter as the callback, the list redraws when the count changes.
         */
        private void bindDetailClick(View view, final TalkEntity entity) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(activity,TalkDetailActivity.class);
                    intent.putExtra("talk", entity);
                    activity.startActivity(intent);

                    //增加浏览次数
                    TalkClickViewPresenter presenter = new TalkClickViewPresenter(activity, TalkListAdapter.this);
                    presenter.recordView(entity);

                }
            });

        }

        private void bindFavoriteClick(View view, final TalkEntity entity) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The favorite action runs inside the listener handed to
                    // AnimationUtil.animateClick, so Talk_Favorited is read there: a favorited
                    // talk is unfavorited, any other talk is favorited.
                    AnimationUtil.animateClick(favoriteIcon, new ViewClickListener() {
                        @Override
                        public void onClick(View v) {
                            TalkClickFavoritePresenter presenter = new TalkClickFavoritePresenter(activity, TalkListAdapter.this);
                            if (entity.Talk_Favorited) {
                                presenter.cancelFavorite(entity);
                            } else {
                                presenter.addFavorite(entity);
                            }
                        }
                    });

                }
            });
        }

        private void bindReplyClick (View view, final TalkEntity entity ) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TalkDetailActivity.class);
                    intent.putExtra("talk", entity);
                    // Opens the same detail screen as a row click, with the reply flag set; no
                    // view is recorded on this path.
                    intent.putExtra("reply", true);
                    activity.startActivity(intent);
                }
            });
        }

        private void bindDeleteClick(TextView view, final TalkEntity entity, final int position) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(entity, position);
                }
            });
        }

        private void showDeleteDialog(final TalkEntity entity, final int position) {
            // Only the positive button triggers deletion; any other way of closing the dialog
            // leaves the talk in place.
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // This presenter is built with the activity only, not this adapter, so
                            // the list is not redrawn from here.
                            new TalkDeletePresenter(activity)
                                    .deleteTalk(entity);
                        }
                    })
                    .build();

            dialog.setContent(activity.getString(R.string.delete_moment_confirm));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();

        }

        @Override
        public void showData(final int position, final TalkEntity entity) {
            final UserEntity user = entity.Talk_User;
            // A talk without an author returns before any view is set or any listener is bound.
            if (user == null) return;

            PicassoLoader.loadRoundedAlt(user.User_Head, avatar);

            nickname.setText(user.User_NickName);
            content.setText(entity.Talk_Content);
            // The text line is hidden when Validator reports the content empty.
            content.setVisibility(Validator.isEmpty(entity.Talk_Content) ? View.GONE : View.VISIBLE);
            date.setText(DateUtils.describeRecentTime(activity, entity.Talk_PublishedTime));

            // Location needs the show flag plus a non-empty city and place, and is shown as the
            // trimmed city, a bullet, then the place.
            if (entity.Talk_ShowLocation
                    && !Validator.isEmpty(entity.Talk_City)
                    && !Validator.isEmpty(entity.Talk_Location)) {
                location.setVisibility(View.VISIBLE);
                location.setText(entity.Talk_City.trim() + "•" +  entity.Talk_Location);
            } else {
                location.setVisibility(View.GONE);
            }

            viewCount.setText(String.format(activity.getResources().getString(R.string.format_view_count).toString(), entity.Talk_ViewCount));
            // Concatenation with an empty string turns the count into text without a format
            // resource.
            favoriteCount.setText("" + entity.Talk_FavoriteCount);
            commentCount.setText(String.format(activity.getString(R.string.format_times), entity.Talk_CommentCount));
            favoriteIcon.setImageResource(entity.Talk_Favorited ? R.mipmap.ico_red_heart : R.mipmap.ico_gray_heart);
            attentionButton.setText(entity.Talk_User.isUser_IsFriend() ? R.string.attended : R.string.attention);
            attentionButton.setBackgroundDrawable(activity.getResources().getDrawable(entity.Talk_User.isUser_IsFriend() ? R.drawable.bg_gray_background : R.drawable.bg_green_background));
            // Visible only when the adapter allows it, the author is not the signed-in user and is
            // not yet a friend; friends therefore never see the attended label in this list.
            attentionButton.setVisibility(showAttentionButton && !(entity.Talk_User.equals(AuthSession.getUser())) && !entity.Talk_User.isUser_IsFriend() ? View.VISIBLE : View.GONE);
            // Authors get a delete button on their own talks, decided by equals against the user
            // from AuthSession.
            deleteButton.setVisibility(entity.Talk_User.equals(AuthSession.getUser()) ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind because the row view, and with it its
            // listeners, is reused for other talks.
            bindAttentionClick(entity.Talk_User);
            bindDetailClick(rootView, entity);
            bindFavoriteClick(favourLayout, entity);
            bindReplyClick(commentLayout, entity);
            bindUserClick(user);
            bindDeleteClick(deleteButton, entity, position);
            bindShareClick(shareLayout, entity);
            bindExternalLinkClick(runningShareLayout, entity);

            // Type 2 shows the running share card and hides the image grid; the card image loads
            // the first image's small URL, and with no images it keeps whatever it showed before.
            if(entity.Talk_Type == 2) {
                imageContainer.setVisibility(View.GONE);
                runningShareLayout.setVisibility(View.VISIBLE);
                if(entity.Talk_Images != null && entity.Talk_Images.size() > 0){
                    PicassoLoader.loadPlain(entity.Talk_Images.get(0).getImage_SmallUrl(), runningImage);
                }
                runningSummary.setText(entity.Talk_Summary);
                runningTitle.setText(entity.Talk_Title);
            } else if (entity.Talk_Type == 3) {
                //类型 3 不更新图片区域
            } else {
                // Every type other than 2 and 3 shows the image grid and hides the running card.
                imageContainer.setVisibility(View.VISIBLE);
                runningShareLayout.setVisibility(View.GONE);
                imageHelper.bind(position, entity);
            }

        }

        /**
         * Avatar and nickname both open the author's personal page.
         */
        private void bindUserClick(final UserEntity user) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalNavigator.openPersonalPage(activity, user);
                }
            });

            nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalNavigator.openPersonalPage(activity, user);
                }
            });
        }

        private void bindAttentionClick(final UserEntity user) {
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check and the friend flag are both read when the button is clicked,
                    // and the flag picks cancel or add.
                    if (user == null) return;
                    PersonalFriendPresenter presenter = new PersonalFriendPresenter(activity, new UserListCallback() {
                        @Override
                        public void onUsersLoaded(List<UserEntity> users, int page) {

                        }

                        @Override
                        public void onFriendChanged() {
                            // Inverts the local friend flag when the request succeeds, so the button
                            // text changes on the next bind.
                            user.User_IsFriend = !user.User_IsFriend;

                            // Subscribers to the attended_success tag receive the user after its
                            // flag has been flipped.
                            EventBus.getDefault()
                                    .post(user, "attended_success");
                        }
                    });
                    if(user.User_IsFriend){
                        presenter.cancelFriend(user);
                    }else {
                        presenter.addFriend(user);
                    }
                }
            });
        }

    }

    /**
     * Bound at adapter level, since sharing needs only the talk and the activity.
     */
    private void bindShareClick(View view, final TalkEntity entity) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(entity);
            }
        });
    }

    private void share(TalkEntity entity) {
        if(entity == null){
            return;
        }
        String defaultContent = activity.getString(R.string.share_content_default);
        // Null content falls back to the default share text; empty content is shared as it is.
        String shareContent = entity.getTalk_Content() != null ? entity.getTalk_Content() : defaultContent;
        // The first image's small URL, or an empty string when the talk has no images.
        String shareImage = entity.Talk_Images != null && entity.Talk_Images.size() > 0 ? entity.Talk_Images.get(0).Image_SmallUrl : "";

        ShareHelper.shareWebWithImage(activity,
                activity.getString(R.string.share_dynamic_title),
                shareContent,
                entity.Talk_Url,
                shareImage,
                new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // After a completed share the presenter is told of a share_dynamic action;
                        // only its reward result is used, toasted when the score is above 0.
                        new SharePresenter(activity, new RunningInningErrorCallback() {
                            @Override
                            public void onSuccess(String msg) {

                            }

                            @Override
                            public void onRewards(int score) {
                                if(score > 0){
                                    FrozenToast.makeText(activity, String.format(activity.getString(R.string.rewards), score)).show();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {

                            }
                        }).shareNow("share_dynamic", "", "", "");
                        ToastUtil.showToast(R.string.ssdk_oks_share_completed);
                        // Posted after every completed share, once the completion toast is shown.
                        notifyMileStoneUpdate();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        // Falls back to toString when the throwable has no localized message.
                        ToastUtil.showToast(throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtil.showToast(activity.getString(R.string.ssdk_oks_share_canceled));
                    }
                });

    }

    /**
     * 发送更新里程事件
     */
    public void notifyMileStoneUpdate(){
        // A bare new Object is posted, so subscribers act on the updateMileStone tag, not on the
        // payload.
        EventBus.getDefault().post(new Object(), "updateMileStone");
    }

    private void bindExternalLinkClick(LinearLayout runningShareLayout, final TalkEntity entity) {
        runningShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the talk's external link, then records a view just as a row click does.
                LinkOpener.openLink(activity, entity.getTalk_External_Url());
                //增加浏览次数
                TalkClickViewPresenter presenter = new TalkClickViewPresenter(activity, TalkListAdapter.this);
                presenter.recordView(entity);
            }
        });
    }
}
