/*
 * List row for the news category that, after the base refresh, replaces the title with the latest
 * notification's own title when one is stored.
 */
package com.talvidex.lenwave.message.news;

import com.talvidex.lenwave.message.MessageCategory;
import com.talvidex.lenwave.message.MessageItemView;

public class NewsMessageItem extends MessageItemView {

    public NewsMessageItem(String category, MessageCategory messageCategory) {
        super(category, messageCategory);
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (getNotification() != null) {
            setTitle(getNotification().getNotiTitle());
        }
    }
}
