/*
 * Opens CommonWebViewActivity in a new task with page settings taken from a Builder, and routes
 * the page's toolbar clicks back to a ClickListener through a broadcast. build creates the browser
 * and, when a listener is set, registers an ActionReceiver at once; launch copies every Builder
 * field into intent extras together with the browser's tag. The receiver filters broadcasts by
 * action and tag and hands event_click to onClick. When a broadcast arrives without event_click
 * the receiver unregisters itself and clears its field, and a later launch registers a new one.
 */
package com.talvidex.lenwave.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvidex.lenwave.utils.Validator;

import java.util.UUID;

public class WebViewBrowser {

    /**
     * Null whenever no receiver is registered; launch tests it to decide whether to register
     * again, and onReceive sets it back to null after unregistering.
     */
    private ActionReceiver receiver;
    /**
     * Holds every page setting and the listener; launch and onClick read it on each call, so later
     * changes to the Builder reach the next launch.
     */
    private Builder builder;
    private String tag;

    public WebViewBrowser(Builder builder) {
        this.builder = builder;
        // The tag is a random unique id. launch puts it in the intent, and onReceive
        // drops any broadcast whose tag differs, so clicks reach only the browser that opened the
        // page.
        tag = UUID.randomUUID().toString();
    }

    /**
     * Only RIGHT_EVENT and LEFT_EVENT reach the listener. Any other value, including the -1 that
     * onReceive uses when event_click is absent (the page is closed), is ignored.
     */
    public void onClick(int clickEvent) {

        if(builder.listener == null) {
            return;
        }

        if(clickEvent == CommonWebViewActivity.RIGHT_EVENT) {
            builder.listener.onPrimary();
        } else if(clickEvent == CommonWebViewActivity.LEFT_EVENT) {
            builder.listener.onSecondary();
        }

    }

    /**
     * Every Builder field goes into the intent, so fields that were never set are sent with their
     * defaults: false, 0 or null.
     */
    public void launch() {
        // A browser launched again after its page closed listens again.
        if (builder.listener != null && receiver == null) {
            register();
        }
        Intent intent = new Intent(builder.context, CommonWebViewActivity.class);
        intent.putExtra("url", builder.url);
        intent.putExtra("backAutoTitle", builder.backAutoTitle);
        intent.putExtra("centerAutoTitle", builder.centerAutoTitle);
        intent.putExtra("backTitle", builder.backTitle);
        intent.putExtra("title", builder.title);
        intent.putExtra("leftRes", builder.leftRes);
        intent.putExtra("rightRes", builder.rightRes);
        intent.putExtra("rightToolBarText", builder.rightToolBarText);
        intent.putExtra("leftToolBarText", builder.leftToolBarText);
        intent.putExtra("hideBackTitle", builder.hideBackTitle);
        intent.putExtra("isAddAuth", builder.isAddAuth);
        intent.putExtra("isNeedRegisterEvent", builder.isNeedRegisterEvent);
        intent.putExtra("tag", tag);
        // Needed because builder.context may not be an Activity, and starting an activity from
        // another kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.context.startActivity(intent);
    }

    /**
     * build, and launch after the page closed, call this only when a listener is set.
     */
    public void register() {

        // This action string must stay identical to the one onReceive compares against, or every
        // broadcast is dropped.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvidex.lenwave.activities.WebViewBrowser.Action");
        receiver = new ActionReceiver();

        builder.context.registerReceiver(receiver, filter);

    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String intentTag = intent.getStringExtra("tag");

            // A broadcast without a tag is dropped before its action is read.
            if(Validator.isEmpty(intentTag)) {
                return;
            }

            if(action.equals("com.talvidex.lenwave.activities.WebViewBrowser.Action") && intentTag.equals(tag)) {
                // The -1 default marks a broadcast without event_click; onClick ignores it and the
                // check below unregisters on it.
                int what = intent.getIntExtra("event_click", -1);
                onClick(what);
                // The page is closed: the receiver is released until the next launch.
                if (what == -1) {
                    builder.context.unregisterReceiver(this);
                    receiver = null;
                }
            }

        }

    }

    /**
     * Each setter returns the same Builder so calls can be chained before build.
     */
    public static class Builder {

        private ClickListener listener;

        protected boolean backAutoTitle = false;
        protected boolean centerAutoTitle = false;
        protected boolean hideBackTitle = false;
        protected boolean isAddAuth = false;
        protected boolean isNeedRegisterEvent = false;
        protected Context context;

        protected String url;
        protected String backTitle;
        protected String title;

        protected int leftRes;
        protected int rightRes;

        protected String rightToolBarText;
        protected int leftToolBarText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCenterAutoTitle(boolean centerAutoTitle) {
            this.centerAutoTitle = centerAutoTitle;
            return this;
        }

        public Builder setRightRes(int rightRes) {
            this.rightRes = rightRes;
            return this;
        }

        public Builder setHideBackTitle(boolean hideBackTitle) {
            this.hideBackTitle = hideBackTitle;
            return this;
        }

        public Builder setAddAuth(boolean addAuth) {
            isAddAuth = addAuth;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setListener(ClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setNeedRegisterEvent(boolean needRegisterEvent) {
            isNeedRegisterEvent = needRegisterEvent;
            return this;
        }

        /**
         * Registration happens here and not in launch, so the receiver is listening from build on,
         * even before the page opens.
         */
        public WebViewBrowser build() {

            WebViewBrowser browser = new WebViewBrowser(this);

            if(listener != null) {
                browser.register();
            }

            return browser;
        }

    }

    /**
     * onPrimary answers RIGHT_EVENT and onSecondary answers LEFT_EVENT, as onClick maps them.
     */
    public interface ClickListener {
        void onPrimary();
        void onSecondary();
    }
}
