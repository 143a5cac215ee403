/*
 * Shows a list of users with avatar, address, nickname, gender icon and a follow control whose
 * look depends on listType. In a fans list a user already followed back gets a plain label, and
 * any other user a green follow button. In an attention list the button shows mutual or one-way
 * following with an icon. Taps become onAddFriend or onCancelFriend calls on the IndexCallback
 * with the row position, and any later state change is left to that callback.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.callback.IndexCallback;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * 用户列表
 */
public class UserListAdapter  extends ListViewDataAdapter<UserEntity> {
    /**
     * getItems and getList both return getDataList(), so callers can use either name.
     */
    public ArrayList<UserEntity> getItems() { return getDataList(); }
    public ArrayList<UserEntity> getList() { return getDataList(); }

    /**
     * Indexed by User_Sex, so 0 gives the man icon and 1 the female icon; any other value makes
     * get throw.
     */
    private static List<Integer> genderIcons = new ArrayList<>();
    static {
        genderIcons.add(R.mipmap.ico_man);
        genderIcons.add(R.mipmap.ico_female);
    }
    private Context context;
    private IndexCallback listener;
    /**
     * Compared with equals in showData, so it must not be null; values other than fans and
     * attention keep the default gray button.
     */
    private String listType;

    public UserListAdapter(Context context, String listType, IndexCallback listener){
        this.setViewHolderClass(this, UserViewHolder.class);
        this.context = context;
        this.listType = listType;
        this.listener = listener;
    }

    private class UserViewHolder extends ViewHolderBase<UserEntity>{

        private ImageView avatar;
        private TextView position;
        private TextView nickname;
        private TextView attentionButton;
        private ImageView sexIcon;
        private TextView attentionText;

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.item_attention, null);
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            position = (TextView) convertView.findViewById(R.id.userPostion);
            nickname = (TextView) convertView.findViewById(R.id.nickName);
            attentionButton = (TextView) convertView.findViewById(R.id.attentionBtn);
            sexIcon = (ImageView) convertView.findViewById(R.id.userSex);
            attentionText = (TextView) convertView.findViewById(R.id.attentionText);
            return convertView;
        }

        @Override
        public void showData(final int position, UserEntity entity) {

            PicassoLoader.loadRoundedAlt(entity.User_Head, avatar);

            // this.position is the address TextView; the bare position used in the click listener
            // is the row index parameter, which shadows it.
            this.position.setText(entity.User_Address);
            nickname.setText(entity.User_NickName);
            sexIcon.setImageResource(genderIcons.get(entity.User_Sex));
            // Defaults are set on every bind because rows are reused, and the branches below only
            // override them.
            attentionText.setText(entity.isUser_IsFriend() ? R.string.attended : R.string.attention);
            attentionButton.setText(entity.isUser_IsFriend() ? R.string.attended : R.string.attention);
            attentionButton.setVisibility(View.VISIBLE);
            attentionButton.setBackgroundResource(R.drawable.attentionbtn);
            attentionButton.setTextColor(context.getResources().getColor(R.color.colorGray));

            if(listType.equals("fans")){
                if(entity.isUser_IsFriend()){
                    attentionButton.setVisibility(View.GONE);
                    attentionText.setVisibility(View.VISIBLE);
                }else {
                    // A fan who is not followed back sees attention on a green button with white
                    // text, and a tap there calls onAddFriend.
                    attentionButton.setBackgroundResource(R.drawable.green_btn_on);
                    attentionButton.setTextColor(context.getResources().getColor(R.color.white));
                    attentionButton.setVisibility(View.VISIBLE);
                    attentionText.setVisibility(View.GONE);
                }

            }else if(listType.equals("attention")){
                // In an attention list the text is always attention_each or attended, so a tap
                // here always reaches onCancelFriend.
                attentionButton.setText(entity.isUser_IsFriend() ? context.getString(R.string.attention_each) : context.getString(R.string.attended));
                Drawable leftDrawable = context.getResources().getDrawable(entity.isUser_IsFriend() ? R.mipmap.icon_attented_each : R.mipmap.icon_attented);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set from its minimum size.
                leftDrawable.setBounds(0,0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                attentionButton.setCompoundDrawables(leftDrawable, null, null, null);
                // 4 dp converted to pixels for the screen density.
                attentionButton.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 4.0F));
            }

            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen from the button text: attended or attention_each calls
                    // onCancelFriend, attention calls onAddFriend, any other text does
                    // nothing.
                    if(attentionButton.getText().equals(context.getString(R.string.attended)) || attentionButton.getText().equals(context.getString(R.string.attention_each))){
                        // With a null listener the tap does nothing.
                        if(listener != null){
                            listener.onCancelFriend(position);
                        }
                    }else if(attentionButton.getText().equals(context.getString(R.string.attention))){
                        if(listener != null){
                            listener.onAddFriend(position);
                        }
                    }
                }
            });
        }
    }
}
