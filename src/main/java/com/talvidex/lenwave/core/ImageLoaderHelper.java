/*
 * Sets up the shared Universal Image Loader once, when the class is first used, and offers display
 * calls that each pick a fixed set of DisplayImageOptions. When the chosen options cache in
 * memory, displayWithOptions looks in the memory cache itself before handing the request to the
 * loader. On a hit it sets the bitmap at once and tells the listener. getCachedBitmap performs
 * that lookup and can also be called directly.
 */
package com.talvidex.lenwave.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class ImageLoaderHelper {
    /**
     * Placeholder for an empty URI or a failure but none while loading; the view is cleared before
     * each load and nothing is kept in memory.
     */
    private static DisplayImageOptions defaultNoCacheOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.bg_loading_image)
            .showImageOnFail(R.drawable.bg_loading_image)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Shows the loading placeholder during loads but keeps the old image in the view until the new
     * one arrives; results are cached in memory and on disk.
     */
    private static DisplayImageOptions bgImageOptionsCached = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg_loading_image)
            .showImageForEmptyUri(R.drawable.bg_loading_image)
            .showImageOnFail(R.drawable.bg_loading_image)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * No placeholders at all; caches in memory and on disk and keeps the old image while loading.
     */
    private static DisplayImageOptions plainCachedOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * Used by displayImage: scales decoded images to the exact target size and skips the memory
     * cache, so displayWithOptions always hands these requests to the loader.
     */
    private static DisplayImageOptions exactScaleOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * Used by displayAppLogo: falls back to the app logo for an empty URI or a failure and caches
     * in memory, so a logo already loaded is served by the shortcut in displayWithOptions.
     */
    private static DisplayImageOptions appLogoOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.applogo)
            .showImageOnFail(R.mipmap.applogo)
            .showImageOnLoading(R.drawable.bg_loading_image)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Falls back to the mytop image for an empty URI or a failure; clears the view first and skips
     * the memory cache.
     */
    private static DisplayImageOptions topImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.mytop)
            .showImageOnFail(R.mipmap.mytop)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
    // 加载网络图片的方式:
// 1)没有网络时，显示默认图片
// 2)后续加载网络时，缓存在内存中
    private static DisplayImageOptions resetCachedOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg_loading_image)
            .showImageForEmptyUri(R.drawable.bg_loading_image)
            .showImageOnFail(R.drawable.bg_loading_image).cacheOnDisk(true)
            .considerExifParams(true).resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
    /**
     * Same as resetCachedOptions except that loaded images are not kept in memory.
     */
    private static DisplayImageOptions resetNoCacheOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bg_loading_image)
            .showImageForEmptyUri(R.drawable.bg_loading_image)
            .showImageOnFail(R.drawable.bg_loading_image).cacheOnDisk(true)
            .considerExifParams(true).resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
    /**
     * Built with the same settings as defaultNoCacheOptions.
     */
    private static DisplayImageOptions duplicateNoCacheOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.bg_loading_image)
            .showImageOnFail(R.drawable.bg_loading_image)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();


    private static ImageLoader imageLoader;

    static {
        // Three loader threads at priority 3, one cached size per image URI, a memory cache of an
        // eighth of the heap limit (a 256 MB limit gives 32 MB), and LIFO order so the newest
        // request is handled first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                SportApplication.getInstance())
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8L))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // init must run before any display call; the static block ensures this by running when the
        // class is first used.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * 显示图片，
     * <p/>
     * 图片是精准填充的方式({@link ImageScaleType#EXACTLY})
     */
    public static void displayImage(String url, ImageView imageView,
                                    ImageLoadingListener listener) {
        displayWithOptions(url, imageView, exactScaleOptions, listener);
    }

    /**
     * 显示图片， applogo专门图片显示配置参数
     */
    public static void displayAppLogo(String url, ImageView imageView,
                                      ImageLoadingListener listener) {
        displayWithOptions(url, imageView, appLogoOptions, listener);
    }


    /**
     * 使用指定的参数显示图片
     */
    private static void displayWithOptions(String url, ImageView imageView, DisplayImageOptions options,
                                           ImageLoadingListener listener) {
        Bitmap cacheBitmap = null;
        // The shortcut is skipped for a null URL and for options that do not cache in memory; both
        // go straight to the loader.
        if (null != url && options.isCacheInMemory()) {
            cacheBitmap = getCachedBitmap(url);
        }
        if (null != cacheBitmap) {
            // 如果内存缓存中已经存在，直接推送给listener
            imageView.setImageBitmap(cacheBitmap);
            // A cache hit reports only onLoadingComplete, called synchronously on the caller's
            // thread, and an exception thrown by the listener is caught and printed.
            if (null != listener) {
                try {
                    listener.onLoadingComplete(url, imageView, cacheBitmap);
                } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } else {
            // On a miss, or when the shortcut is skipped, the loader applies the options'
            // placeholders, caching and scaling and reports to the listener itself.
            imageLoader.displayImage(url, imageView, options, listener);
        }
    }

    // 从内存缓存中取出图片，没有则返回null
    public static Bitmap getCachedBitmap(String url) {
        // A hit needs some key equal to url, ignoring case. The bitmap is read from the first
        // matching key. A recycled bitmap counts as a miss.
        List<String> cacheKeys = MemoryCacheUtils.findCacheKeysForImageUri(url, imageLoader.getMemoryCache());
        if (cacheKeys != null && cacheKeys.size() > 0) {
            String real_cached_key = null;
            for (String cacheKey : cacheKeys) {
                if (cacheKey.equalsIgnoreCase(url)) {
                    real_cached_key = cacheKey;
                    break;
                }
            }

            if (real_cached_key != null) {
                Bitmap bitmap = imageLoader.getMemoryCache().get(real_cached_key);
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }
            }
        }
        return null;
    }
}
