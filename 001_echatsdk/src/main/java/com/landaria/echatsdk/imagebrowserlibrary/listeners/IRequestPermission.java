package com.landaria.echatsdk.imagebrowserlibrary.listeners;

import android.app.Activity;

import com.landaria.echatsdk.permissions.OnPermissionCallback;

/**
 * Asks for the permissions the browser needs before it saves an image.
 */
public interface IRequestPermission {
    void request(Activity host, OnPermissionCallback onPermissionCallback, String... requestPermissions);
}
