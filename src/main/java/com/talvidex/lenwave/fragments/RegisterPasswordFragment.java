/*
 * Collects a password twice, then either registers a new account or resets an existing password,
 * depending on the host UserRegisterActivity's isForgetPassword. Both text fields call
 * updateSubmitState after every edit, and the submit button is enabled only while the password is
 * longer than four characters and both entries match. On click, the account data comes from the
 * host's getUserEntity. A successful registration passes the new user to openEditUser, and a
 * successful reset shows a toast and finishes the host activity.
 */
package com.talvidex.lenwave.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.UserRegisterActivity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ForgetPasswordPresenter;
import com.talvidex.lenwave.presenter.UserRegPresenter;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.ActionCallback;
import com.talvidex.lenwave.views.callback.UserInfoCallback;

/**
 * 注册
 */
public class RegisterPasswordFragment extends Fragment {
	private EditText passwordInput;
	private EditText confirmInput;
	private Button submitButton;
	/**
	 * Set from the host's isForgetPassword. When true, submit resets a password instead of registering.
	 */
	private boolean resetMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register_password, group, false);
		// The host must be a UserRegisterActivity; any other activity makes this cast throw
		// ClassCastException.
		resetMode = ((UserRegisterActivity) getActivity()).isForgetPassword();
		passwordInput = (EditText) rootView.findViewById(R.id.et_reg_pwd);
		confirmInput = (EditText) rootView.findViewById(R.id.et_reg_confirm);
		// The hint and, below, the button label both follow resetMode, which is fixed when the
		// view is created.
		passwordInput.setHint(resetMode ? R.string.new_password : R.string.password);
		confirmInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitState();
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitState();
			}
		});
		submitButton = (Button) rootView.findViewById(R.id.bt_reg_submit);
		// Starts disabled because both fields are empty; only updateSubmitState enables it.
		submitButton.setEnabled(false);
		submitButton.setText(resetMode ? R.string.reset_password : R.string.register);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (resetMode) {
					resetPassword();
				} else {
					register();
				}

			}
		});

		return rootView;
	}

	public void updateSubmitState() {
		// The length must exceed 4: "abcd" keeps the button off, while "abcde" enables it only if
		// the confirm field holds exactly "abcde".
		if (passwordInput.getText().length() > 4) {
			submitButton.setEnabled(passwordInput.getText().toString().equals(confirmInput.getText().toString()));
		} else {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * Sends the stored User_UserName and User_countryCode with the typed password, and passes null
	 * as the third argument.
	 */
	public void register() {
		UserEntity user = ((UserRegisterActivity) getActivity()).getUserEntity();
		new UserRegPresenter(getContext(), new UserInfoCallback() {
			@Override
			public void onUserRegistered(UserEntity user) {
				((UserRegisterActivity) getActivity()).openEditUser(user);
			}

			@Override
			public void onError(String error) {
			}
		}).register(user.User_UserName, passwordInput.getText().toString(), null, user.User_countryCode);
	}

	public void resetPassword() {
		// The user from getUserEntity supplies User_UserName; the new password is read from the
		// field at click time.
		UserEntity user = ((UserRegisterActivity) getActivity()).getUserEntity();
		// On success, shows a toast and finishes the host activity, which ends the reset flow.
		new ForgetPasswordPresenter(getContext(), new ActionCallback() {
			@Override
			public void onPasswordChanged() {
				ToastUtil.showToast(R.string.reset_password_success);
				getActivity().finish();
			}
		}).changePassword(user.User_UserName, passwordInput.getText().toString());
	}
}
