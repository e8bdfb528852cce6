package com.landaria.echatsdk.core.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the SDK keeps media, and whether a new photo fits on the device.
 */
public final class EChatMediaUtils {

    /**
     * The camera's default size limit (5 MB); less free space than this cannot hold a photo.
     */
    private static final long MIN_FREE_BYTES = 5 * 1024 * 1024;

    private EChatMediaUtils() {
    }

    /**
     * Images kept by the SDK: files/EChat/Image in the app's internal storage.
     */
    public static String getImageDstFilePath() {
        return EChatCoreUtils.getSdkDir("Image");
    }

    /**
     * 0: not enough space anywhere, 1: enough in internal storage only, 2: external storage is
     * mounted and has enough space.
     */
    public static int getStorageSpaceEnoughPath(Context context) {
        File external = context.getExternalFilesDir(null);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && external != null && freeBytes(external) >= MIN_FREE_BYTES) {
            return 2;
        }
        if (freeBytes(context.getFilesDir()) >= MIN_FREE_BYTES) {
            return 1;
        }
        return 0;
    }

    private static long freeBytes(File dir) {
        return new StatFs(dir.getAbsolutePath()).getAvailableBytes();
    }
}
