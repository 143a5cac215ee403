/*
 * Lists reply and like notifications about talks, showing the replier's avatar and nickname, the
 * talk owner's nickname, the talk's text or image, the time and the reply content. Each nickname
 * opens that user's personal page, and the talk block opens its detail screen. The reply button
 * passes the notification to a listener set through setReplyListener. A long press asks for
 * confirmation, then removes the notification from the local database and the list. It also posts
 * the category's badge node on the event bus under the "badge" tag.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PersonalActivity;
import com.talvidex.lenwave.activities.TalkDetailActivity;
import com.talvidex.lenwave.activities.TalkDynamicReplyActivity;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.core.emoji.EmojiTextView;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.models.TalkNotification;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

import org.simple.eventbus.EventBus;

import java.text.SimpleDateFormat;

public class NotificationAdapter extends ListViewDataAdapter<TalkNotification> {
    public java.util.ArrayList<TalkNotification> getItems() { return getDataList(); }
    
    /**
     * One formatter serves every row; rows are bound on the UI thread, so two rows never use it at
     * the same time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Context context;

    /**
     * Set after construction through setReplyListener; while null, the reply button does nothing.
     */
    private TalkDynamicReplyActivity.OnNotificationSelectListener listener;

    public NotificationAdapter(Context context) {
        setViewHolderClass(this, NotificationViewHolder.class);
        this.context = context;
    }

    public void setReplyListener(TalkDynamicReplyActivity.OnNotificationSelectListener listener){
        this.listener = listener;
    }

    class NotificationViewHolder extends ViewHolderBase<TalkNotification> {
        private RoundedImageView avatarView;
        private EmojiTextView nicknameView;
        private EmojiTextView contentView;
        private EmojiTextView replyContentView;
        private EmojiTextView ownerNickView;
        private TextView timeView;
        private ImageView imageView;
        private View talkView;
        private View itemView;

        private TextView replyButton;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_talk_reply_notification, null);
            itemView = view;
            avatarView = (RoundedImageView) view.findViewById(R.id.avatar);
            nicknameView = (EmojiTextView) view.findViewById(R.id.tv_nickname);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            contentView = (EmojiTextView) view.findViewById(R.id.tv_content);
            replyContentView = (EmojiTextView) view.findViewById(R.id.tv_reply_content);
            ownerNickView = (EmojiTextView) view.findViewById(R.id.tv_owner_nickname);
            talkView = view.findViewById(R.id.ll_talk);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            replyButton = (TextView) view.findViewById(R.id.btn_reply);
            return view;
        }

        @Override
        public void showData(int i, final TalkNotification notification) {
            ImageDisplayHelper.displayImage(notification.getReplierAvatar(), avatarView);
            ImageDisplayHelper.displayImage(notification.getImageUrl(), imageView);
            nicknameView.setText(notification.getReplierNick());
            ownerNickView.setText(notification.getOwnerNick());
            // With no time the field is hidden and also cleared, so no earlier row's time remains
            // in it.
            if(notification.getNotiTime() != null) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(dateFormat.format(notification.getNotiTime()));
            }else{
                timeView.setVisibility(View.GONE);
                timeView.setText("");
            }
            // An empty reply hides the reply line, except for "liked" notifications. Those reuse
            // the line to show a sentence built from the replier's nickname.
            if(Validator.isEmpty(notification.getReply_content())){
                replyContentView.setVisibility(View.GONE);
                if(notification.getNoti_type().equals("liked")){
                    replyContentView.setVisibility(View.VISIBLE);
                    String userNick = notification.getReplierNick();
                    String text = String.format(context.getString(R.string.format_liked_dynamic), userNick);
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    // The span covers the first userNick.length() characters, so the formatted
                    // sentence is expected to begin with the nickname. For example, a
                    // five-character nickname makes characters 0 to 4 clickable and
                    // primary-coloured.
                    builder.setSpan(new LinkSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PersonalActivity.class);
                            intent.putExtra("user_name", notification.getReplier());
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's
                            // context is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),
                            0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is needed for the span to receive taps.
                    replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
                    replyContentView.setText(builder);
                }
            }else{
                replyContentView.setVisibility(View.VISIBLE);
                replyContentView.setText(notification.getReply_content());
            }
            if(Validator.isEmpty(notification.getContent())){
                // A talk with no text shows the publish_image string when its type is 1 and is
                // blank otherwise. Either way the text is set, so no earlier content remains.
                if(notification.getType() == 1) {
                    contentView.setText(R.string.publish_image);
                } else {
                    contentView.setText("");
                }
            }else{
                contentView.setText(notification.getContent());
            }

            // PersonalActivity receives the replier's user name, not the nickname, under
            // "user_name".
            nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_name", notification.getReplier());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // Same as the replier link, but for the talk's owner.
            ownerNickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_name", notification.getOwner());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            talkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the talk's detail screen, keyed by talk id under "talk_id".
                    Intent intent = new Intent(context, TalkDetailActivity.class);
                    intent.putExtra("talk_id", notification.getTalk_id());
                    context.startActivity(intent);
                }
            });

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the whole notification to the reply listener if one has been set.
                    if(listener != null){
                        listener.onSelect(notification);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(notification);
                    // Returning true consumes the long press so it is not also handled as a normal
                    // click.
                    return true;
                }
            });
        }

        /**
         * Confirmation dialog for deleting one notification; nothing changes unless the positive
         * button is pressed.
         */
        private void showDeleteDialog(final TalkNotification notification){
            MaterialDialog dialog = new MaterialDialog
                    .Builder(context)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // First the database row is deleted by notification id, then the same
                            // object is removed from the list. Next the category's badge node is
                            // posted under "badge" if MessageCenter has one. Only then is the list
                            // redrawn, so the removed row disappears.
                            TalkNotificationDao.deleteTalkNotification(notification.getId());
                            NotificationAdapter.this.getDataList().remove(notification);
                            final BadgeNode badge = MessageCenter.getInstance().getNode(notification.getCategory());
                            if (badge != null) {
                                EventBus.getDefault().post(badge, "badge");
                            }
                            notifyDataSetChanged();
                        }
                    })
                    .build();
            dialog.setContent(context.getString(R.string.delete_confirm));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.delete);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        }

        /**
         * Clickable span that forwards taps to the wrapped listener and draws with the paint's
         * link colour and no underline.
         */
        class LinkSpan extends ClickableSpan implements View.OnClickListener {
            private View.OnClickListener listener;
            public LinkSpan(View.OnClickListener listener) {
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

}
