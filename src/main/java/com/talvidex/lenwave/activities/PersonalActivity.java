/*
 * Shows a user's profile: a header with avatar, name, fan and attention counts, sex icon, address
 * and cover image, above a two-page ViewPager inside a ScrollableLayout. onCreate either takes a
 * UserEntity from the intent and calls loadData at once, or fetches the user by the "user_name"
 * extra through UserDetailPresenter and calls loadData when it arrives. Vertical scrolling and
 * flings of the outer layout are handed to the fragment on the current page, and the scroll offset
 * sets the toolbar alpha and title. EventBus "badge" events go through badgeHandler to update the
 * at-me badge, and following is toggled through PersonalFriendPresenter.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.entities.ActivityInfoEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.fragments.PersonalDynamicFragment;
import com.talvidex.lenwave.fragments.PersonalInfoFragment;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.presenter.PersonalFriendPresenter;
import com.talvidex.lenwave.presenter.UserDetailPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.TabsLayout;
import com.talvidex.lenwave.views.ViewPagerAdapter;
import com.talvidex.lenwave.views.callback.UserActivityCallback;
import com.talvidex.lenwave.views.callback.UserListCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class PersonalActivity extends BaseActivity {

    private View header;
    private TabsLayout tabs;
    private ImageView sexIcon, topImage;
    private TextView nameText, fansText, attentionText, addressText, attentionButton, badgeText;
    private RoundedImageView avatar;
    private ScrollableLayout scrollableLayout;
    private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Null until the intent supplies it or UserDetailPresenter returns it; loadData and
     * toggleAttention return early while it is null.
     */
    private UserEntity user;
    /**
     * First page to show, from the "tabPos" extra (default 0); loadData applies it to both the
     * tabs and the pager.
     */
    private int tabPosition = 0;
    /**
     * Last clamped toolbar alpha; page changes reuse it so the title matches the current scroll
     * state.
     */
    private int scrollAlpha = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(this, true, R.color.transparent);
        setContentView(R.layout.activity_personal);

        initToolbar(R.id.bar);
        // Pairs with the unregister in onDestroy; onBadge receives events only while registered.
        EventBus.getDefault().register(this);

        initViews();

        // 传过来的可能是user对象，也可能只有用户名
        tabPosition = getIntent().getIntExtra("tabPos", 0);
        user = (UserEntity) getIntent().getSerializableExtra("user");
        if (user == null) {
            // Until the presenter answers, there is no pager adapter, so the scroll and fling
            // delegates below do nothing.
            loadUser(getIntent().getStringExtra("user_name"));
        } else {
            loadData();
        }
    }

    // 初始化所有的布局视图
    @Override
    protected void initViews() {
        this.header = findView(R.id.header);
        this.tabs = findView(R.id.tabs);
        this.avatar = findView(R.id.avatar);
        this.nameText = findView(R.id.tv_name);
        this.sexIcon = findView(R.id.tv_sex);
        this.fansText = findView(R.id.tv_fans);
        this.attentionText = findView(R.id.tv_attention);
        this.attentionButton = findView(R.id.tv_pay_attention);
        this.addressText = findView(R.id.tv_address);
        this.scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.topImage = findView(R.id.iv_top_image);
        this.badgeText = (TextView) findViewById(R.id.tv_badge);
        // Declared with the fields further down; loadData makes it visible only on the signed-in
        // user's own profile.
        this.atmeLayout = findViewById(R.id.ll_atme);
        this.atmeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is cleared here, the stored notifications are marked read, and the
                // MessageCenter node's count is reset, so a later badge update does not bring the
                // old count back.
                badgeText.setVisibility(View.GONE);

                TalkNotificationDao.markTalkNotificationsRead("messages/dynamic/my_dynamic", AuthSession.getUsername());
                MessageCenter.getInstance().getNode("messages/dynamic/my_dynamic").resetBadge();
                Intent intent = new Intent(PersonalActivity.this, TalkDynamicReplyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The owner is always the signed-in user, since this entry is shown only on that
                // user's own profile.
                intent.putExtra("owner", AuthSession.getUsername());
                startActivity(intent);
            }
        });

        this.scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            // 由当前页面判断能否继续纵向滚动
            @Override
            public boolean canScrollVertically(int direction) {
                // Before loadData builds the adapter, this reports that the content cannot scroll.
                if (pagerAdapter == null) return false;
                // Each tab decides for itself: the adapter answers for the page currently shown.
                return pagerAdapter.handleFragmentAction(pager.getCurrentItem(), direction);
            }
        });

        this.scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            // 把fling动作交给当前页面
            @Override
            public void onFlingOver(int velocityY, long duration) {
                if (pagerAdapter == null) return;
                // The fling that the outer layout could not use is passed to the fragment on the
                // current page.
                pagerAdapter.getFragment(pager.getCurrentItem()).onFlingOver(velocityY, duration);
            }
        });

        this.scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // The raw scroll offset y is used as the alpha value, so the first 255 pixels of
                // scrolling fade the toolbar in.
                setScrollAlpha(y);
            }
        });

        this.attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttention();
            }
        });

        // Starts with a fully transparent toolbar and an empty title.
        setScrollAlpha(0);
    }

    /**
     * Example with a toolbar height of 56: y = 40 gives alpha 40 and no title; y = 100 exceeds 56
     * and becomes 255, so the title appears; y = -10 clamps to 0.
     */
    private void setScrollAlpha(int alpha) {
        alpha = Math.min(255, Math.max(0, alpha));
        // Scroll offset is used directly as toolbar alpha, clamped to 0..255; once it exceeds the
        // toolbar height it becomes 255, the only value at which updateTitle shows a title.
        if (alpha > getToolbarHelper().getToolbarHeight()) alpha = 255;
        this.scrollAlpha = alpha;
        // The alpha goes into the top byte, and masking with 0xFFFFFF drops colorPrimary's own
        // alpha. For example, alpha 128 gives 0x80 followed by the primary RGB.
        alpha = (alpha << 24) | ((getResources().getColor(R.color.colorPrimary) & 0xFFFFFF));
        getToolbarHelper().setBackgroundColor(alpha);
        updateTitle(this.pager.getCurrentItem(), this.scrollAlpha);
    }

    /**
     * Each tap builds a new presenter and stores it in friendPresenter; nothing happens before the
     * user is known.
     */
    private void toggleAttention() {
        if (user == null)
            return;

        // 切换关注状态
        friendPresenter = new PersonalFriendPresenter(this, new UserListCallback() {
            @Override
            public void onFriendChanged() {
                // The local flag flips only after the presenter reports success, so the button
                // never changes for a request that did not complete.
                user.User_IsFriend = !user.User_IsFriend;
                updateAttentionButton();
                // Other EventBus subscribers receive the updated user under the tag
                // "attended_success".
                EventBus.getDefault().post(user, "attended_success");
            }

            @Override
            public void onUsersLoaded(List<UserEntity> result, int pageIndex) {
            }
        });
        // The branch reads the current flag; the callback's onFriendChanged flips User_IsFriend,
        // restyles the button and posts "attended_success".
        if (user.User_IsFriend) {
            friendPresenter.cancelFriend(user);
        } else {
            friendPresenter.addFriend(user);
        }
    }

    // 装载用户的整个数据
    @Override
    protected void loadData() {
        if (user == null)
            return;

        final FragmentManager fm = getSupportFragmentManager();
        // Page 0 is the info fragment and page 1 the dynamic fragment; updateTitle relies on this
        // order.
        pagerAdapter = new ViewPagerAdapter(fm, getResources(), createFragments());

        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
        tabs.setItemSelected(tabPosition);
        pager.setCurrentItem(tabPosition);
        // Removing the listener first keeps a single registration if loadData runs more than once.
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);


        PicassoLoader.loadRoundedAlt(user.User_Head, avatar);
        nameText.setText(user.User_NickName);
        fansText.setText(String.format(getString(R.string.format_fans), user.User_Concerned_Count));
        attentionText.setText(String.format(getString(R.string.format_attention), user.User_Attention_Count));
        // A User_Sex of 0 shows the male icon; any other value shows the female icon.
        sexIcon.setImageResource(user.User_Sex == 0 ? R.mipmap.ico_man : R.mipmap.ico_female);

        addressText.setText(user.User_Address);

        // Anonymous sessions never see the follow button, and neither does the owner of the
        // profile. If the username is empty, the button keeps its layout visibility.
        if (AuthSession.isAnonymous()) {
            attentionButton.setVisibility(View.GONE);
        } else if (!Validator.isEmpty(user.User_UserName)) {
            attentionButton.setVisibility(user.User_UserName.equals(AuthSession.getUsername()) ? View.GONE : View.VISIBLE);
        }

        // The at-me entry appears only on the signed-in user's own profile. Its badge starts from
        // the node's current count, and later badge events update it.
        if (!Validator.isEmpty(user.getUser_UserName()) && user.getUser_UserName().equals(AuthSession.getUsername())) {
            atmeLayout.setVisibility(View.VISIBLE);
            updateBadge(MessageCenter.getInstance().getNode("messages/dynamic/my_dynamic"));
        }

        PicassoLoader.loadPlain(user.User_Personalized_Photo, topImage);

        // Styles the button from User_IsFriend; toggleAttention calls this again after each
        // change.
        updateAttentionButton();
    }

    /**
     * A friend shows the gray "attended" style; anyone else shows the green "attention" style.
     */
    private void updateAttentionButton() {
        if (user.User_IsFriend) {
            attentionButton.setBackground(getResources().getDrawable(R.drawable.bg_gray_background));
            attentionButton.setText(R.string.attended);
        } else {
            attentionButton.setBackground(getResources().getDrawable(R.drawable.bg_green_background));
            attentionButton.setText(R.string.attention);
        }
    }

    private List<AbstractFragment> createFragments() {
        final AbstractFragment[] fs = new AbstractFragment[]{
                PersonalInfoFragment.newInstance(user),
                PersonalDynamicFragment.newInstance(user)
        };

        final List<AbstractFragment> fl = new ArrayList<>();
        Collections.addAll(fl, fs);

        return fl;
    }

    // 加载用户数据
    private void loadUser(String user) {
        // If the presenter returns null, nothing is loaded and the page stays empty.
        new UserDetailPresenter(this, new UserActivityCallback() {
            @Override
            public void onUserLoaded(UserEntity _user) {
                PersonalActivity.this.user = _user;
                if (PersonalActivity.this.user != null) {
                    loadData();
                    // After the header is filled, the fresh user data is also written into stored
                    // notifications.
                    notifyUserChanged(PersonalActivity.this.user);
                }
            }

            @Override
            public void onActivityLoaded(ActivityInfoEntity activity) {
            }
        }).loadUser(user);
    }

    /**
     * ASYNC mode delivers the event off the main thread, so it is only forwarded here and views
     * are never touched.
     */
    @Subscriber(tag = "badge", mode = ThreadMode.ASYNC)
    public void onBadge(BadgeNode node) {
        // Message code 1 carries the BadgeNode to badgeHandler.
        badgeHandler.obtainMessage(1, node).sendToTarget();
    }


    /**
     * Created together with the activity, so handleMessage runs on the UI thread where the badge
     * view can be changed.
     */
    private Handler badgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    updateBadge((BadgeNode) msg.obj);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Refreshes the title for the new page, using the alpha from the last scroll.
            PersonalActivity.this.updateTitle(position, scrollAlpha);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private PersonalFriendPresenter friendPresenter;
    private View atmeLayout;

    /**
     * Handles only the "messages/dynamic/my_dynamic" node; other paths are ignored. A count of 150
     * shows "99+", 5 shows "5", and 0 hides the badge.
     */
    private void updateBadge(BadgeNode node) {
        if (node.getPath().equals("messages/dynamic/my_dynamic")) {
            int count = node.getTotalCount();
            if (count > 0) {
                badgeText.setVisibility(View.VISIBLE);
                badgeText.setText(count > 99 ? "99+" : ""+count);
            } else {
                badgeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A title shows only at full opacity: page 0 gets the home title and any other page the
     * dynamic title. Below 255 the title is blank.
     */
    private void updateTitle(int position, int alpha) {
        if (alpha == 255) {
            if (position == 0) {
                getToolbarHelper().setTitle(R.string.title_personal_home);
            } else {
                getToolbarHelper().setTitle(R.string.title_personal_dynamic);
            }
        } else {
            getToolbarHelper().setTitle("");
        }
    }

    /**
     * Writes the loaded user's details into stored dynamic replies and activity notifications,
     * then posts refresh events so lists reading those records update.
     */
    private void notifyUserChanged(UserEntity user) {
        TalkNotificationDao.updateReplierInfo("messages/dynamic", user);
        ActivityNotificationDao.updateUserInfo("messages/activity", user);

        // 通知动态列表应该相应刷新。
        EventBus.getDefault().post(new Object(), "updateDynamicList");

        // 通知活动列表应该相应刷新。
        EventBus.getDefault().post(new Object(), "updateActivityList");
    }
}
