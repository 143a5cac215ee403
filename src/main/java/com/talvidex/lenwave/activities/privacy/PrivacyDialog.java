package com.talvidex.lenwave.activities.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvidex.lenwave.R;

/**
 * Privacy terms in short, with agree and refuse buttons. The link opens the full agreement in
 * PrivacyProtocolActivity. The dialog cannot be cancelled, so only a button closes it.
 */
public class PrivacyDialog extends Dialog {

    private Listener listener;

    public PrivacyDialog(Context context, Listener listener) {
        super(context, R.style.MyDialog);
        this.listener = listener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);

        findViewById(R.id.tv_privacy_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrivacyProtocolActivity fails without extras, so "type" is always given.
                Intent intent = new Intent(getContext(), PrivacyProtocolActivity.class);
                intent.putExtra("type", "privacy");
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.bt_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.agree();
            }
        });
        findViewById(R.id.bt_privacy_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.refuse();
            }
        });
    }

    public interface Listener {
        void agree();

        void refuse();
    }
}
