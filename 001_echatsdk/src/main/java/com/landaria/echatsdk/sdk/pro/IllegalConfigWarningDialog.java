/*
 * Exit dialog that reports an illegal SDK configuration: showWithMessage stores the detail before
 * showExitDialog, so getMessage returns the fixed prefix plus that detail.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

public class IllegalConfigWarningDialog extends ExitAlertDialogHelper{

    public String illegalConfigPrefix = "SDK configuration is illegal. ";
    public String detailMessage = "";

    @Override
    public String getTitle() {
        return "Warning";
    }

    @Override
    public String getMessage() {
        return illegalConfigPrefix + detailMessage;
    }

    public void showWithMessage(Activity activity, String msg) {
        this.detailMessage = msg;
        super.showExitDialog(activity);
    }

}
