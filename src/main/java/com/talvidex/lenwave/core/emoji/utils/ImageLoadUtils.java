/*
 * Bridges the keyboard library's image loader to Picasso: the file and asset hooks strip the
 * scheme from the incoming URL and hand the result to PicassoLoader.loadPlain, which displays it
 * in the given ImageView.
 */
package com.talvidex.lenwave.core.emoji.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.talvidex.lenwave.core.PicassoLoader;

import java.io.IOException;

import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.utils.imageloader.ImageLoader;

/**
 * 表情加载工具类
 * 加载本地资源图片
 */
public class ImageLoadUtils extends ImageLoader {

    public ImageLoadUtils(Context context) {
        super(context);
    }

    /**
     * 加载本地文件
     */
    @Override
    protected void displayImageFromFile(final String imageUrl, final ImageView imageView) throws IOException {
        String newUrl = ImageBase.Scheme.FILE.crop(imageUrl);
        PicassoLoader.loadPlain(newUrl, imageView);
    }

    /**
     * 加载本地资源文件
     */
    @Override
    protected void displayImageFromAssets(final String imageUrl, final ImageView imageView) throws IOException {


        String path = ImageBase.Scheme.cropScheme(imageUrl);
        String path2 = ImageBase.Scheme.ofUri(imageUrl).crop(imageUrl);
        PicassoLoader.loadPlain(Uri.parse("file:///android_asset/" + path).toString(), imageView);
    }

}
