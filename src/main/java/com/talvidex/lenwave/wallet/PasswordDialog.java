/*
 * Builds a six-digit numeric password pad from an inflated layout that a caller places at the
 * bottom of a RelativeLayout with show and removes with dismiss. initKeyboard fills keys with
 * twelve entries for a three-column grid. KeyAdapter renders each entry and tags its views with
 * the list position, and onClick maps that tag back to a key to edit inputBuffer and redraw the
 * dots. When the buffer reaches passwordLength, the callback receives the digits and a delayed
 * handler message clears them 500 ms later. The setters return this, so prompt, error colour and
 * callback can be chained before show.
 */
package com.talvidex.lenwave.wallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class PasswordDialog implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout rootView;
    private RelativeLayout container;
    private TextView promptView;
    private GridView keyboardGrid;

    private LinearLayout dotBar;

    //存放按键数据
    private List<KeyItem> keys = new ArrayList<>();
    /**
     * Digits typed so far; it never grows past passwordLength because onClick returns early once
     * it is full.
     */
    private StringBuffer inputBuffer = new StringBuffer();
    private PasswordCallback callback;
    /**
     * Both the number of digits collected and the number of dot TextViews that refreshDots expects
     * as the first children of dotBar.
     */
    private int passwordLength = 6;

    /**
     * Message code for the delayed clear; it keeps its default 0 as shown, and the handler acts
     * only on messages with this code.
     */
    private int dismissWhat;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
     * pad must be created on a thread that has one, such as the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismissWhat) {
                onHandlerTimeout();
            }
        }
    };

    public PasswordDialog(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.pay_input_password, null);
        promptView = (TextView) rootView.findViewById(R.id.tv_prompt);
        keyboardGrid = (GridView) rootView.findViewById(R.id.keyboard);
        dotBar = (LinearLayout) rootView.findViewById(R.id.ll_pass_bar);
        initKeyboard();
    }

    private void onHandlerTimeout() {
        clearInput();
    }

    private void initKeyboard() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                // Slots are numbered 1 to 12; for example row 3, col 0 gives 10, the blank key
                // with number -1, and row 3, col 1 gives 11, relabelled as digit 0. Row 3, col 2
                // gives 12, the delete key, which keeps number 12 but is never appended because
                // onClick checks isDelete first.
                int value = row * 3 + col + 1;
                KeyItem item = new KeyItem();
                item.label = "" + value;
                item.number = value;

                if (value == 10) {//空白键
                    item.label = null;
                    item.subLabel = null;
                    item.number = -1;
                } else if (value == 11) {//0
                    item.label = "0";
                    item.number = 0;
                    item.subLabel = null;
                } else if (value == 12) {//del
                    item.iconRes = R.mipmap.icon_del;
                    item.isDelete = true;
                }

                keys.add(item);
            }
        }
        KeyAdapter adapter = new KeyAdapter();
        keyboardGrid.setNumColumns(3);
        keyboardGrid.setAdapter(adapter);
    }

    public PasswordDialog setPrompt(String prompt) {
        promptView.setText(prompt);
        return this;
    }

    public PasswordDialog markError() {
        promptView.setTextColor(Color.RED);
        return this;
    }

    public PasswordDialog showError(String prompt) {
        promptView.setText(prompt);
        promptView.setTextColor(Color.RED);
        return this;
    }

    public PasswordDialog setCallback(PasswordCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public synchronized void onClick(View view) {
        // The tag is the list position that KeyAdapter.getView stored as an Integer, unboxed here.
        int i = (int) view.getTag();
        // While the buffer is full, delete presses are ignored too, until the delayed clear
        // empties it.
        if (inputBuffer.length() == passwordLength) {//密码已满，即使快速点击也只需执行前6次，后面的不需要执行
            return;
        }
        KeyItem item = keys.get(i);

        if (item.isDelete) {//删除键
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                refreshDots();
            }
        } else {//真实的数字
            // The blank key has number -1, so a tap on it adds nothing.
            if (item.number > -1) {
                inputBuffer.append("" + item.number);
                refreshDots();
            }
        }

        if (inputBuffer.length() == passwordLength) {
            //延时清空输入
            handler.sendEmptyMessageDelayed(dismissWhat, 500);
            // The callback runs before the delayed clear fires, so it sees the full string; if it
            // calls clearInput itself, the later message just clears an empty buffer.
            if (callback != null) {
                callback.onPasswordEntered(this, inputBuffer.toString());
            }
        }
    }

    /**
     * Puts an asterisk in the first inputBuffer.length() dots and blanks the rest; with 2 digits,
     * dots 0 and 1 show "*" and dots 2 to 5 are empty.
     */
    private void refreshDots() {
        int len = passwordLength;
        for (int i = 0; i < len; i++) {
            boolean fill = i < inputBuffer.length();
            TextView tv = (TextView) dotBar.getChildAt(i);
            tv.setText(fill ? "*" : null);
        }
    }

    /**
     * Empties the typed digits and redraws every dot blank; called by the delayed handler message
     * and by callers after a rejected entry.
     */
    public synchronized void clearInput() {
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        refreshDots();
    }

    /**
     * Attaches the pad full width at the container's bottom; calling it again before dismiss would
     * give rootView a second parent, which Android rejects.
     */
    public void show(RelativeLayout container) {
        this.container = container;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.container.addView(rootView, lp);
    }

    /**
     * Needs an earlier show, since container is only set there.
     */
    public void dismiss() {
        container.removeView(rootView);
    }

    public interface PasswordCallback {
        void onPasswordEntered(PasswordDialog dialog, String password);
    }

    /**
     * 键盘按键对象
     */
    class KeyItem {
        String label;
        String subLabel;
        int number;
        int iconRes;
        boolean isDelete;
    }

    /**
     * For each key, the item area and the icon carry the position tag and share the dialog as
     * click listener. Only keys with iconRes show the icon and only keys with a non-empty label
     * show the digit area, while the blank key hides both.
     */
    class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int i) {
            return keys.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.keyboard_item, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 50.0F)));
            }
            KeyItem item = keys.get(i);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
            TextView tvSub = (TextView) view.findViewById(R.id.tv_sub_prompt);
            ImageView ivImg = (ImageView) view.findViewById(R.id.iv_image);

            View viewItem = view.findViewById(R.id.item);

            //需要点击事件
            ivImg.setTag(i);
            viewItem.setTag(i);
            viewItem.setOnClickListener(PasswordDialog.this);
            ivImg.setOnClickListener(PasswordDialog.this);

            if (item.iconRes != 0) {
                viewItem.setVisibility(View.GONE);
                ivImg.setVisibility(View.VISIBLE);
                ivImg.setImageResource(item.iconRes);
            } else {
                if (!Validator.isEmpty(item.label)) {
                    tvNum.setText(item.label);
                    tvSub.setText(item.subLabel);
                    ivImg.setVisibility(View.GONE);
                    viewItem.setVisibility(View.VISIBLE);
                } else {
                    ivImg.setVisibility(View.GONE);
                    viewItem.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }
}
