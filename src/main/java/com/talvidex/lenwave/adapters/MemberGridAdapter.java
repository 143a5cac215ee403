/*
 * Fills a member grid from AttendanceEntity records, showing each attendee's avatar and nickname.
 * The holder registered in the constructor inflates one cell layout and keeps its image and text
 * views. When it binds a record, it reads the entity's user, loads the avatar URL through
 * PicassoLoader and sets the nickname.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.UserEntity;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class MemberGridAdapter extends ListViewDataAdapter<AttendanceEntity> {
    public java.util.ArrayList<AttendanceEntity> getItems() { return getDataList(); }
    private Context context;

    public MemberGridAdapter(Context context) {
        setViewHolderClass(this, MemberGridHolder.class);
        this.context = context;
    }

    private class MemberGridHolder extends ViewHolderBase<AttendanceEntity> {
        private ImageView avatarImage;
        private TextView nameText;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_menber_gridview, null);
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            nameText = (TextView) view.findViewById(R.id.nickName);
            return view;
        }

        @Override
        public void showData(int index, AttendanceEntity item) {
            // Every bound record needs a non-null user, since both the avatar and the nickname are
            // read from it without a check.
            UserEntity user = item.getUser();
            PicassoLoader.loadPlain(user.User_Head, avatarImage);
            nameText.setText(user.User_NickName);
        }
    }
}
