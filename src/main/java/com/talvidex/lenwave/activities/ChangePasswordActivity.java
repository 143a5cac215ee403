/*
 * Change-password screen. The toolbar's done action checks three text fields locally, comparing
 * the trimmed entries. When the new password matches its confirmation and differs from the old
 * one, it passes the trimmed old and new passwords to ChangePasswordPresenter.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.presenter.ChangePasswordPresenter;
import com.talvidex.lenwave.views.ToastUtil;

/**
 *修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initToolbar(R.id.bar);
        initViews();
    }

    @Override
    protected void initViews() {
        setTitle(R.string.change_password);
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_input_again);
        // The right-side toolbar text is the done action; onLeftClick submits the form.
        getToolbarHelper().setRightText(R.string.done);
    }

    @Override
    public void onLeftClick() {
        submitPassword();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_password, menu);
        return true;
    }


    private void submitPassword() {
        // All checks use trimmed text, so " abc" and "abc" count as equal. Any blank field stops
        // silently, with no message.
        if (oldPwdEdit.getText().toString().trim().equals("")
                || newPwdEdit.getText().toString().trim().equals("")
                || confirmPwdEdit.getText().toString().trim().equals("")) {
            return;
        } else if (!newPwdEdit.getText().toString().trim().equals(confirmPwdEdit.getText().toString().trim())) {
            ToastUtil.showToast(R.string.password_not_match);
            confirmPwdEdit.setText("");
            return;
        } else if (newPwdEdit.getText().toString().trim().equals(oldPwdEdit.getText().toString().trim())) {
            ToastUtil.showToast(R.string.password_old_new_matched);
            newPwdEdit.setText("");
            oldPwdEdit.setText("");
            return;
        }
        ChangePasswordPresenter presenter = new ChangePasswordPresenter(this);
        presenter.changePassword(oldPwdEdit.getText().toString().trim(), newPwdEdit.getText().toString().trim());
    }
}
