/*
 * Supplies a fixed English title and message to the exit alert helper, which does all the dialog
 * showing itself.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

public class ConfigMissingWarning extends ExitAlertDialogHelper {
    @Override
    public String getTitle() {
        return "Warning";
    }

    @Override
    public String getMessage() {
        return "SDK configuration is not set.";
    }

    @Override
    public void showExitDialog(Activity activity) {
        super.showExitDialog(activity);
    }
}
