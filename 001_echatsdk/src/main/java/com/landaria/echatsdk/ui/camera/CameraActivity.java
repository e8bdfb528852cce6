/*
 * Hands capture to the device's camera app and turns its reply into this activity's result. A tap
 * has a jpg written under the cache's camera folder through a FileProvider uri. A long press asks
 * for a video, capped by the size from initData when that size is positive. onActivityResult
 * matches the reply to its request code and finishes with the photo path, or with the video uri
 * plus a first-frame thumbnail from saveThumbnail. photoFile survives a recreation through the
 * saved state.
 */
package com.landaria.echatsdk.ui.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Camera for uploads: a tap takes a photo, a long press records a video of at most "extra_size"
 * bytes. The device's camera app does the capture. The result code is 101 for a photo (its path
 * in getResultPath) and 102 for a video (its uri in "extra_result_video_path", a first-frame
 * thumbnail in getResultPath); a cancel ends with RESULT_CANCELED.
 */
public class CameraActivity extends BaseActivity {

    public static final String EXTRA_RESULT_PATH = "extra_result_path";
    public static final String EXTRA_RESULT_VIDEO_PATH = "extra_result_video_path";
    public static final int RESULT_PHOTO = 101;
    public static final int RESULT_VIDEO = 102;
    public static final int REQUEST_PHOTO = 1;
    public static final int REQUEST_VIDEO = 2;

    /**
     * Read from "extra_size"; 0, also the value when the extra is absent, means no limit is passed
     * to the camera app.
     */
    public long maxSize;
    /**
     * Set before the photo intent starts and read in onActivityResult, so its path is kept in the
     * saved state in case the activity is recreated while the camera app is in front.
     */
    public File photoFile;

    public static String getResultPath(Intent data) {
        return data.getStringExtra(EXTRA_RESULT_PATH);
    }

    @Override
    public void initData(@NonNull Bundle bundle) {
        maxSize = bundle.getLong("extra_size", 0L);
    }

    @Override
    public int bindLayout() {
        return R.layout.echat_activity_camera;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView) {
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        View capture = findViewById(R.id.cameraCapture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap runs the photo capture in onDebouncingClick.
                onDebouncingClick(v);
            }
        });
        capture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (maxSize > 0) {
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxSize);
                }
                startActivityForResult(intent, REQUEST_VIDEO);
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void doBusiness() {
    }

    @Override
    public void onDebouncingClick(@NonNull View view) {
        // A timestamp name gives each capture its own file, e.g. camera/IMG_<millis>.jpg under the
        // cache dir; mkdirs creates the folder on first use.
        photoFile = new File(getCacheDir(), "camera" + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        photoFile.getParentFile().mkdirs();
        // The authority is the package name plus ".EChatProvider"; the grant flags let the camera
        // app write through this uri.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".EChatProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture sets no result and leaves the activity open, so the user can capture
        // again.
        if (resultCode != RESULT_OK) {
            return;
        }
        Intent result = new Intent();
        // A missing or empty file means the camera app wrote no photo, so no result is set.
        if (requestCode == REQUEST_PHOTO && photoFile != null && photoFile.length() > 0) {
            result.putExtra(EXTRA_RESULT_PATH, photoFile.getAbsolutePath());
            setResult(RESULT_PHOTO, result);
            finish();
        } else if (requestCode == REQUEST_VIDEO && data != null && data.getData() != null) {
            result.putExtra(EXTRA_RESULT_VIDEO_PATH, data.getData().toString());
            // This path is null when no frame could be read, and the video result is still
            // delivered.
            result.putExtra(EXTRA_RESULT_PATH, saveThumbnail(data.getData()));
            setResult(RESULT_VIDEO, result);
            finish();
        }
    }

    /**
     * The video's first frame as a jpg in the cache; null when it cannot be read.
     */
    public final String saveThumbnail(Uri video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, video);
            // Asks for a frame at time 0; null when no frame can be decoded.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            File thumbnail = new File(getCacheDir(), "camera" + File.separator + "THUMB_" + System.currentTimeMillis() + ".jpg");
            thumbnail.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(thumbnail)) {
                // JPEG at quality 85 out of 100.
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return thumbnail.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, from opening the source to writing the file, gives null instead of an
            // exception.
            return null;
        } finally {
            // release runs on every path, and an exception it throws is ignored so it cannot
            // replace the return value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
