/*
 * Binds each FavoriteEntity to one avatar cell. onCreateViewHolder inflates item_favorite_friend
 * and keeps its ImageView in an AvatarViewHolder. onBindViewHolder loads that user's head image
 * and sets a click that starts PersonalActivity with the user's name. The list is read on every
 * count and bind, so after changing it the caller must notify the adapter.
 */
package com.talvidex.lenwave.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PersonalActivity;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.FavoriteEntity;

import java.util.List;

/**
 * Row of the avatars of the users who liked a talk, over the caller's list (kept by reference). A
 * tap opens that user's page.
 */
public class FavoriteFriendAdapter extends RecyclerView.Adapter<FavoriteFriendAdapter.AvatarViewHolder> {

    private Activity activity;
    private List<FavoriteEntity> favorites;

    public FavoriteFriendAdapter(Activity activity, List<FavoriteEntity> favorites) {
        this.activity = activity;
        this.favorites = favorites;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the cell gets the RecyclerView's
        // layout params while RecyclerView itself adds the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_favorite_friend, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        // Final so the listener below can capture this position's entry.
        final FavoriteEntity favorite = favorites.get(position);
        PicassoLoader.loadRoundedAlt(favorite.Favorite_User.User_Head, holder.avatarView);
        // A new listener is set on each bind, so a recycled holder does not open the previous
        // user's page.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PersonalActivity.class);
                // The extra key is a plain string, so renaming it here must be matched where the
                // name is read.
                intent.putExtra("user_name", favorite.Favorite_User.User_UserName);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;

        AvatarViewHolder(View view) {
            super(view);
            // Looked up once per holder, so binds skip findViewById.
            avatarView = (ImageView) view.findViewById(R.id.avatar);
        }
    }
}
