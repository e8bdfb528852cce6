/*
 * Puts Glide behind the SDK's loader interface. loadImage shows the progress view while the
 * request runs and swaps in the custom view if it fails, while Glide itself fills the ImageView.
 * loadDrawable and loadBitmap instead hand Glide a CallbackTarget of the given size, which passes
 * the result, or its loss, to the caller's CustomCallback.
 */
package com.landaria.echatsdk.utils.pub.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * The default image loader, used when Glide is on the class path.
 */
public class GlideImageLoader implements EChatImageLoader {

    @Override
    public void loadImage(Context context, String url, ImageView imageView, final View progressView, final View customImageView) {
        // Views are reset before every load, so a reused pair starts with progress shown and the
        // fallback hidden.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (customImageView != null) {
            customImageView.setVisibility(View.GONE);
        }
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (customImageView != null) {
                    customImageView.setVisibility(View.VISIBLE);
                }
                // Returning false lets Glide go on to apply its own failure handling to the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                // Returning false lets Glide put the drawable into imageView; true would leave the
                // view unset.
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void loadDrawable(Context context, String url, int width, int height, final CustomCallback<Drawable> callback) {
        // Glide decodes to a Drawable by default; loadBitmap below switches to Bitmap with
        // asBitmap().
        Glide.with(context).load(url).into(new CallbackTarget<Drawable>(width, height, callback));
    }

    @Override
    public void loadBitmap(Context context, String url, int width, int height, final CustomCallback<Bitmap> callback) {
        Glide.with(context).asBitmap().load(url).into(new CallbackTarget<Bitmap>(width, height, callback));
    }

    /**
     * Hands Glide's result to the SDK's callback; a failed load clears like a released one.
     */
    static class CallbackTarget<T> extends CustomTarget<T> {

        final CustomCallback<T> callback;

        CallbackTarget(int width, int height, CustomCallback<T> callback) {
            // Glide loads at this size; CustomTarget rejects sizes that are neither positive nor
            // Target.SIZE_ORIGINAL.
            super(width, height);
            this.callback = callback;
        }

        @Override
        public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
            callback.set(resource);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // errorDrawable is null when the request set no error drawable.
            callback.clear(errorDrawable);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Called when Glide clears the request; the callback must stop using any resource it
            // was given through set.
            callback.clear(placeholder);
        }
    }
}
