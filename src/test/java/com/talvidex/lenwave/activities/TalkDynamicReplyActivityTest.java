/*
 * Tests how a pushed comment reaches the owner of a talk: alice owns talk 1 and is signed in when
 * a push bundle is handed straight to TalkDynamicReceiver. Its extra JSON describes bob's comment
 * on that talk. alice's PersonalActivity then shows the "@me" entry with a badge of 1, and
 * clicking it opens TalkDynamicReplyActivity listing that one comment. Replying to it through the
 * emoji keyboard must end in the send-success toast.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.message.talk.TalkDynamicReceiver;
import com.talvidex.lenwave.views.EmojiKeyBoard;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** A comment on my talk arrives as a push; from my own page ("@me") I reply to it. */
@RunWith(RobolectricTestRunner.class)
public class TalkDynamicReplyActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void aPushedCommentIsListedAndAnswered() throws Exception {
        Store.User alice = backend.store().add("alice", "secret");
        alice.User_NickName = "Alice";
        backend.store().add("bob", "secret").User_NickName = "Bob";
        Store.Talk talk = new Store.Talk();
        talk.Talk_Id = 1;
        talk.Talk_User = alice;
        backend.store().talks.add(talk);
        signIn("alice", "secret");
        Bundle push = new Bundle();
        push.putString(JPushInterface.EXTRA_TITLE, "动态");
        push.putString(JPushInterface.EXTRA_ALERT, "Bob评论了你的动态");
        // The extra JSON gives the talk and comment ids and both users' names and nicknames; the
        // row checked below shows its replierNick and reply_content.
        push.putString(JPushInterface.EXTRA_EXTRA, "{\"talk_id\":1,\"comment_id\":3,\"type\":1,\"noti_type\":\"comment\","
                + "\"content\":\"周末一起跳绳\",\"reply_content\":\"算我一个\",\"owner\":\"alice\",\"ownerNick\":\"Alice\","
                + "\"replier\":\"bob\",\"replierNick\":\"Bob\"}");
        // The receiver is called directly with the bundle on the test thread, so no system
        // broadcast is involved.
        new TalkDynamicReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

        PersonalActivity mine = Robolectric.buildActivity(PersonalActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonalActivity.class).putExtra("user_name", "alice")).setup().get();
        // The "@me" entry appears only after the page has loaded, so the test polls for it.
        await(() -> mine.findViewById(R.id.ll_atme).getVisibility() == View.VISIBLE);
        // One stored push gives a badge of 1.
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_badge)).getText().toString());
        mine.findViewById(R.id.ll_atme).performClick();
        // The reply list is built from the intent the personal page started.
        TalkDynamicReplyActivity replies = Robolectric.buildActivity(TalkDynamicReplyActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView list = replies.findViewById(R.id.listview);
        // Exactly one row, for the single pushed comment.
        assertEquals(1, list.getCount());
        // getView with a null convertView binds a new row from the adapter's data, so its button
        // acts on that entry.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("算我一个", ((TextView) row.findViewById(R.id.tv_reply_content)).getText().toString());

        // The row's reply button points the keyboard's next send at this comment.
        row.findViewById(R.id.btn_reply).performClick();
        EmojiKeyBoard keyBoard = replies.findViewById(R.id.emojiKeyBoard);
        keyBoard.getEtChat().setText("好的");
        keyBoard.getBtnSend().performClick();
        // The send-success toast shows that the server accepted the reply.
        await(() -> replies.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
