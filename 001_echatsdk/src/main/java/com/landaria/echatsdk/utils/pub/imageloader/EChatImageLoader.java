package com.landaria.echatsdk.utils.pub.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads the SDK's images (title logo, shop icon, image preview). The SDK uses Glide through
 * {@link GlideImageLoader} unless the app sets its own loader with EChatCustoms.setImageLoader.
 */
public interface EChatImageLoader {

    /**
     * Shows url (http(s), file path or content Uri) in imageView. progressView, when given, shows
     * while loading; customImageView, when given, shows in place of the image if the load fails.
     */
    void loadImage(Context context, String url, ImageView imageView, View progressView, View customImageView);

    void loadDrawable(Context context, String url, int width, int height, CustomCallback<Drawable> callback);

    void loadBitmap(Context context, String url, int width, int height, CustomCallback<Bitmap> callback);

    /**
     * Receives a loaded image; clear is called when it fails or is released.
     */
    interface CustomCallback<T> {
        void set(T data);

        void clear(Drawable data);
    }
}
