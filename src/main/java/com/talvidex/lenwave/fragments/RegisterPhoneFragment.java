/*
 * Drives the phone-number step of registration: the user picks a dialing code, enters a phone
 * number, asks SMSSDK to send a code and then submits it. Text watchers enable the send and next
 * buttons, and isCounting keeps the send button locked while a request or resend countdown is
 * running. SMS results reach smsEventHandler only between onResume and onPause, and are handled on
 * the UI thread. A sent code starts a background countdown that posts ticks to countdownHandler.
 * An accepted code posts message 0 there, which copies the phone and dialing code into the hosting
 * UserRegisterActivity's user entity and moves it to its next step.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.CountryActivity;
import com.talvidex.lenwave.activities.UserRegisterActivity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

public class RegisterPhoneFragment extends Fragment {

    private TextView countryCodeView;
    private TextView sendCodeButton;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button nextButton;

    /**
     * Seconds shown on the resend label. It is reset to 60 on each request, then decremented once
     * for the first label and once for each tick message.
     */
    private int countdown = 60;
    /**
     * True from the moment a code is requested until the countdown ends or the request fails;
     * while it is set, edits to the phone field cannot re-enable the send button.
     */
    private boolean isCounting = false;
    /**
     * Id of the selected country as returned by CountryActivity; a fixed default is set when the
     * view is created and replaced in onActivityResult.
     */
    private String countryId;
    private boolean codeRequested;

    public RegisterPhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);

        countryId = "42";

        nextButton = (Button) view.findViewById(R.id.bt_reg_next);
        countryCodeView = (TextView) view.findViewById(R.id.tv_country_code);
        phoneEdit = (EditText) view.findViewById(R.id.et_reg_phone);
        sendCodeButton = (TextView) view.findViewById(R.id.btn_reg_sendcode);
        verifyCodeEdit = (EditText) view.findViewById(R.id.et_reg_vercode);

        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });

        // Starts disabled; the phone watcher below enables it once the field is non-empty, e.g.
        // typing one digit enables it and clearing the field disables it again.
        sendCodeButton.setEnabled(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped during a countdown so typing cannot allow a second request before the -8
                // message restores the button.
                if(!isCounting) {
                    sendCodeButton.setEnabled(s.length() > 0);
                }
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code enables next; the code's format is only checked on click, in
                // submitVerificationCode.
                nextButton.setEnabled(s.length() > 0);
            }
        });

        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerificationCode();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so SMS results are handled only while the
        // fragment is resumed.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            // All handling is posted to the UI thread so the view and field updates below run
            // there, whichever thread calls afterEvent.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        // Code accepted: message 0 makes countdownHandler record the phone data
                        // and advance the activity.
                        if (event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                            countdownHandler.obtainMessage(0).sendToTarget();
                        }else  if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            startCountdown();
                        }

                    } else {
                        ((Throwable) data).printStackTrace();
                        // On failure the data argument is treated as a Throwable and its message
                        // is shown.
                        Toast.makeText(getActivity(), ((Throwable) data).getMessage(), Toast.LENGTH_SHORT).show();
                        // Only a failed code request releases the send button; a failed submit
                        // leaves the countdown state as it is.
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            isCounting = false;
                            sendCodeButton.setEnabled(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * Validates the phone against the selected dialing code and, on a match, locks the send button
     * and asks SMSSDK to send a code; the outcome arrives later in smsEventHandler. The dialing
     * code is the label text without its first character, the '+' added in onActivityResult, and
     * all whitespace is stripped from the phone, e.g. ' 12 34 56 ' becomes '123456'.
     */
    private void requestVerificationCode() {
        String code = countryCodeView.getText().toString();
        String phone = phoneEdit.getText().toString().trim().replaceAll("\\s*","");
        // 检查手机号码的格式
        if (Validator.matchesCountryPattern(code.substring(1),phone)) {
            // Reset before each request so a resend starts the label from 60 again.
            countdown = 60;
            codeRequested = true;
            // Disabled and flagged before the asynchronous request so a second tap cannot send a
            // duplicate request; a failure reported to smsEventHandler undoes both.
            sendCodeButton.setEnabled(false);
            isCounting = true;
            SMSSDK.getVerificationCode(code.substring(1), phone);
        } else {
            ToastUtil.showToast(R.string.phone_format_error);
        }
    }

    /**
     * Runs once SMSSDK reports the code as sent. The first label shows 60 and leaves countdown at
     * 59; the thread then sends 30 -9 ticks a second apart, each showing the current value and
     * decrementing it, so the label runs from 59 down to 30 before a final -8 restores the button.
     */
    private void startCountdown() {
        sendCodeButton.setClickable(false);
        sendCodeButton.setText(String.format(getString(R.string.resend_verification_code), countdown--));
        ToastUtil.showToast(R.string.send_success);

        // A separate thread sleeps between ticks so the UI thread is never blocked. It keeps
        // running if the fragment goes away, and the isAdded check in countdownHandler handles
        // that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 30; i > 0; i--) {
                    countdownHandler.sendEmptyMessage(-9);
                    if (i <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                countdownHandler.sendEmptyMessage(-8);
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the Looper of the
     * thread that created the fragment, which lets the countdown thread hand label updates to that
     * thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks can still arrive after the fragment is detached, and getString and getActivity
            // need an attached fragment, so such messages are dropped.
            if (!isAdded()) {
                return;
            }
            if (msg.what == -9) {
                sendCodeButton.setText(String.format(getString(R.string.resend_verification_code), countdown--));
            } else if (msg.what == -8) {
                // -8 ends the countdown: it restores the label, clickability and enabled state and
                // clears isCounting, so the phone watcher controls the button again.
                sendCodeButton.setText(R.string.get_verification_code);
                sendCodeButton.setClickable(true);
                sendCodeButton.setEnabled(true);
                isCounting = false;
            } else if(msg.what == 0) {
                ((UserRegisterActivity) getActivity()).getUserEntity()
                        .User_UserName=phoneEdit.getText().toString().trim().replaceAll("\\s*","");
                ((UserRegisterActivity) getActivity()).getUserEntity()
                        .User_Phone=phoneEdit.getText().toString().trim().replaceAll("\\s*","");
                ((UserRegisterActivity) getActivity()).getUserEntity()
                        .User_countryCode=countryCodeView.getText().toString().trim().substring(1);
                ((UserRegisterActivity) getActivity()).nextStep();
            }
        }
    };

    /**
     * Rechecks the phone format, because the field can change after the code was sent, then
     * submits only a code that passes Validator.isNumericCode. The result comes back through
     * smsEventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
     */
    private void submitVerificationCode() {
        String phone = phoneEdit.getText().toString().trim().replaceAll("\\s*","");
        String code = countryCodeView.getText().toString().trim();
        String vercode = verifyCodeEdit.getText().toString().trim();
        if (!Validator.matchesCountryPattern(code.substring(1), phone)) {
            ToastUtil.showToast(R.string.phone_format_error);
            return;
        }
        if (Validator.isNumericCode(vercode)) {
            SMSSDK.submitVerificationCode(code.substring(1),phone,vercode);
        } else {
            ToastUtil.showToast(R.string.verification_code_format_error);
        }
    }

    private void openCountryPicker() {
        Intent intent = new Intent(getActivity(),CountryActivity.class);
        // 198 is the request code that onActivityResult matches to recognise this picker's result.
        startActivityForResult(intent,198);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled picker, or a result for another request, leaves the
        // country unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 198) {
            countryId = data.getStringExtra("id");
            // The picked id is looked up in SMSSDK, and element 1 of the returned array is shown
            // as the dialing code with a leading '+', which the request and submit methods strip
            // again. A null lookup leaves the label as it was.
            String[] country = SMSSDK.getCountry(countryId);
            if (country != null) {
                String code = country[1];
                countryCodeView.setText("+" + code);
            }
        }
    }
}
