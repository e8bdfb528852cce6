package com.landaria.echatsdk.permissions;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Told the outcome of an EPermissions request: onGranted with the granted permissions (all true
 * when none was refused), onDenied with the refused ones. A partial grant calls both.
 */
public interface OnPermissionCallback {

    void onGranted(@NonNull List<String> permissions, boolean allGranted);

    /**
     * doNotAskAgain is true when the system will show no dialog for one of them any more.
     */
    default void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
    }
}
