package com.talvidex.lenwave.core.emoji;

/**
 * Action types passed to EmoticonClickListener.onEmoticonClick.
 */
public class Constants {
    /** A text emoticon (an EmojiBean): its text goes into the input box. */
    public static final int EMOTICON_CLICK_TEXT = 1;
    /** A big-image emoticon, sent as a picture. */
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;
}
