/*
 * Shows a non-cancelable alert whose title and message come from the subclass, with a single
 * "exit" button that dismisses it and finishes the activity. Nothing is shown for a finishing or
 * destroyed activity.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public abstract class ExitAlertDialogHelper {
    public AlertDialog dialog;

    public abstract String getTitle();

    public abstract String getMessage();

    public void showExitDialog(Activity activity) {
        // isDestroyed exists only from API 17, hence the version guard.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        dialog = new AlertDialog
                .Builder(activity)
                .setTitle(getTitle())
                .setMessage(getMessage())
                .setPositiveButton("exit", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // The activity may have finished while the dialog was open, so its state is
                    // checked again before finish.
                    if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                        return;
                    }
                    activity.finish();
                }).setCancelable(false).show();
    }
}
