package com.landaria.echatsdk.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads one page's image for the browser.
 */
public interface ImageEngine {

    /**
     * @param progressView    shown while the image loads
     * @param customImageView shown instead of the image when it cannot be loaded
     */
    void loadImage(Context context, String url, ImageView imageView, View progressView, View customImageView);
}
