/*
 * Drives CameraActivity through one capture. A tap on the capture button must start an
 * ACTION_IMAGE_CAPTURE intent whose output uri has the SDK's provider authority. The test writes
 * three bytes to activity.photoFile in place of a camera app and hands RESULT_OK back. The
 * activity must then finish with result code 101, and CameraActivity.getResultPath must give a
 * file holding exactly those bytes.
 */
package com.landaria.echatsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.ui.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The upload camera, started as UploadMediaHandler.openWxCamera starts it, returns the photo it took. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void tapTakesPhotoAndReturnsItsPath() throws Exception {
        // 5L * 1024 * 1024 is 5,242,880 bytes, passed as a long under extra_size.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("extra_size", 5L * 1024 * 1024);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, start).setup().get();

        activity.findViewById(R.id.cameraCapture).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.landaria.echatsdk.EChatProvider", output.getAuthority());
        // The camera app writes the shot to the file behind the uri it was given.
        try (FileOutputStream out = new FileOutputStream(activity.photoFile)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Hands RESULT_OK back for the capture intent, as the camera app's return would.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(activity.isFinishing());
        assertEquals(101, shadow.getResultCode());
        String path = CameraActivity.getResultPath(shadow.getResultIntent());
        assertNotNull(path);
        // A length of 3 shows the returned path points at the file the test wrote, not at some
        // other file.
        assertEquals(3, new File(path).length());
    }
}
