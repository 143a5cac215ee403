// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): shows an emoticon image from a scheme-tagged uri;
// subclasses load each scheme.
package sj.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a loader by the uri's scheme prefix: file paths are decoded with BitmapFactory, assets
 * opened from the context; any other scheme throws IOException.
 */
public class ImageLoader implements ImageBase {
    protected final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(String uri, ImageView imageView) throws IOException {
        switch (Scheme.ofUri(uri)) {
            case FILE:
                displayImageFromFile(uri, imageView);
                break;
            case ASSETS:
                displayImageFromAssets(uri, imageView);
                break;
            default:
                throw new IOException("unsupported image uri: " + uri);
        }
    }

    protected void displayImageFromFile(String imageUri, ImageView imageView) throws IOException {
        String path = Scheme.FILE.crop(imageUri);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("cannot decode " + path);
        imageView.setImageBitmap(bitmap);
    }

    protected void displayImageFromAssets(String imageUri, ImageView imageView) throws IOException {
        try (InputStream in = context.getAssets().open(Scheme.ASSETS.crop(imageUri))) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        }
    }
}
