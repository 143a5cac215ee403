package com.talvidex.lenwave.core.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for user text with emoji. Emoji are Unicode characters and drawn by the font;
 * setSpannable keeps the spans (colours, links) of the given text.
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpannable(SpannableStringBuilder builder) {
        setText(builder, BufferType.SPANNABLE);
    }
}
