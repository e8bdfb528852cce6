package com.amap.api.services.core;

import android.content.Context;

/**
 * Stand-in for AMap's search SDK (com.amap.api:search; see poisearch.PoiSearch): the privacy
 * consent the search needs before it runs.
 */
public final class ServiceSettings {

    static volatile boolean privacyShown;
    static volatile boolean privacyAgreed;

    private ServiceSettings() {
    }

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        privacyShown = contains && show;
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        privacyAgreed = agree;
    }

    /** True once the privacy notice was shown and agreed to. */
    public static boolean isPrivacyAgreed() {
        return privacyShown && privacyAgreed;
    }
}
