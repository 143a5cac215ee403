/*
 * A form for sending a notice with a title and content for the activity whose id arrives in the
 * "activity_Id" intent extra. The toolbar gets a send label, and the onLeftClick override
 * validates both fields, sends them through NotifyPresenter, and closes the screen without waiting
 * for a result.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.presenter.NotifyPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

/**
 * 活动通知
 */
public class NotifyActivity extends BaseActivity {

    /**
     * Holds -1 when the intent has no "activity_Id" extra.
     */
    private int activityId;

    private EditText contentInput;
    private EditText titleInput;

    private NotifyPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        activityId = getIntent().getIntExtra("activity_Id", -1);
        // Without an id, onCreate returns after setting the layout, so the toolbar, views and
        // presenter are never set up.
        if (activityId == -1) {
            return;
        }

        initToolbar(R.id.bar);
        setTitle(R.string.notify_title);
        getToolbarHelper().setRightText(R.string.send);

        initViews();
        loadData();
    }

    @Override
    protected void loadData() {
        presenter = new NotifyPresenter(this);
        // Both callbacks are empty, because the screen has already closed by the time a result
        // could arrive.
        presenter.setListener(new NotifyPresenter.NotifyCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected void initViews() {
        contentInput = (EditText) findViewById(R.id.notify_content);
        titleInput = (EditText) findViewById(R.id.notify_title);
    }

    @Override
    public void onLeftClick() {
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        // The inputs are trimmed first, and text equal to a hint string is rejected the same way
        // as empty text.
        if (Validator.isEmpty(title) || title.equals(getString(R.string.notify_hint_title))
                || Validator.isEmpty(content) || content.equals(getString(R.string.notify_hint_content))) {
            ToastUtil.showToast(R.string.notify_error);
        } else {
            sendNotify(title, content);
            // Closes right after starting the send, with no wait for onSuccess or onFailure.
            this.onBackPressed();
        }
    }

    private void sendNotify(String title, String content) {
        presenter.sendNotify(activityId, title, content);
    }
}
