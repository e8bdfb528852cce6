/*
 * Exposes static entry points that each forward one call to the H5ResAutoUpdateUtils singleton for
 * the given context and hold no state of their own. @Keep preserves these short names through code
 * shrinking.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * *****************
 *
 * @function 注意-注意-注意-私有-API-注意-注意-注意
 *
 * *****************
 */
@Keep
public class H5Res {
    public static H5ResAutoUpdateUtils.SlotInfo info(Context context) {
        return H5ResAutoUpdateUtils.getInstance(context).getSlotInfo();
    }

    public static void up(Context context, H5ResAutoUpdateUtils.AutoUpdateCallBack callBack) {
        H5ResAutoUpdateUtils.getInstance(context).checkUpdate(callBack);
    }

    public static void ct(Context context) {
        H5ResAutoUpdateUtils.getInstance(context).resetUpdateTime();
    }

    public static void rt(Context context) {
        H5ResAutoUpdateUtils.getInstance(context).resetToAssets();
    }

    /**
     * This overload resets to the version vv; the one-argument rt resets to the bundled assets.
     */
    public static void rt(Context context, String vv) {
        H5ResAutoUpdateUtils.getInstance(context).resetToVersion(vv);
    }

    public static void haccck(Context context, int yy) {
        H5ResAutoUpdateUtils.getInstance(context).deleteSlotIndex(yy);
    }
}
