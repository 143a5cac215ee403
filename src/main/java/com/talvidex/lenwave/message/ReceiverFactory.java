package com.talvidex.lenwave.message;

import com.talvidex.lenwave.message.activity.ActivityReceiver;
import com.talvidex.lenwave.message.news.NewsReceiver;
import com.talvidex.lenwave.message.official.OfficialEventReceiver;
import com.talvidex.lenwave.message.talk.TalkDynamicReceiver;
import com.talvidex.lenwave.message.weekly.WeeklyReceiver;

/**
 * Picks the receiver for a push's "category" (case ignored). One receiver per category serves
 * every push, so their synchronized onReceive methods take pushes one at a time.
 */
public class ReceiverFactory {

    private static final PushMessageReceiver TALK = new TalkDynamicReceiver();
    private static final PushMessageReceiver NEWS = new NewsReceiver();
    private static final PushMessageReceiver OFFICIAL_EVENT = new OfficialEventReceiver();
    private static final PushMessageReceiver SPORT_WEEK_REPORT = new WeeklyReceiver();
    private static final PushMessageReceiver ACTIVITY = new ActivityReceiver();

    /** Null for a category that has no receiver. */
    public static PushMessageReceiver getReceiver(String category) {
        if ("TALK".equalsIgnoreCase(category)) {
            return TALK;
        } else if ("NEWS".equalsIgnoreCase(category)) {
            return NEWS;
        } else if ("OFFICIAL_EVENT".equalsIgnoreCase(category)) {
            return OFFICIAL_EVENT;
        } else if ("SPORT_WEEK_REPORT".equalsIgnoreCase(category)) {
            return SPORT_WEEK_REPORT;
        } else if ("ACTIVITY".equalsIgnoreCase(category)) {
            return ACTIVITY;
        }
        return null;
    }
}
