package com.talvidex.lenwave.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.talvidex.lenwave.R;

import sj.keyboard.widget.EmoticonsEditText;

/**
 * Input bar with an emoticon panel: an emoticon button, the input box and a send button, over a
 * grid of emoticons (its adapter comes from SimpleCommonUtils.getCommonAdapter). The emoticon
 * button swaps between the grid and the soft keyboard.
 */
public class EmojiKeyBoard extends LinearLayout {
    private final EmoticonsEditText etChat;
    private final Button btnSend;
    private final GridView emoticonsGrid;

    public EmojiKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_emoji_keyboard, this);
        etChat = (EmoticonsEditText) findViewById(R.id.et_chat);
        btnSend = (Button) findViewById(R.id.btn_send);
        emoticonsGrid = (GridView) findViewById(R.id.gv_emoticons);
        findViewById(R.id.btn_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emoticonsGrid.getVisibility() == VISIBLE) {
                    emoticonsGrid.setVisibility(GONE);
                    etChat.requestFocus();
                    getInputMethodManager().showSoftInput(etChat, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    hideSoftInput();
                    emoticonsGrid.setVisibility(VISIBLE);
                }
            }
        });
        // Typing again closes the emoticon grid.
        etChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emoticonsGrid.setVisibility(GONE);
            }
        });
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    public void setAdapter(ListAdapter adapter) {
        emoticonsGrid.setAdapter(adapter);
    }

    /**
     * Closes the emoticon grid and the soft keyboard.
     */
    public void reset() {
        hideSoftInput();
        emoticonsGrid.setVisibility(GONE);
    }

    /**
     * In full-screen windows the back key closes an open emoticon grid; returns whether it did.
     */
    public boolean dispatchKeyEventInFullScreen(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && emoticonsGrid.getVisibility() == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                reset();
            }
            return true;
        }
        return false;
    }

    private void hideSoftInput() {
        getInputMethodManager().hideSoftInputFromWindow(etChat.getWindowToken(), 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
