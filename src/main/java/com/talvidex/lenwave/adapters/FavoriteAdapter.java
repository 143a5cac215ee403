/*
 * Shows favourited users as grid cells, each with the user's avatar and nickname. The ViewHolder
 * inflates a cell once in createView. In showData it reads the UserEntity held in the entity's
 * Favorite_User field and fills the cell from that user. getItems returns the base adapter's data
 * list.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.FavoriteEntity;
import com.talvidex.lenwave.entities.UserEntity;

public class FavoriteAdapter extends in.srain.cube.views.list.ListViewDataAdapter<FavoriteEntity> {
    public java.util.ArrayList<FavoriteEntity> getItems() { return getDataList(); }

    private Context context;

    public FavoriteAdapter(Context context) {
        setViewHolderClass(this, ViewHolder.class);
        this.context = context;
    }

    private class ViewHolder extends in.srain.cube.views.list.ViewHolderBase<FavoriteEntity> {

        private ImageView avatarView;
        private TextView nickNameView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_menber_gridview, null);

            avatarView = (ImageView)view.findViewById(R.id.avatar);
            nickNameView = (TextView)view.findViewById(R.id.nickName);

            return view;
        }

        @Override
        public void showData(int i, FavoriteEntity favoriteEntity) {

            // Favorite_User must be non-null, because its User_Head and User_NickName are read
            // directly for the avatar and the label.
            UserEntity user = favoriteEntity.Favorite_User;

            PicassoLoader.loadRoundedAlt(user.User_Head, avatarView);

            nickNameView.setText(user.User_NickName);

        }
    }
}
