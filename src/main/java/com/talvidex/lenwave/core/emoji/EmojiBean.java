package com.talvidex.lenwave.core.emoji;

/**
 * One emoji of the emoticon keyboard; emoji is the text it inserts.
 */
public class EmojiBean {
    public String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }
}
