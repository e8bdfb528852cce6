/*
 * Adapts the image browser's ImageEngine interface to the SDK's shared image loader, passing each
 * loadImage call unchanged, progress and custom views included, to
 * EChatImageUtils.getImageLoader().
 */
package com.landaria.echatsdk.utils.pub.imagebrowser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.landaria.echatsdk.imagebrowserlibrary.ImageEngine;
import com.landaria.echatsdk.utils.pub.imageloader.EChatImageUtils;

public class IBImageEngine implements ImageEngine {
    @Override
    public void loadImage(Context context, String url, ImageView imageView, View progressView, View customImageView) {
        EChatImageUtils.getImageLoader().loadImage(context, url, imageView, progressView, customImageView);
    }
}
