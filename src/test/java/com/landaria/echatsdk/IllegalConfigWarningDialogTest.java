/*
 * Checks IllegalConfigWarningDialog on a plain Robolectric activity themed with EChatTheme.
 * Showing the dialog with a reason puts that reason after a fixed sentence in its message, and
 * clicking its positive button finishes the activity.
 */
package com.landaria.echatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.landaria.echatsdk.sdk.pro.IllegalConfigWarningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The illegal-config warning shows over the app's theme and its one button ends the activity. */
@RunWith(RobolectricTestRunner.class)
public class IllegalConfigWarningDialogTest {

    @Test
    public void warningShowsMessageAndExitFinishesActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.EChatTheme);
        IllegalConfigWarningDialog warning = new IllegalConfigWarningDialog();

        warning.showWithMessage(activity, "appId missing");

        assertTrue(warning.dialog.isShowing());
        assertEquals("SDK configuration is illegal. appId missing", warning.getMessage());
        warning.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted to the main looper before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
