/*
 * Tests a talk's detail screen against the backend with two users. alice owns talk 1; open()
 * launches TalkDetailActivity by talk_id as a notification would and waits until either comments
 * or the talk's text have loaded. Signed in as alice, the test sends a blank comment and a real
 * one and expects only one new row. Then bob opens the same talk, replies to alice's comment,
 * likes the talk, opens the list of likers and reports the talk through the more menu and
 * ComplaintActivity.
 */
package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.awaitRunning;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.views.EmojiKeyBoard;

import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.Store;

/** A talk's detail: comments and a reply, a like and who liked it, a report. */
@RunWith(RobolectricTestRunner.class)
public class TalkDetailActivityTest {

    @Rule
    public final StandIn backend = new StandIn();

    /** The detail of talk 1 as a notification opens it (by id), its comments loaded. */
    private static TalkDetailActivity open() throws InterruptedException {
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalkDetailActivity.class).putExtra("talk_id", 1)).setup().get();
        // Row 0 is always the talk itself, so a count above 1 means comments have arrived; the
        // text check covers a talk that has no comments yet.
        await(() -> comments(detail).getCount() > 1 || ((TextView) detail.findViewById(R.id.tv_text)).length() > 0);
        return detail;
    }

    private static ListView comments(TalkDetailActivity detail) {
        return detail.findViewById(R.id.listview);
    }

    /** The row as the list binds it at that position (0 is the talk). */
    private static View row(TalkDetailActivity detail, int position) {
        // A null convertView makes the adapter inflate and bind a new row from its data, so the
        // returned view is not the one on screen but its click listeners act on the same data.
        return comments(detail).getAdapter().getView(position, null, comments(detail));
    }

    private static void send(TalkDetailActivity detail, String text) {
        // Both the comment and the reply go through the emoji keyboard's own text field and send
        // button, so typing and sending are done the way a user does them.
        EmojiKeyBoard keyBoard = detail.findViewById(R.id.emojiKeyBoard);
        keyBoard.getEtChat().setText(text);
        keyBoard.getBtnSend().performClick();
    }

    @Test
    public void commentsRepliesLikesAndAReportReachTheServer() throws Exception {
        Store.User alice = backend.store().add("alice", "secret");
        alice.User_NickName = "Alice";
        alice.User_LastLoginTime = new Date();
        backend.store().add("bob", "secret").User_NickName = "Bob";
        Store.Talk talk = new Store.Talk();
        talk.Talk_Id = 1;
        talk.Talk_User = alice;
        talk.Talk_Content = "周末一起跳绳";
        backend.store().talks.add(talk);

        signIn("alice", "secret");
        TalkDetailActivity detail = open();
        assertEquals("周末一起跳绳", ((TextView) detail.findViewById(R.id.tv_text)).getText().toString());
        // A whitespace-only send comes first; the later count of 2 (talk plus one comment) shows
        // that it added nothing.
        send(detail, "   ");
        send(detail, "欢迎评论");
        await(() -> comments(detail).getCount() == 2);
        // The success toast shows that the server accepted the second send.
        assertEquals(detail.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());

        // Bob replies to Alice's comment, likes the talk and sees himself among those who liked it.
        signIn("bob", "secret");
        // A new activity as bob, so its list is loaded again from the server with alice's comment
        // in it.
        TalkDetailActivity other = open();
        await(() -> comments(other).getCount() == 2);
        // Clicking alice's comment row makes the next send a reply to that comment.
        row(other, 1).performClick();
        send(other, "加油");
        await(() -> comments(other).getCount() == 3);
        // The reply now sits at row 1, ahead of alice's comment, and its text carries the reply
        // prefix with alice's nickname.
        assertEquals("回复Alice：加油", ((TextView) row(other, 1).findViewById(R.id.tv_text)).getText().toString());

        other.findViewById(R.id.ll_favour).performClick();
        // After the like, the counter text reads one liker.
        awaitRunning(() -> "1人赞过".equals(((TextView) other.findViewById(R.id.tv_favorite)).getText().toString()));
        other.findViewById(R.id.favorite_more).performClick();
        // The "more" link starts the likers' screen, which is built from the intent it sent.
        Intent likers = shadowOf(other).getNextStartedActivity();
        FavoriteGridviewActivity grid = Robolectric.buildActivity(FavoriteGridviewActivity.class, likers).setup().get();
        // bob is the only liker, so the grid holds exactly one entry.
        await(() -> ((GridView) grid.findViewById(R.id.favorite_gridview)).getCount() == 1);

        // The more menu reports the talk.
        other.findViewById(R.id.right_button).performClick();
        // The more menu is added as a popup window through the WindowManager, not to the
        // activity's view tree, so it is found among the windows the shadow records.
        WindowManager windows = (WindowManager) other.getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The last window added is the menu that the click just opened.
        shown.get(shown.size() - 1).findViewById(R.id.action_report).performClick();
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        GridView reasons = complaint.findViewById(R.id.type_grid_view);
        // Choosing the first reason gives the complaint a type before it is sent.
        reasons.performItemClick(null, 0, 0);
        ((EditText) complaint.findViewById(R.id.complaint_description)).setText("广告");
        complaint.findViewById(R.id.right_button).performClick();
        // The complaint screen finishes once the server has accepted the report, and then its
        // success toast is shown.
        await(complaint::isFinishing);
        assertEquals(complaint.getString(R.string.talk_complaint_success), ShadowToast.getTextOfLatestToast());
    }
}
