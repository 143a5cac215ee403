/*
 * Shows one talk with its comment thread and a composer for new comments and replies. onCreate
 * reads the talk, or its id, from the launching intent, falling back to a push payload. It then
 * binds a supplied talk at once, or fetches it through TalkDetailPresenter before binding.
 * loadData binds the talk into the list header and creates the CommentReplyPresenter; until it
 * runs that presenter is null, so comment actions first check that talk is set. The activity is
 * its own CommentCallback: onCommentsLoaded prepends, onMoreCommentsLoaded appends, and the first
 * and last Comment_Id it reports tell the presenter where the list ends.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.partials.TalkItemPartial;
import com.talvidex.lenwave.adapters.CommentAdapter;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.emoji.Constants;
import com.talvidex.lenwave.core.emoji.EmojiBean;
import com.talvidex.lenwave.core.emoji.SimpleCommonUtils;
import com.talvidex.lenwave.entities.CommentEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.CommentReplyPresenter;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.presenter.TalkDetailPresenter;
import com.talvidex.lenwave.upload.IntPair;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.EmojiKeyBoard;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.CommentCallback;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;
import com.talvidex.lenwave.views.callback.TalkCallback;
import com.talvidex.lenwave.views.popup.ButtonPopup;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;

public class TalkDetailActivity extends BaseActivity implements CommentCallback {
    private ListView listView;
    private TalkEntity talk;
    private TalkItemPartial talkDetailHelper;
    private CommentAdapter commentAdapter;
    private View headerView;
    private EmojiKeyBoard keyBoard;
    private CommentReplyPresenter commentReplyPresenter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Set from the "reply" extra; when true, loadData opens the keyboard 800 ms after binding the
     * talk.
     */
    private boolean shouldReply;
    /**
     * Comment author being replied to; null means a plain comment, and addComment then receives an
     * empty user name.
     */
    private UserEntity replyUser;
    private ViewGroup contentView;
    private View loadingView;
    private AnimationDrawable loadingAnimation;
    /**
     * Adapter position of the comment being replied to, passed to addComment; 0 when no reply is
     * pending.
     */
    private int replyPosition = 0;
    /**
     * Id used to fetch the talk when no serialized TalkEntity was passed; 0 or below means there
     * is none.
     */
    private int talkId;
    /**
     * Set once the content has been replaced by the empty layout, after which showMoreMenu returns
     * without opening the menu.
     */
    private boolean isNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);
        // Plain extras must be read before the push payload is parsed, because
        // parseTalkIdFromIntent only fills talkId when the "talk_id" extra left it at 0 or below.
        readIntentExtras();
        parseTalkIdFromIntent();
        // Registration lets onDeleteSuccess receive "tag_delete_moment" events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initToolbar(R.id.bar);
        getToolbarHelper().setRightIcon(R.mipmap.ico_more);
        // Views must exist before initEmojiKeyBoard and before either load path, since both use
        // keyBoard, headerView and loadingView.
        initViews();
        initEmojiKeyBoard();
        // A serialized talk is shown without a fetch; otherwise a positive id triggers loadTalk,
        // and with neither no load starts.
        if (talk != null) {
            loadData();
        } else if (talkId > 0) {
            loadTalk(talkId);
        }
    }

    // The talk id may also arrive in the extras of a push notification.
    private void parseTalkIdFromIntent() {
        Bundle extras = getIntent().getExtras();
        // The push payload is only consulted when the extras gave no usable id, so an explicit
        // "talk_id" extra wins.
        if (extras != null && talkId <= 0) {
            String extra = extras.getString(JPushInterface.EXTRA_EXTRA);
            if (!Validator.isEmpty(extra)) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    // A payload that is not JSON, or lacks an integer "talk_id", throws here; the
                    // catch leaves talkId at its earlier value.
                    talkId = jsonObject.getInt("talk_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void readIntentExtras() {
        shouldReply = getIntent().getBooleanExtra("reply", false);
        // The cast yields null when the "talk" extra is absent, and onCreate then falls back to
        // talkId.
        talk = (TalkEntity) getIntent().getSerializableExtra("talk");
        talkId = getIntent().getIntExtra("talk_id", 0);
    }

    private void loadTalk(int id) {
        // The frame animation keeps running until loadData calls stopLoadingAnimation.
        startLoadingAnimation();
        TalkDetailPresenter talkDetailPresenter = new TalkDetailPresenter(this, new TalkCallback() {
            @Override
            public void onTalkLoaded(TalkEntity talkEntity) {
                // A null result means no talk could be loaded, so the empty layout is shown and
                // isNoData disables the more menu.
                if (talkEntity != null) {
                    TalkDetailActivity.this.talk = talkEntity;
                    loadData();
                } else {
                    showNoData();
                }
            }
        });
        talkDetailPresenter.loadDetail(id);
    }

    /**
     * Removes every child of the content container, adds the no_data layout stretched to fill it,
     * and sets isNoData so showMoreMenu returns early.
     */
    public void showNoData() {
        contentView.removeAllViews();
        contentView.addView(LayoutInflater.from(this).inflate(R.layout.no_data, null), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isNoData = true;
    }

    @Override
    protected void initViews() {
        contentView = (ViewGroup) findViewById(R.id.content_view);
        loadingView = findViewById(R.id.loading);
        keyBoard = (EmojiKeyBoard) findViewById(R.id.emojiKeyBoard);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        listView = (ListView) findViewById(R.id.listview);
        // The header shows the talk itself; it is added before setAdapter, so it sits above every
        // comment row.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_talk_detail_header, null);
        commentAdapter = new CommentAdapter(this, new CommentAdapter.CommentActionListener() {
            @Override
            public void onCommentAction(UserEntity userEntity, int position) {
                // Tapping a comment makes its author the reply target: the hint names them, the
                // keyboard opens, and the next send passes this user and position to addComment.
                replyUser = userEntity;
                replyPosition = position;
                keyBoard.getEtChat().setHint(String.format(getString(R.string.format_hint_reply), userEntity.getUser_NickName()));
                showKeyboard();
            }
        });
        listView.addHeaderView(headerView);
        listView.setAdapter(commentAdapter);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // Only a pull from the bottom is handled, asking for newer comments by talk id.
                // The talk check also covers the time before loadData has created
                // commentReplyPresenter.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (talk == null)
                        return;
                    refreshLayout.setRefreshing(true);
                    commentReplyPresenter.loadNewerComments(talk.Talk_Id);
                }
            }
        });
    }

    /**
     * Runs once talk is known: it binds the talk into the header, wires the share action, creates
     * the presenter and requests the first comments.
     */
    @Override
    protected void loadData() {
        setTitle(R.string.detail);
        stopLoadingAnimation();
        talkDetailHelper = new TalkItemPartial(this, talk);
        talkDetailHelper.bindViews(headerView);
        talkDetailHelper.bindTalk();
        talkDetailHelper.setListener(new TalkItemPartial.ShareListener() {
            @Override
            public void onShare(TalkEntity t) {
                shareTalk();
            }
        });
        commentReplyPresenter = new CommentReplyPresenter(this, this);
        commentReplyPresenter.loadOlderComments(talk.Talk_Id);
        if (shouldReply) {
            // messageHandler calls showKeyboard for any message it receives, so this opens the
            // keyboard 800 ms later.
            messageHandler.sendEmptyMessageDelayed(0, 800);
        }
    }

    private void startLoadingAnimation() {
        ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.loadingIv);
        loadingImage.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // start() is posted to the image view rather than called directly, so it runs after the
        // current message, once the view is attached.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopLoadingAnimation() {
        // The null check is needed because loadingAnimation is null when the talk came in the
        // intent and startLoadingAnimation never ran; the loading view is hidden either way.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingView.setVisibility(View.GONE);
    }

    private void initEmojiKeyBoard() {
        SimpleCommonUtils.initEmoticonsEditText(keyBoard.getEtChat());
        keyBoard.setAdapter(SimpleCommonUtils.getCommonAdapter(TalkDetailActivity.this, emoticonClickListener));
        keyBoard.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace is ignored, but the untrimmed text is what gets
                // sent.
                if (!Validator.isEmpty(keyBoard.getEtChat().getText().toString().trim())) {
                    if (talk == null)
                        return;
                    // With no reply target, the user name is an empty string and replyPosition is
                    // 0.
                    commentReplyPresenter.addComment(talk.Talk_Id, keyBoard.getEtChat().getText().toString(), replyUser == null ? "" : replyUser.getUser_UserName(), replyPosition);
                    // The reply target stays set here; it is cleared in onCommentAdded or by the
                    // back key.
                    keyBoard.getEtChat().setText("");
                    keyBoard.reset();
                }
            }
        });

        keyBoard.getEtChat().setOnBackKeyClickListener(new EmoticonsEditText.OnBackKeyClickListener() {
            @Override
            public void onBackKeyClick() {
                resetReplyTarget();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the emoji keyboard whenever the activity leaves the foreground.
        keyBoard.reset();
    }

    // Opens the soft keyboard for a reply once the delayed message arrives.
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showKeyboard();
        }
    };

    /**
     * Makes the chat field focusable and focuses it, then asks the input method to show;
     * SHOW_IMPLICIT makes this a request the system may decline.
     */
    public void showKeyboard() {
        keyBoard.getEtChat().setFocusable(true);
        keyBoard.getEtChat().setFocusableInTouchMode(true);
        keyBoard.getEtChat().requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(keyBoard.getEtChat(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Emoji panel taps: the delete key goes to SimpleCommonUtils.delClick, big-image emoticons are
     * ignored, and other items insert their text into the chat field.
     */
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

                    // Items with no text, and objects of any other type, leave the field
                    // unchanged.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Text goes in at the selection start, so when a range is selected the emoji
                    // is placed before it rather than replacing it.
                    int index = keyBoard.getEtChat().getSelectionStart();
                    Editable editable = keyBoard.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full-screen mode the keyboard widget gets each key event first; only events it does
        // not consume reach the default dispatch.
        if (EmoticonsKeyboardUtils.isFullScreen(this)) {
            boolean isConsume = keyBoard.dispatchKeyEventInFullScreen(event);
            return isConsume ? isConsume : super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCommentAdded() {
        resetReplyTarget();
        talkDetailHelper.incrementCommentCount();
        commentReplyPresenter.loadOlderComments(talk.Talk_Id);
        ToastUtil.showToast(R.string.send_success);
        IntPair intPair = new IntPair();
        intPair.start = talk.Talk_Id;
        intPair.end = talk.Talk_CommentCount;
        EventBus.getDefault().post(intPair, "reply_success");
    }

    @Override
    public void onCommentsLoaded(List<CommentEntity> commentEntityList) {
        refreshLayout.setRefreshing(false);
        if (commentEntityList != null && commentEntityList.size() > 0) {
            // addAll at index 0 keeps the batch's own order ahead of the existing rows: a batch
            // [7, 8] added before [9] gives [7, 8, 9], and getFirstCommentId then returns 7.
            commentAdapter.getItems().addAll(0, commentEntityList);
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMoreCommentsLoaded(List<CommentEntity> commentEntityList) {
        refreshLayout.setRefreshing(false);
        if (commentEntityList != null && commentEntityList.size() > 0) {
            // Appended at the end, so getLastCommentId then reports the last comment of this
            // batch.
            commentAdapter.getItems().addAll(commentEntityList);
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getFirstCommentId() {
        // Returns the Comment_Id of the first listed comment, or 0 when the list is empty.
        return commentAdapter.getItems().size() > 0 ? commentAdapter.getItems().get(0).Comment_Id : 0;
    }

    @Override
    public int getLastCommentId() {
        // Returns the Comment_Id of the last listed comment, or 0 when the list is empty.
        return commentAdapter.getItems().size() > 0 ? commentAdapter.getItems().get(commentAdapter.getItems().size() - 1).Comment_Id : 0;
    }

    @Override
    public void onRewards(int count) {
        // A count of zero or less shows nothing; otherwise the rewards string is formatted with
        // the count.
        if (count > 0) {
            FrozenToast.makeText(this, String.format(getString(R.string.rewards), count)).show();
        }
    }

    @Override
    public void onCommentEmpty() {
        // Stops the refresh spinner started by a bottom pull even when no comments come back.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRightClick() {
        // The more menu is anchored to the toolbar's right button, whose icon onCreate sets.
        showMoreMenu(getToolbarHelper().getView(R.id.right_button));
    }

    /**
     * Shares the talk's link with its text, or a default text when the content is null, plus the
     * small URL of its first image, or an empty string when there are none. On completion it
     * reports the share to SharePresenter, shows a toast and calls notifyMileStoneUpdate.
     */
    private void shareTalk() {
        if (talk == null)
            return;
        String defaultContent = getString(R.string.share_content_default);
        String content = talk.getTalk_Content() != null ? talk.getTalk_Content() : defaultContent;
        String url = talk.Talk_Images != null && talk.Talk_Images.size() > 0 ? talk.Talk_Images.get(0).Image_SmallUrl : "";
        ShareHelper.shareWebWithImage(this, getString(R.string.share_dynamic_title), content, talk.Talk_Url, url, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                SharePresenter sharePresenter = new SharePresenter(
                        TalkDetailActivity.this, new RunningInningErrorCallback() {
                    @Override
                    public void onRewards(int count) {
                        if (count > 0) {
                            FrozenToast.makeText(
                                    TalkDetailActivity.this,
                                    String.format(
                                            TalkDetailActivity.this.getString(R.string.rewards),
                                            count)).show();
                        }
                    }

                    @Override
                    public void onSuccess(String msg) {
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
                // Reports the completed share as "share_dynamic"; a positive count passed back
                // through onRewards above becomes a toast.
                sharePresenter.shareNow("share_dynamic", "", "", "");
                ToastUtil.showToast(R.string.ssdk_oks_share_completed);
                TalkDetailActivity.this.notifyMileStoneUpdate();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Falls back to toString when the throwable has no localized message, so the toast
                // is never given null.
                String message = throwable.getLocalizedMessage();
                ToastUtil.showToast(message != null ? message : throwable.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showToast(getString(R.string.ssdk_oks_share_canceled));
            }
        });
    }

    /**
     * Any "tag_delete_moment" event closes this screen, whichever talk it carries.
     */
    @Subscriber(tag = "tag_delete_moment")
    public synchronized void onDeleteSuccess(TalkEntity talkEntity) {
        onBackPressed();
    }

    private void showMoreMenu(View view) {
        // No menu once the empty layout is shown, since there is then no talk to report.
        if (isNoData)
            return;
        ButtonPopup.Builder builder = new ButtonPopup.Builder(this);
        ButtonPopup buttonPopup = builder.setLayoutId(R.layout.talk_detail_menu).setListener(new ButtonPopup.ButtonClickListener() {
            @Override
            public void onButtonClick(int id) {
                switch (id) {
                    case R.id.action_report:
                        // The talk check stops ComplaintActivity from opening with a null
                        // "talkEntity" extra while the fetch is still pending.
                        if (talk == null)
                            return;
                        Intent intent = new Intent(TalkDetailActivity.this, ComplaintActivity.class);
                        intent.putExtra("talkEntity", talk);
                        startActivity(intent);
                        break;
                }
            }
        }).build();
        buttonPopup.setOnClickId(R.id.action_report);
        buttonPopup.show(view, 5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears both reply fields and restores the default hint, so the next send is a plain comment.
     */
    private void resetReplyTarget() {
        replyUser = null;
        replyPosition = 0;
        keyBoard.getEtChat().setHint(R.string.input_text_hint);
    }
}
