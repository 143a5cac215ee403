package com.talvidex.lenwave.core.emoji;

import android.app.Activity;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * Helpers for the emoticon keyboard (views.EmojiKeyBoard): its emoji grid and its input box.
 */
public class SimpleCommonUtils {

    /** First and last code point of the Unicode "Emoticons" block (U+1F600 to U+1F64F). */
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;
    /** Shown on the last cell, which deletes. */
    private static final String DELETE_KEY = "\u232B";

    /**
     * Puts the cursor after the text, where emoticons are inserted first.
     */
    public static void initEmoticonsEditText(EmoticonsEditText editText) {
        editText.setSelection(editText.length());
    }

    /**
     * Deletes the character (a whole emoji, when it is one) before the cursor, or the selection.
     */
    public static void delClick(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            return;
        }
        if (start == end) {
            if (start == 0) {
                return;
            }
            start = Character.offsetByCodePoints(text, end, -1);
        }
        text.delete(Math.min(start, end), Math.max(start, end));
    }

    /**
     * The emoji grid's adapter: one cell per emoji, then a delete cell. A tap tells the listener:
     * (EmojiBean, EMOTICON_CLICK_TEXT, false) for an emoji, (null, EMOTICON_CLICK_TEXT, true) for delete.
     */
    public static ListAdapter getCommonAdapter(final Activity activity, final EmoticonClickListener listener) {
        final List<EmojiBean> emojis = new ArrayList<>();
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            emojis.add(new EmojiBean(new String(Character.toChars(codePoint))));
        }
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < emojis.size() ? emojis.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(activity);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(24);
                    int height = (int) (44 * activity.getResources().getDisplayMetrics().density);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
                final EmojiBean bean = (EmojiBean) getItem(position);
                cell.setText(bean != null ? bean.emoji : DELETE_KEY);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmoticonClick(bean, Constants.EMOTICON_CLICK_TEXT, bean == null);
                        }
                    }
                });
                return cell;
            }
        };
    }
}
