/*
 * Builder collects sources and settings, and get compresses them in list order, returning one
 * result per source at the same position. Each compressed source is opened several times: to
 * measure it, to sniff its header, to read its bounds, to decode it and usually to read its EXIF
 * data. A Uri must therefore be readable more than once. A failed decode returns the original
 * instead of throwing, while I/O errors from opening or writing propagate out of get.
 */
package com.landaria.echatsdk.core.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks images before upload. Each item is a content Uri or a file path. Images at or under
 * the ignoreBy size and GIFs come back as they are (a Uri stays a Uri, a path becomes a File);
 * the others are decoded at a reduced size (longer side at most 1280 px, turned upright) and
 * written as JPEG into the target directory, coming back as that File.
 */
public class Luban {

    /**
     * The longest side allowed after sampling, in pixels. Sampling only halves, so a decoded side
     * can end up well under this limit.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Object> sources = new ArrayList<>();
        private String targetDir;
        private int ignoreByKb = 100;

        Builder(Context context) {
            // Only the application context is kept, so the builder does not hold on to an
            // Activity.
            this.context = context.getApplicationContext();
        }

        public <T> Builder load(List<T> list) {
            // Items are taken as Object: a Uri is read through the ContentResolver, and anything
            // else is turned into a path with String.valueOf.
            sources.addAll(list);
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /**
         * Images of at most this many KB are not compressed.
         */
        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public List<Object> get() throws IOException {
            List<Object> results = new ArrayList<>();
            for (Object source : sources) {
                results.add(compress(source));
            }
            return results;
        }

        private Object compress(Object source) throws IOException {
            Object original = source instanceof Uri ? source : new File(String.valueOf(source));
            // Multiplying by 1024L keeps the threshold in long arithmetic. With the default 100
            // KB, a 102400-byte image is returned unchanged and a 102401-byte one is compressed.
            if (length(source) <= ignoreByKb * 1024L || isGif(source)) {
                return original;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(source)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: for a 4000x3000 image the longer
            // side goes 4000, 2000, 1000, stopping at inSampleSize 4 for about 1000x750. If the
            // bounds could not be read, the outputs are -1, the loop is skipped and the full
            // decode below returns null.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = open(source)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return original;
            }
            int degrees = rotation(source);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // Makes a rotated copy with filtering; the unrotated bitmap is recycled at once to
                // free its memory.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotated;
            }
            File dir = new File(targetDir);
            dir.mkdirs();
            File target = new File(dir, "luban_" + System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                // Recycled in finally so the pixels are freed even when writing fails.
                bitmap.recycle();
            }
            return target;
        }

        private InputStream open(Object source) throws IOException {
            if (source instanceof Uri) {
                return context.getContentResolver().openInputStream((Uri) source);
            }
            return new FileInputStream(String.valueOf(source));
        }

        private long length(Object source) throws IOException {
            if (source instanceof Uri) {
                // A content Uri gives no length here, so the whole stream is read and its bytes
                // counted.
                long size = 0;
                try (InputStream in = open(source)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        size += read;
                    }
                }
                return size;
            }
            return new File(String.valueOf(source)).length();
        }

        private boolean isGif(Object source) throws IOException {
            byte[] head = new byte[4];
            try (InputStream in = open(source)) {
                // GIF files start with the bytes GIF8; a short read of fewer than four bytes
                // counts as not a GIF.
                return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
            }
        }

        private int rotation(Object source) {
            try {
                ExifInterface exif;
                if (source instanceof Uri) {
                    // ExifInterface can read from a stream only from API 24 (N) on, so below that
                    // a Uri source is treated as upright.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        return 0;
                    }
                    try (InputStream in = open(source)) {
                        exif = new ExifInterface(in);
                    }
                } else {
                    exif = new ExifInterface(String.valueOf(source));
                }
                // Only the three plain rotations are mapped. Mirrored or missing orientations give
                // 0, as do EXIF read errors.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
