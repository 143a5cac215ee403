package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.utils.Validator;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * Club member rows; type 1 lists members and type 2 lists applications, which decides the buttons
 * and labels shown.
 */
public class MemberListAdapter extends ListViewDataAdapter<AttendanceEntity> {
    public java.util.ArrayList<AttendanceEntity> getList() { return getDataList(); }
    private Context context;
    private MemberActionListener listener;
    private int type = 1;
    private int clubId;

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    /**
     * onItemSelected gets 1 when a row becomes selected and -1 when unselected; onItemAction gets
     * 2 for agree, 3 for refuse and -1 for delete.
     */
    public interface MemberActionListener {
        void onItemSelected(AttendanceEntity item, int value);

        void onItemAction(AttendanceEntity item, int action);
    }

    public MemberListAdapter(Context context, int type, int clubId) {
        this.type = type;
        setViewHolderClass(this, MemberHolder.class);
        this.context = context;
        this.clubId = clubId;
    }

    public class MemberHolder extends ViewHolderBase<AttendanceEntity> {
        private ImageView avatarImage;
        private TextView nickNameText;
        private TextView refuseButton;
        private TextView agreeButton;
        private TextView phoneText;
        private ImageView selectIcon;
        private LinearLayout operationLayout;
        private TextView stateText;
        private int selectCount = 0;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_member_listview, null);
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            nickNameText = (TextView) view.findViewById(R.id.nickName);
            selectIcon = (ImageView) view.findViewById(R.id.selectView);
            refuseButton = (TextView) view.findViewById(R.id.refuse_btn);
            agreeButton = (TextView) view.findViewById(R.id.agree_btn);
            operationLayout = (LinearLayout) view.findViewById(R.id.operationView);
            stateText = (TextView) view.findViewById(R.id.operationState);
            phoneText = (TextView) view.findViewById(R.id.phone_number);
            return view;
        }

        @Override
        public void showData(int index, final AttendanceEntity item) {
            UserEntity user = item.getUser();
            PicassoLoader.loadRoundedAlt(user.User_Head, avatarImage);
            nickNameText.setText(user.User_NickName);
            bindApplyState(item);

            // The icon's tag holds the selection state: 1 selected, 0 or none unselected
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = selectIcon.getTag();
                    // A missing tag counts as unselected, so a fresh row's first tap selects it.
                    if (tag == null || (int) tag == 0) {
                        selectIcon.setImageResource(R.mipmap.ico_radio_selected);
                        selectIcon.setTag(1);
                        selectCount++;
                        if (listener != null)
                            listener.onItemSelected(item, 1);
                    } else if ((int) tag == 1) {
                        selectIcon.setImageResource(R.mipmap.ico_radio_unselected);
                        selectIcon.setTag(0);
                        selectCount--;
                        if (listener != null)
                            listener.onItemSelected(item, -1);
                    }
                }
            });

            // Each bind installs new listeners capturing this item, so clicks always act on the
            // item currently shown.
            refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener nothing happens; type 2 asks to refuse, type 1 asks to
                    // delete, and other types do nothing.
                    if (listener != null) {
                        if (type == 2) {
                            confirmRefuse(item);
                        } else if (type == 1) {
                            confirmDelete(item);
                        }
                    }
                }
            });

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(item, 2);
                    }
                }
            });
        }

        private void bindApplyState(AttendanceEntity item) {
            if (item.isShowSelectView())
                showSelectView();
            else
                hideSelectView();

            // The text is set even when the phone view stays hidden below.
            phoneText.setText(item.getAttendance_Phone());

            // Every optional view is hidden first and then shown per state, so visibility from an
            // earlier bind does not carry over.
            operationLayout.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);

            if (type == 2) { //申请
                if (!Validator.isEmpty(item.getAttendance_Phone())) {
                    phoneText.setVisibility(View.VISIBLE);
                }

                // Apply state 1 shows the button row, 2 and 3 show a fixed label, and any other
                // state shows nothing.
                if (item.getAttendance_ApplyState() == 1) {
                    operationLayout.setVisibility(View.VISIBLE);
                } else if (item.getAttendance_ApplyState() == 2) {
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText(context.getString(R.string.member_state_agree));
                } else if (item.getAttendance_ApplyState() == 3) {
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText(context.getString(R.string.member_state_refuse));
                }
            } else if (type == 1) { //成员
                // Only club 4401 shows member actions, and never on the signed-in user's own row;
                // state 0 shows a deleted label, any other state a delete button plus the phone if
                // present.
                if (clubId == 4401 && !isCurrentUser(item.getUser().getUser_UserName())) {
                    if (item.getAttendance_ApplyState() == 0) {
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText(context.getString(R.string.deleted));
                    } else {
                        operationLayout.setVisibility(View.VISIBLE);
                        agreeButton.setVisibility(View.GONE);
                        if (!Validator.isEmpty(item.getAttendance_Phone())) {
                            phoneText.setVisibility(View.VISIBLE);
                        }
                        refuseButton.setText(R.string.members_delete);
                    }
                }
            }
        }

        public void hideSelectView() {
            selectIcon.setVisibility(View.GONE);
        }

        public void showSelectView() {
            selectIcon.setVisibility(View.VISIBLE);
        }

        /**
         * False when no user is signed in; compares with equals, so a null username never matches.
         */
        private boolean isCurrentUser(String username) {
            UserEntity currentUser = AuthSession.getUser();
            if (currentUser != null)
                return currentUser.getUser_UserName().equals(username);
            else return false;
        }

        /**
         * Reports action -1 for this item from the dialog callback; the listener is read when the
         * callback runs, not at click time, so it must still be set then.
         */
        private void confirmDelete(final AttendanceEntity item) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            listener.onItemAction(item, -1);
                        }
                    }).build();
            dialog.setContent(context.getString(R.string.dialog_delete_members));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        }

        /**
         * Same as confirmDelete but reports action 3.
         */
        private void confirmRefuse(final AttendanceEntity item) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            listener.onItemAction(item, 3);
                        }
                    }).build();
            dialog.setContent(context.getString(R.string.dialog_refuse_members));
            dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
            dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            dialog.show();
        }
    }
}
