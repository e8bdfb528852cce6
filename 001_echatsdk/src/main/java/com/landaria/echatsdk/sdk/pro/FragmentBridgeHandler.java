/*
 * Wraps BaseJsWebSettings for a FragmentActivity and only passes the activity to its superclass.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.fragment.app.FragmentActivity;

@SuppressWarnings("WeakerAccess")
public class FragmentBridgeHandler extends BaseJsWebSettings {

    public FragmentBridgeHandler(FragmentActivity activity) {
        super(activity);
    }

}
