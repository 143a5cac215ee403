/*
 * Shows a concours's HTML description in a WebView, with enroll, ranking and share actions. The
 * concours comes either from the "concours" intent extra or, when that is absent, from a deep link
 * whose scheme starts with "iptapp" and carries a numeric id. In that case the presenter fetches
 * it, views are built only after the fetch succeeds, and an already registered user is sent on to
 * ConcoursDoActivity while this screen closes. The enroll button's label and click action both
 * follow the concours's state (ended, waiting payment, registered or open). State changes arrive
 * over EventBus from the enrollment and payment screens.
 */
package com.talvidex.lenwave.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.services.ServerUrls;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;
import com.talvidex.lenwave.wallet.BaseResponse;
import com.talvidex.lenwave.wallet.PayInfo;
import com.talvidex.lenwave.wallet.PayObject;
import com.talvidex.lenwave.wallet.WalletManager;
import com.talvidex.lenwave.wallet.WalletPayResponse;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.HashMap;

/**
 * 赛事介绍界面，支持报名、排名
 */
public class ConcoursIntroActivity extends BaseActivity {

    /**
     * Created in onCreate and again in loadData.
     */
    private ConcoursPresenter presenter;
    private ImageView shareIcon;
    private TextView enrollButton,rankButton;
    private ConcoursEntity concours;
    private WebView webView;
    private SharePresenter sharePresenter;
    /**
     * Created on the first showLoading and reused afterwards.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concours_reg);
        presenter = new ConcoursPresenter(this);
        concours = (ConcoursEntity) getIntent().getSerializableExtra("concours");
        // Without the extra, no views are set up here; initViews and loadData run only once
        // loadConcours succeeds.
        if (null == concours) {
            loadFromLink();
        } else {
            initViews();
            loadData();
        }
    }

    private void loadFromLink() {
        Uri data = getIntent().getData();
        // Only links whose scheme starts with "iptapp" are handled. An empty id, or one that
        // Integer.valueOf rejects, silently leaves the screen without data.
        if (null != data && data.getScheme().startsWith("iptapp")) {
            String id = data.getQueryParameter("id");
            if (Validator.isEmpty(id)) {
                return;
            }
            try {
                int concoursId = Integer.valueOf(id);
                loadConcours(concoursId);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        EventBus.getDefault().register(this);
        presenter = new ConcoursPresenter(this);
        if (null != concours) {
            setTitle(concours.getTitle());
            // The description is wrapped in a minimal page whose style removes all padding and
            // margins, and loaded with no base URL.
            String html = "<html><body><style>* {padding:0;margin:0;}</style>" + concours.getDescription() + "</body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
        // This presenter is reused by the share flow; its callback only acts on a positive reward
        // count.
        sharePresenter = new SharePresenter(this, new RunningInningErrorCallback() {
            @Override
            public void onSuccess(String data) {
                if (Validator.isEmpty(data)) {
                }
            }

            @Override
            public void onRewards(int count) {
                if (count > 0) {
                    FrozenToast.makeText(ConcoursIntroActivity.this, String.format(ConcoursIntroActivity.this.getString(R.string.rewards), count)).show();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void loadConcours(int concoursId) {
        presenter.getConcours(concoursId, new ResultCallback() {
            @Override
            protected void onSuccess(Object data) {
                this.handleConcours((ConcoursEntity) data);
            }

            // The fetched entity replaces the field before the views are built. A registered user
            // goes straight to the challenge screen, and finishHandler closes this one 500 ms
            // later.
            protected void handleConcours(ConcoursEntity concours) {
                ConcoursIntroActivity.this.concours = concours;
                initViews();
                loadData();
                if (concours.isReg()) {
                    openConcoursDo();
                    finishHandler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });
    }

    /**
     * Any message finishes the activity; the value 1 sent above is not inspected.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    private void openConcoursDo() {
        Intent intent = new Intent(this, ConcoursDoActivity.class);
        intent.putExtra("concours", concours);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        initToolbar(R.id.bar);
        shareIcon = (ImageView) findView(R.id.bar_share_icon);
        shareIcon.setVisibility(View.VISIBLE);
        webView = (WebView) findView(R.id.webview);
        enrollButton = (TextView)findView(R.id.btnReg);
        rankButton = (TextView)findView(R.id.btnRank);
        enrollButton.setVisibility(View.VISIBLE);
        rankButton.setVisibility(View.VISIBLE);
        updateEnrollButton();
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rankings open only once the concours is in progress or ended.
                if (concours.isInProgress() || concours.isEnded()) {
                    Intent intent = new Intent(getApplicationContext(), ConcoursDoActivity.class);
                    intent.putExtra("concours", concours);
                    startActivity(intent);
                } else {
                    showToastRes(R.string.concours_not_started);
                }
            }
        });
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: ended does nothing; an advanced concours never enrolls
                // here and only explains why; a concours whose registration is closed shows the
                // not-open toast. Otherwise the state decides between payment, the challenge
                // screen and the enrollment form.
                if (concours.isEnded()) {
                    return;
                }
                if (concours.isIs_advanced() || concours.isRegistrationOpen()) {
                    if (concours.isIs_advanced()) {
                        ConcoursEntity preConcours = concours.getPre_concours();
                        if (null == preConcours) {
                            showToast("进阶赛不需要报名");
                        } else {
                            showToast("参加【" + preConcours.getTitle() + "】后自动进入该赛事历程，无需报名！");
                        }
                        return;
                    }
                    if (concours.isWaitPay()) {
                        startPayment();
                    } else if (concours.isReg()) {
                        openConcoursDo();
                    } else {
                        Intent intent = new Intent(ConcoursIntroActivity.this, ConcoursEnrollActivity.class);
                        intent.putExtra("concours", concours);
                        startActivity(intent);
                    }
                } else {
                    showToastRes(R.string.concours_not_reg);
                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareConcours();
            }
        });
    }

    private void shareConcours() {
        final String title = concours.getTitle();
        String imageUrl = concours.getPoster_url();
        // The shared link is the app URL plus the concours code.
        final String url = ServerUrls.getAppUrl() + "Concours/Enroll?code=" + concours.getCode();
        ShareHelper.shareToWechat(ConcoursIntroActivity.this, title, "绳彩飞扬IPT智能跳绳大赛", url, imageUrl, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // A completed share reports two events: "share_jumprope_match" through the shared
                // presenter and "share_dynamic" through a new presenter whose callback only shows
                // rewards. Exceptions here are only printed.
                try {
                    sharePresenter.shareNow("share_jumprope_match", url, "","");
                    SharePresenter dynamicSharePresenter = new SharePresenter(ConcoursIntroActivity.this, new RunningInningErrorCallback() {
                        @Override
                        public void onRewards(int count) {
                            if (count > 0) {
                                FrozenToast.makeText(ConcoursIntroActivity.this, String.format(ConcoursIntroActivity.this.getString(R.string.rewards), count)).show();
                            }
                        }
                        @Override
                        public void onSuccess(String data) {
                        }
                        @Override
                        public void onFailure(String error) {

                        }
                    });
                    dynamicSharePresenter.shareNow("share_dynamic", "", "", "");
                    ToastUtil.showToast(R.string.ssdk_oks_share_completed);
                    ConcoursIntroActivity.this.notifyMileStoneUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Falls back to toString when the error has no localized message.
                ToastUtil.showToast(throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showToast(ConcoursIntroActivity.this.getString(R.string.ssdk_oks_share_canceled));
            }
        });
    }

    /**
     * Labels follow the same precedence as the click handler (ended, then waiting payment, then
     * registered), so this must be called again after any state change.
     */
    private void updateEnrollButton() {
        if (concours.isEnded()) {
            enrollButton.setText("比赛已结束");
        } else if (concours.isWaitPay()) {
            enrollButton.setText("已报名，等待付款");
        } else if (concours.isReg()) {
            enrollButton.setText("开始挑战");
        } else {
            enrollButton.setText("立即报名");
        }
    }

    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogs.ProgressDialogBuilder(this).createWithTheme(R.style.AppTheme_ProgressBarDialogDark);
        }
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The loading dialog is hidden on both success and failure.
     */
    private void startPayment() {
        showLoading();
        presenter.getPayInfo(concours.getId(), new ResultCallback() {
            @Override
            protected void onSuccess(Object data) {
                this.handlePayInfo((PayInfo) data);
            }

            protected void handlePayInfo(PayInfo payInfo) {
                hideLoading();
                WalletManager.startPayActivity(payInfo, false);
            }

            @Override
            protected void onFailure(int code, String message) {
                showToast(message);
                hideLoading();
            }
        });
    }

    @Subscriber(
            tag = "onConcoursStateUpdate"
    )
    public void onConcoursStateUpdate(Intent data) {
        String regState = data.getStringExtra("state");
        // Events can arrive before a deep-linked concours has loaded; they are dropped then.
        if (null == concours) {
            return;
        }
        concours.setReg_state(regState);
        updateEnrollButton();
    }

    @Subscriber(
            tag = "onPaySuccess"
    )
    public void onPaySuccess(BaseResponse response) {
        try {
            WalletPayResponse payResponse = (WalletPayResponse) response;
            PayObject payObject = (PayObject) payResponse.getData();
            // Only trade numbers with this prefix belong to concours payments; other payments are
            // ignored.
            if (payObject.getOut_trade_no().startsWith("concours:")) {
                // trade number format: "concours:<id>|..."
                String output = payObject.getOut_trade_no().split(":")[1];
                // For example, "concours:42|x" becomes "42|x" after the first split and "42" after
                // this one, giving id 42. Only the concours shown here is marked registered, and
                // any cast or parse failure is caught and printed.
                output = output.split("\\|")[0];
                int concoursId = Integer.valueOf(output);
                if (concours != null && concoursId == concours.getId()) {
                    concours.setReg_state("REGISTERED");
                    updateEnrollButton();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
