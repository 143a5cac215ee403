/*
 * A text editor screen that is opened for a result and returns either a phone number or a
 * signature. onCreate reads the mode and starting text from the intent. configureForMode then sets
 * the title, the right toolbar text and the input limits for that mode. onResume focuses the field
 * and raises the keyboard, and onLeftClick checks the trimmed text, puts it in a result intent and
 * closes the screen. initViews must run before configureForMode and requestInputFocus, because
 * both use editText.
 */
package com.talvidex.lenwave.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 编辑器页面
 */
public class EditorActivity extends BaseActivity {

    /**
     * Mode code from the intent: 5923 edits the signature, 5924 edits the phone number, and any
     * other value keeps the default title and sets no result.
     */
    private int mode;

    private EditText editText;

    /**
     * Starting text from the "content" extra; only signature mode reads it.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        initToolbar(R.id.bar);

        // The "tag" extra selects the mode. 0, which is also the value when the extra is absent,
        // stops setup here, so the title is never set.
        mode = getIntent().getIntExtra("tag", 0);
        content=getIntent().getStringExtra("content");
        initViews();
        if (mode == 0)
            return;

        loadData();
    }

    @Override
    protected void loadData() {
        getToolbarHelper().setTitle(configureForMode(mode));
    }

    @Override
    protected void initViews() {
        editText = (EditText) findViewById(R.id.etEditView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestInputFocus();
    }

    /**
     * Runs on every onResume, so each resume creates a new Timer and replaces the focus listener.
     * The keyboard is shown 200 ms after focus is requested, and the timer cancels itself after
     * its single run. The listener raises the keyboard again whenever the field regains focus.
     */
    private void requestInputFocus() {
        editText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                showSoftKeyboard();
            }
        }, 200);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showSoftKeyboard();
            }
        });
    }

    /**
     * Phone mode rejects short input with a toast and keeps the screen open. Signature mode
     * accepts any text, even empty. Unless input was rejected, onBackPressed closes the screen, so
     * an unknown mode closes without setting a result.
     */
    @Override
    public void onLeftClick() {
        String value = editText.getText().toString().trim();
        switch (mode) {
            case 5924: // 编辑手机号
                // Length is checked after trimming, and the filter caps input at 11 characters, so
                // an accepted number is exactly 11 characters long; for example "1380013" (7
                // characters) is rejected.
                if (Validator.isEmpty(value) || value.length() < 11) {
                    ToastUtil.showToast(R.string.phone_number_limit);
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("phone_number", value);
                    setResult(Activity.RESULT_OK, intent);
                }
                break;
            case 5923: // 编辑签名
                Intent intent = new Intent();
                intent.putExtra("signature", value);
                setResult(Activity.RESULT_OK, intent);
                break;
        }

        onBackPressed();
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Returns the title string resource, which is signature_text unless the mode is 5924; it also
     * changes the toolbar and the field as a side effect.
     */
    private int configureForMode(int mode) {
        int title = R.string.signature_text;
        switch (mode) {
            case 5923:
                getToolbarHelper().setRightText((CharSequence) getString(R.string.save));
                // The field is filled only when the passed text is not empty and differs from the
                // default signature, so the placeholder never appears as editable text.
                if (!Validator.isEmpty(content) && !content.equals(getString(R.string.default_signature))) {
                    editText.setText(content);
                }
                break;
            case 5924:
                title = R.string.edit_input_phone_number_title;
                getToolbarHelper().setRightText((CharSequence) getString(R.string.ok));

                // 3 is the value of the platform's InputType.TYPE_CLASS_PHONE.
                editText.setInputType(3);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
        }

        return title;
    }
}
