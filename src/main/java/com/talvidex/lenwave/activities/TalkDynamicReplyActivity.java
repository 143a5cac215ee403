/*
 * Lists the signed-in user's talk notifications stored under "messages/dynamic" and lets the user
 * reply to one from an emoji keyboard. Selecting a notification stores it as pendingNotification
 * and shows the keyboard over a shade view. A send then posts a comment on that notification's
 * talk through a short-lived CommentReplyPresenter. Opening the screen marks those notifications
 * read and resets their badge. Later "badge" and "updateDynamicList" events arrive on EventBus
 * worker threads and are handed to messageHandler, so the list reloads on the main thread.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.NotificationAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.core.emoji.Constants;
import com.talvidex.lenwave.core.emoji.EmojiBean;
import com.talvidex.lenwave.core.emoji.SimpleCommonUtils;
import com.talvidex.lenwave.entities.CommentEntity;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.models.TalkNotification;
import com.talvidex.lenwave.presenter.CommentReplyPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.EmojiKeyBoard;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.CommentCallback;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

public class TalkDynamicReplyActivity extends BaseActivity {
    private ListView listView;
    private EmojiKeyBoard keyBoard;
    private View shadeView;
    private NotificationAdapter adapter;
    private TalkNotification pendingNotification;
    /**
     * Only tested for emptiness, to choose between the dynamic-notification title and the at-me
     * title; the list query does not use it.
     */
    private String owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_dynamic_reply);
        initToolbar(R.id.bar);
        // Registration enables onBadge and onUpdate; onDestroy unregisters.
        EventBus.getDefault().register(this);
        owner = getIntent().getStringExtra("owner");
        if (Validator.isEmpty(owner)) {
            getToolbarHelper().setTitle(R.string.notification_dynamic);
        } else {
            getToolbarHelper().setTitle(R.string.at_me);
        }
        initViews();
        loadData();
        // Runs after loadData has listed the notifications, so the list is read before its entries
        // are marked read.
        markNotificationsRead();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listview);
        keyBoard = (EmojiKeyBoard) findViewById(R.id.emojiKeyBoard);
        adapter = new NotificationAdapter(this);
        adapter.setReplyListener(notificationClickListener);
        listView.setAdapter(adapter);
        shadeView = findViewById(R.id.shaw);
    }

    @Override
    protected void loadData() {
        super.loadData();
        SimpleCommonUtils.initEmoticonsEditText(keyBoard.getEtChat());
        keyBoard.setAdapter(SimpleCommonUtils.getCommonAdapter(TalkDynamicReplyActivity.this, emoticonClickListener));
        keyBoard.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the field is empty or no notification has been selected
                // yet.
                if (Validator.isEmpty(keyBoard.getEtChat().getText().toString())) {
                    return;
                }
                if (pendingNotification == null)
                    return;
                // sendReply reads the text from the field, so it must run before the field is
                // cleared below.
                sendReply(pendingNotification);
                keyBoard.getEtChat().setText("");
                keyBoard.reset();
                keyBoard.setVisibility(View.GONE);
                shadeView.setVisibility(View.GONE);
            }
        });
        shadeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shade discards the draft and hides the keyboard but keeps
                // pendingNotification, which the next selection overwrites.
                keyBoard.reset();
                keyBoard.getEtChat().setText("");
                keyBoard.setVisibility(View.GONE);
                shadeView.setVisibility(View.GONE);
            }
        });
        loadNotifications();
    }

    OnNotificationSelectListener notificationClickListener = new OnNotificationSelectListener() {
        @Override
        public void onSelect(TalkNotification notification) {
            // The chosen notification stays the reply target until another one is selected;
            // sending does not clear it.
            pendingNotification = notification;
            keyBoard.setVisibility(View.VISIBLE);
            keyBoard.getEtChat().setFocusable(true);
            keyBoard.getEtChat().setFocusableInTouchMode(true);
            keyBoard.getEtChat().requestFocus();
            keyBoard.getEtChat().setHint(String.format(getString(R.string.format_hint_reply), notification.getReplierNick()));
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(keyBoard.getEtChat(), InputMethodManager.SHOW_IMPLICIT);
            shadeView.setVisibility(View.VISIBLE);
            // The shade fades in from 10% to full opacity over 800 ms.
            Animation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(800);
            shadeView.setAnimation(animation);
            animation.startNow();
        }
    };

    /**
     * Posts the typed text as a comment on the notification's talk, naming its replier and passing
     * its comment id as the position argument. Only onCommentAdded reacts, with a success toast;
     * the other callbacks do nothing or return 0.
     */
    private void sendReply(TalkNotification notification) {
        CommentReplyPresenter replyPresenter = new CommentReplyPresenter(this, new CommentCallback() {
            @Override
            public void onCommentAdded() {
                ToastUtil.showToast(R.string.send_success);
            }

            @Override
            public void onCommentsLoaded(List<CommentEntity> commentEntityList) {

            }

            @Override
            public void onMoreCommentsLoaded(List<CommentEntity> commentEntityList) {

            }

            @Override
            public int getFirstCommentId() {
                return 0;
            }

            @Override
            public int getLastCommentId() {
                return 0;
            }

            @Override
            public void onRewards(int count) {

            }

            @Override
            public void onCommentEmpty() {

            }
        });
        replyPresenter.addComment(notification.getTalk_id(), keyBoard.getEtChat().getText().toString(), notification.getReplier(), notification.getComment_id());
    }

    // Reloads the list on the main thread after a badge event.
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadNotifications();
        }
    };

    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                SimpleCommonUtils.delClick(keyBoard.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                    if (o instanceof EmoticonEntity) {
                    }
                } else {
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    int index = keyBoard.getEtChat().getSelectionStart();
                    Editable editable = keyBoard.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    @Subscriber(tag = "badge", mode = ThreadMode.ASYNC)
    public void onBadge(BadgeNode node) {
        // Only badge paths under "messages/dynamic" reload the list; the node rides along in the
        // message, but handleMessage ignores it.
        if (node.getPath().startsWith("messages/dynamic")) {
            messageHandler.obtainMessage(1, node).sendToTarget();
        }
    }

    private void loadNotifications() {
        // A null result leaves the current items in place; otherwise the adapter's list is cleared
        // and refilled.
        List<TalkNotification> notifications = TalkNotificationDao.listNotifications("messages/dynamic", AuthSession.getUsername(), null);
        if (notifications != null) {
            adapter.getItems().clear();
            adapter.getItems().addAll(notifications);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscriber(tag = "updateDynamicList", mode = ThreadMode.ASYNC)
    public void onUpdate(Object obj) {
        // ThreadMode.ASYNC runs this off the main thread, so the reload is handed to
        // messageHandler instead of touching the adapter here.
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void markNotificationsRead() {
        // Marks the rows read in TalkNotificationDao, then resets the badge of the MessageCenter
        // node for the same path.
        TalkNotificationDao.markTalkNotificationsRead("messages/dynamic", AuthSession.getUsername());
        MessageCenter.getInstance().getNode("messages/dynamic").resetBadge();
    }

    /**
     * Implemented by notificationClickListener and handed to the adapter through setReplyListener.
     */
    public interface OnNotificationSelectListener {
        void onSelect(TalkNotification notification);
    }
}
