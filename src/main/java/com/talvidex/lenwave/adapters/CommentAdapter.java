/*
 * Renders a list of comments, each with the commenter's avatar, nickname, relative time and text.
 * A comment that replies to another user gets that user's nickname as a clickable, coloured range
 * inside its text. Tapping the avatar or nickname opens that user's personal page. Tapping the
 * comment body hands the commenter and comment id to a listener supplied by the owning screen.
 * That listener is held for the adapter's lifetime and may be null.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PersonalNavigator;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.emoji.EmojiTextView;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.CommentEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class CommentAdapter extends ListViewDataAdapter<CommentEntity> {
    public java.util.ArrayList<CommentEntity> getItems() { return getDataList(); }

    private Context context;

    /**
     * Receives taps on comment bodies; when null, such taps do nothing.
     */
    private CommentActionListener listener;

    public CommentAdapter(Context context, CommentActionListener listener){
        setViewHolderClass(this, CommentViewHolder.class);
        this.context = context;
        this.listener = listener;
    }

    private class CommentViewHolder extends ViewHolderBase<CommentEntity> {
        public RoundedImageView avatarView;
        public EmojiTextView nicknameView;
        public EmojiTextView contentView;
        public LinearLayout commentView;

        public TextView dateView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_talk_comment_repy, null);
            avatarView = (RoundedImageView) view.findViewById(R.id.avatar);
            contentView = (EmojiTextView) view.findViewById(R.id.tv_text);
            nicknameView = (EmojiTextView) view.findViewById(R.id.tv_nickname);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            commentView = (LinearLayout) view.findViewById(R.id.ll_comment_view);
            return view;
        }

        @Override
        public void showData(int i, final CommentEntity comment) {
            final UserEntity user = comment.Comment_User;
            // A comment without a commenter is skipped entirely, leaving the row's views as they
            // were last bound.
            if(user == null) return;
            ImageDisplayHelper.displayAvatar(user.User_Head, avatarView);
            if(comment.ReplyTo_User != null) {
                // The text is the reply hint formatted with the target nickname, followed by the
                // comment body, so the nickname's position depends on the hint's prefix.
                String text = String.format(context.getString(R.string.format_hint_reply), comment.ReplyTo_User.getUser_NickName());
                text += comment.Comment_Content;
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // The replied-to nickname starts after the three-character reply prefix
                builder.setSpan(new UserLinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalNavigator.openPersonalPage(context, comment.ReplyTo_User);
                    }
                }), 3, 3 + comment.ReplyTo_User.getUser_NickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),
                        3, 3 + comment.ReplyTo_User.getUser_NickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The first two characters of the hint are drawn gray, separately from the
                // primary-coloured nickname range.
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorGray)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setSpannable(builder);
                // LinkMovementMethod is what lets taps reach the ClickableSpan; without it the
                // nickname would be drawn but would not respond.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }else {
                contentView.setText(comment.Comment_Content);
            }
            nicknameView.setText(comment.Comment_User.User_NickName);
            dateView.setText(DateUtils.describeRecentTime(context, comment.Comment_Time));
            // Listeners are set again on every bind because they capture this comment's user and
            // id.
            bindClickListeners(user, comment);
        }

        private void bindClickListeners(final UserEntity user, final CommentEntity comment){
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalNavigator.openPersonalPage(context, user);
                }
            });
            nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalNavigator.openPersonalPage(context, user);
                }
            });
            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on one's own comment are ignored. The callback fires only when a
                    // listener exists and the commenter's username differs from the signed-in
                    // username reported by AuthSession.
                    if(listener != null && !user.getUser_UserName().equals(AuthSession.getUsername()))
                        listener.onCommentAction(user, comment.Comment_Id);
                }
            });
        }

        /**
         * Clickable text span that forwards taps to a wrapped listener and draws in the paint's
         * link colour without an underline.
         */
        class UserLinkSpan extends ClickableSpan implements View.OnClickListener {
            private View.OnClickListener listener;
            public UserLinkSpan(View.OnClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                this.listener.onClick(v);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }
    }

    /**
     * Callback for taps on a comment body, given the commenting user and the comment's numeric id.
     */
    public interface CommentActionListener{
        void onCommentAction(UserEntity user, int commentId);
    }
}
