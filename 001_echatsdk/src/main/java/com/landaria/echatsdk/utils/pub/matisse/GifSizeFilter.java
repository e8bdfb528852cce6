/*
 * Filters picked files for the picker, opening each GIF twice: once to read its pixel size and
 * once to count its bytes. Any read failure rejects the file.
 */
package com.landaria.echatsdk.utils.pub.matisse;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.blankj.utilcode.util.LogUtils;
import com.echat.matisse.MimeType;
import com.echat.matisse.filter.Filter;

import java.io.InputStream;

/**
 * Keeps a picked GIF only when it is at least minWidth x minHeight and at most maxSize bytes;
 * other types pass.
 */
public class GifSizeFilter extends Filter {

    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    @Override
    public boolean accept(ContentResolver resolver, Uri uri) {
        // Files that are not GIFs are accepted without being opened.
        if (!"image/gif".equals(MimeType.typeOf(resolver, uri))) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which fills outWidth and outHeight without allocating
        // pixels; they stay -1 if decoding fails.
        options.inJustDecodeBounds = true;
        long size = 0;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            LogUtils.eTag("EChat_Bridge", e);
            return false;
        }
        // A fresh stream is needed because decodeStream has consumed the first one.
        try (InputStream in = resolver.openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            // A null stream leaves size at 0.
            while (in != null && (read = in.read(buffer)) != -1) {
                size += read;
            }
        } catch (Exception e) {
            LogUtils.eTag("EChat_Bridge", e);
            return false;
        }
        // With a filter of (100, 100, 2000000), a 200x150 GIF of 1048576 bytes passes, while one
        // 80 pixels wide fails.
        return options.outWidth >= minWidth && options.outHeight >= minHeight && size <= maxSize;
    }
}
