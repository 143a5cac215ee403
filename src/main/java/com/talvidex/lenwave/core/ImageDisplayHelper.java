package com.talvidex.lenwave.core;

import android.widget.ImageView;

/**
 * Static names for list images, all loaded as is through PicassoLoader. Avatars go into views
 * that round themselves (RoundedImageView), so they are not transformed here.
 */
public class ImageDisplayHelper {

    public static void displayImage(String url, ImageView imageView) {
        PicassoLoader.displayImage(url, imageView);
    }

    public static void displayAvatar(String url, ImageView avatarView) {
        PicassoLoader.loadPlain(url, avatarView);
    }

    public static void displayPoster(String url, ImageView posterView) {
        PicassoLoader.loadPlain(url, posterView);
    }
}
