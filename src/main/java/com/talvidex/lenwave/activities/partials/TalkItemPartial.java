/*
 * Shows one talk post in a detail screen and handles its favorite, delete, share and comment
 * actions. bindViews must run first: it looks up the views, wires click handlers and picks image
 * or running-share layout by Talk_Type; bindTalk then fills text, counts, location, delete
 * visibility and heart state from the same TalkEntity. A favorite tap goes through
 * TalkClickFavoritePresenter, whose callback refreshes the heart and count, posts a
 * favorite_success event on the EventBus and reloads the favoriting friends. Those friends arrive
 * through onFavoritesLoaded and fill the horizontal list, at most seven of them. A tap on the
 * comment area calls TalkDetailActivity.showKeyboard, so the held activity must be that type.
 */
package com.talvidex.lenwave.activities.partials;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.FavoriteGridviewActivity;
import com.talvidex.lenwave.activities.PersonalNavigator;
import com.talvidex.lenwave.activities.TalkDetailActivity;
import com.talvidex.lenwave.adapters.FavoriteFriendAdapter;
import com.talvidex.lenwave.adapters.TalkImageLayout;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.emoji.EmojiTextView;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.FavoriteEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.TalkClickFavoritePresenter;
import com.talvidex.lenwave.presenter.TalkDeletePresenter;
import com.talvidex.lenwave.presenter.TalkFavoriteFriendsPresenter;
import com.talvidex.lenwave.upload.UploadStatus;
import com.talvidex.lenwave.utils.LinkOpener;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.AnimationUtil;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.FullyLinearLayoutManager;
import com.talvidex.lenwave.views.NoScrollRecyclerView;
import com.talvidex.lenwave.views.ViewClickListener;
import com.talvidex.lenwave.views.callback.FavoriteCallback;
import com.talvidex.lenwave.views.callback.TalkCountCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class TalkItemPartial extends ActivityPartial implements FavoriteCallback {

    /**
     * The one entity every bind and action reads and updates; incrementCommentCount changes its
     * count in place.
     */
    private TalkEntity talk;

    private RoundedImageView avatarView;
    private EmojiTextView nicknameView;
    private EmojiTextView textView;
    private TextView dateView;

    private ImageView favoriteIconView;
    private TextView replyCountView;
    private TextView favoriteCountView;
    public TextView locationView;

    private ImageView commentIconView;
    private TextView viewCountView;

    private TextView deleteView;
    private FrameLayout imageContainer;
    private TalkImageLayout imageAdapter;
    private NoScrollRecyclerView favoriteRecyclerView;
    private FavoriteFriendAdapter favoriteAdapter;

    private LinearLayout shareLayout;
    /**
     * Null until setListener is called; share taps do nothing while it is null.
     */
    private ShareListener shareListener;

    private LinearLayout favourLayout;
    private LinearLayout commentLayout;

    private LinearLayout runningShareLayout;
    private TextView runningTitleView;
    private TextView runningSummaryView;
    private ImageView runningImageView;

    public interface ShareListener {
        void onShare(TalkEntity talk);
    }

    /**
     * The list given to the favorite adapter in bindViews; onFavoritesLoaded refills it and
     * notifies the adapter.
     */
    private List<FavoriteEntity> favoriteFriends = new ArrayList<>();
    private TextView favoriteMoreView;
    /**
     * Label thresholds for updateFavoriteCount: up to 7 favorites show no label, 8 to 9 show the
     * exact count, 10 to 99 show 9+, and above 99 show 99+; 7 is also the cap on listed friends.
     */
    private int maxFavoriteVisible = 7;
    private int mediumFavoriteCount = 9;
    private int maxFavoriteLabelCount = 99;


    public TalkItemPartial(Activity activity, TalkEntity talk) {
        super(activity);
        this.talk = talk;
    }


    /**
     * Must be called before bindTalk, which writes to the views found here.
     */
    public void bindViews(View contentView) {

        avatarView = (RoundedImageView) contentView.findViewById(R.id.avatar);
        replyCountView = (TextView) contentView.findViewById(R.id.tv_repy);
        favoriteCountView = (TextView) contentView.findViewById(R.id.tv_favorite);
        nicknameView = (EmojiTextView) contentView.findViewById(R.id.tv_nickname);
        textView = (EmojiTextView) contentView.findViewById(R.id.tv_text);
        dateView = (TextView) contentView.findViewById(R.id.tv_date);
        imageContainer = (FrameLayout) contentView.findViewById(R.id.fl_image);
        viewCountView = (TextView) contentView.findViewById(R.id.tv_view_count);
        commentIconView = (ImageView) contentView.findViewById(R.id.iv_comment_count);
        favoriteIconView = (ImageView) contentView.findViewById(R.id.iv_favorite_count);
        locationView = (TextView) contentView.findViewById(R.id.tv_location);
        deleteView = (TextView) contentView.findViewById(R.id.tv_view_delete);
        shareLayout = (LinearLayout) contentView.findViewById(R.id.tv_view_share);
        favourLayout = (LinearLayout) contentView.findViewById(R.id.ll_favour);
        commentLayout = (LinearLayout) contentView.findViewById(R.id.ll_comment);

        favoriteAdapter = new FavoriteFriendAdapter(activity, favoriteFriends);
        favoriteRecyclerView = (NoScrollRecyclerView) contentView.findViewById(R.id.favorite_recyclerview);
        favoriteRecyclerView.setAdapter(favoriteAdapter);
        // A horizontal layout lays the favoriting friends' avatars out in one row.
        LinearLayoutManager linearLayoutManager =  new FullyLinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        favoriteRecyclerView.setLayoutManager(linearLayoutManager);

        imageAdapter = new TalkImageLayout(activity, imageContainer);

        favoriteMoreView = (TextView) contentView.findViewById(R.id.favorite_more);

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTalkDetail();
            }
        });

        favourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart animates first, and the favorite request is sent only from the
                // animation's callback.
                AnimationUtil.animateClick(favoriteIconView, new ViewClickListener() {
                    @Override
                    public void onClick(View sender) {
                        onFavoriteClick();
                    }
                });
            }
        });

        // Avatar and nickname taps open the author's personal page.
        setAuthorClickListeners(talk.Talk_User);

        favoriteMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the full grid of favoriting users, passing the talk and its favorite
                // total.
                Intent intent = new Intent(activity, FavoriteGridviewActivity.class);
                intent.putExtra("talkEntity", talk);
                intent.putExtra("total", talk.Talk_FavoriteCount);
                activity.startActivity(intent);

            }
        });

        runningShareLayout = (LinearLayout) contentView.findViewById(R.id.ll_running_share);
        runningTitleView = (TextView) contentView.findViewById(R.id.tv_running_title);
        runningSummaryView = (TextView) contentView.findViewById(R.id.tv_running_summary);
        runningImageView = (ImageView) contentView.findViewById(R.id.iv_running_image);

        // type 2 shows the running share card; type 3 leaves both views untouched
        if(talk.Talk_Type == 2) {

            runningShareLayout.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);

        } else if(talk.Talk_Type != 3) {
            runningShareLayout.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns without filling any view when the talk has no author.
     */
    public void bindTalk() {

        UserEntity author = talk.Talk_User;

        if(author == null) {
            return;
        }

        PicassoLoader.loadRoundedAlt(author.User_Head, avatarView);
        nicknameView.setText(author.User_NickName);

        textView.setText(talk.Talk_Content);
        // The text view is hidden when the content is empty.
        textView.setVisibility(Validator.isEmpty(talk.Talk_Content) ? View.GONE : View.VISIBLE);
        dateView.setText(DateUtils.describeRecentTime(activity, talk.Talk_PublishedTime));
        replyCountView.setText(String.format(activity.getString(R.string.format_comment_count), talk.Talk_CommentCount));
        // The comment count is hidden at zero.
        replyCountView.setVisibility(talk.Talk_CommentCount > 0 ? View.VISIBLE : View.GONE);
        favoriteCountView.setText(String.format(activity.getString(R.string.format_favorite_count), talk.Talk_FavoriteCount));
        viewCountView.setText(String.format(activity.getString(R.string.format_view_count), talk.Talk_ViewCount));

        // The "more" label follows the count at bind time only; toggling a favorite does not call
        // it again.
        updateFavoriteCount(talk.Talk_FavoriteCount);

        // The location is shown only when the talk allows it and both city and place are
        // non-empty; the city is trimmed and joined with a bullet, as in "City•Place".
        if(talk.Talk_ShowLocation && !Validator.isEmpty(talk.Talk_City) && !Validator.isEmpty(talk.Talk_Location)) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(talk.Talk_City.trim() + "•" + talk.Talk_Location);
        } else {
            locationView.setText("");
            locationView.setVisibility(View.GONE);
        }

        // 若此条Talk属当前用户则显示删除项
        deleteView.setVisibility(author.equals(AuthSession.getUser())
                ? View.VISIBLE
                : View.INVISIBLE);

        updateFavoriteView();

        loadFavoriteFriends();

        setDeleteClick(talk);
        setShareClick(talk);

        // Type 2 fills the running share card and type 3 fills neither; every other type binds the
        // image grid.
        if(talk.Talk_Type == 2) {
            bindRunningShare(talk);
        } else if(talk.Talk_Type != 3) {
            imageAdapter.bind(0, talk);
        }
    }

    /**
     * Updates the count on the talk and the label locally without a server call; a first comment
     * makes the hidden label visible.
     */
    public void incrementCommentCount() {
        talk.Talk_CommentCount += 1;
        replyCountView.setText(String.format(activity.getString(R.string.format_comment_count), talk.Talk_CommentCount));
        replyCountView.setVisibility(talk.Talk_CommentCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The presenter answers through onFavoritesLoaded, since this class is its FavoriteCallback.
     */
    private void loadFavoriteFriends() {
        new TalkFavoriteFriendsPresenter(activity, this)
                .loadFavoriteFriends(talk, -1, -1);
    }

    private void setAuthorClickListeners(final UserEntity author) {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalNavigator.openPersonalPage(activity, author);
            }
        });

        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalNavigator.openPersonalPage(activity, author);
            }
        });
    }


    /**
     * Cancels when the talk is already favorited and adds otherwise. The refresh in
     * onFavoriteChanged reads Talk_Favorited and Talk_FavoriteCount from the talk itself.
     */
    private void onFavoriteClick() {

        // Rewards are shown as a toast; after a change the heart, the event and the friend list
        // are refreshed in that order.
        TalkClickFavoritePresenter presenter = new TalkClickFavoritePresenter(activity, new TalkCountCallback() {
            @Override
            public void onRewards(int rewards) {
                FrozenToast.makeText(activity, String.format(activity.getString(R.string.rewards), rewards)).show();
            }

            @Override
            public void onFavoriteChanged(TalkEntity item) {
                updateFavoriteView();
                postFavoriteEvent();
                loadFavoriteFriends();
            }
        });

        if(talk.Talk_Favorited) {
            presenter.cancelFavorite(talk);
        } else {
            presenter.addFavorite(talk);
        }

    }


    /**
     * The heart is red when the talk is favorited and gray otherwise; the count hides at zero.
     */
    private void updateFavoriteView() {
        favoriteCountView.setText(String.format(activity.getString(R.string.format_favorite_count), talk.Talk_FavoriteCount));
        favoriteCountView.setVisibility(talk.Talk_FavoriteCount > 0 ? View.VISIBLE : View.GONE);
        favoriteIconView.setImageResource(talk.Talk_Favorited? R.mipmap.ico_red_heart : R.mipmap.ico_gray_heart);
    }


    /**
     * The cast fails at run time when the partial is used in any other activity.
     */
    private void openTalkDetail() {
        ((TalkDetailActivity)activity).showKeyboard();
    }

    /**
     * Subscribers to the favorite_success tag receive the talk id in status, the favorited flag in
     * done and the favorite count in index.
     */
    private void postFavoriteEvent() {

        UploadStatus status = new UploadStatus();
        status.status = talk.Talk_Id;
        status.done = talk.Talk_Favorited;
        status.index = talk.Talk_FavoriteCount;
        EventBus.getDefault().post(status, "favorite_success");

    }


    /**
     * A null list clears the row; a longer list is cut to its first seven, so twelve favorites
     * show seven avatars.
     */
    @Override
    public void onFavoritesLoaded(List<FavoriteEntity> favorites) {

        favoriteFriends.clear();

        if(favorites == null) {
            favoriteAdapter.notifyDataSetChanged();
            return;
        }

        if(favorites.size() > maxFavoriteVisible) {
            for (int i = 0; i < maxFavoriteVisible; i++) {
                favoriteFriends.add(favorites.get(i));
            }
        } else {
            favoriteFriends.addAll(favorites);
        }

        favoriteAdapter.notifyDataSetChanged();
    }

    private void setDeleteClick(final TalkEntity entity) {
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(entity);
            }
        });
    }

    /**
     * The talk is deleted only on the positive button; cancel just closes the dialog.
     */
    private void confirmDelete(final TalkEntity entity) {

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // 确认删除
                        new TalkDeletePresenter(activity).deleteTalk(entity);
                    }

                })
                .build();
        dialog.setContent(activity.getString(R.string.delete_moment_confirm));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }


    private void setShareClick(final TalkEntity entity) {
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(shareListener != null) {

                    shareListener.onShare(entity);

                }
            }
        });
    }


    /**
     * Replaces any earlier listener; the click handler reads it at tap time, so it may be set
     * after bindTalk.
     */
    public void setListener(ShareListener listener) {
        this.shareListener = listener;
    }


    /**
     * For example, 7 hides the label, 8 shows "8", 50 shows "9+" and 150 shows "99+".
     */
    private void updateFavoriteCount(int favoriteCount) {

        if(favoriteCount <= maxFavoriteVisible) {

            favoriteMoreView.setVisibility(View.GONE);

        } else {

            favoriteMoreView.setVisibility(View.VISIBLE);

            if(favoriteCount > maxFavoriteVisible && favoriteCount <= mediumFavoriteCount) {
                String text = "" + favoriteCount;
                favoriteMoreView.setText(text);
            } else if(favoriteCount > mediumFavoriteCount && favoriteCount <= maxFavoriteLabelCount) {
                String text = mediumFavoriteCount + "+";
                favoriteMoreView.setText(text);
            } else if(favoriteCount > maxFavoriteLabelCount) {
                String text = maxFavoriteLabelCount + "+";
                favoriteMoreView.setText(text);
            }
        }

    }

    /**
     * The first image's small URL becomes the card thumbnail; with no images the thumbnail is left
     * as it was. A tap opens the talk's external URL.
     */
    private void bindRunningShare(final TalkEntity entity) {

        runningTitleView.setText(entity.Talk_Title);
        runningSummaryView.setText(entity.getTalk_Summary());

        if(entity.Talk_Images != null && entity.Talk_Images.size() > 0) {
            PicassoLoader.loadPlain(entity.Talk_Images.get(0).getImage_SmallUrl(), runningImageView);
        }

        runningShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openLink(activity, entity.getTalk_External_Url());
            }
        });
    }


}
