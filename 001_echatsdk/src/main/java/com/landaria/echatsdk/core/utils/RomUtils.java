package com.landaria.echatsdk.core.utils;

/**
 * utilcodex's ROM checks plus HarmonyOS, which utilcodex reports as plain Huawei.
 */
public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isHuawei() {
        return com.blankj.utilcode.util.RomUtils.isHuawei();
    }

    public static com.blankj.utilcode.util.RomUtils.RomInfo getRomInfo() {
        return com.blankj.utilcode.util.RomUtils.getRomInfo();
    }

    /**
     * HarmonyOS answers "harmony" from com.huawei.system.BuildEx.getOsBrand(); other systems
     * lack that class.
     */
    public static boolean isHarmony() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }
}
