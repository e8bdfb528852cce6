/*
 * Holds four remote log switches that Gson fills from the JSON keys CDCfg, OLCfg, CLCfg and
 * CDSCfg, plus an isDefault flag that code sets directly. Each switch is stored as a string, and
 * its is…Enable check is true only when that string is exactly "1". Two factory methods build an
 * all-on preset and an all-off preset.
 */
package com.landaria.echatsdk.logs;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.annotations.SerializedName;

@Keep
public class LogConfig {
    @SerializedName("CDCfg")
    private String publicLog;
    @SerializedName("OLCfg")
    private String defaultLog;
    @SerializedName("CLCfg")
    private String crashLog;
    @SerializedName("CDSCfg")
    private String customLog;
    private boolean isDefault;

    public String getPublicLog() {
        return publicLog;
    }

    /**
     * StringUtils.equals is null-safe, so a missing key gives false. Values such as "0", "true" or
     * " 1" also give false.
     */
    public boolean isPublicLogEnable() {
        return StringUtils.equals(publicLog, "1");
    }

    public boolean isDefaultLogEnable() {
        return StringUtils.equals(defaultLog, "1");
    }

    public boolean isCrashLogEnable() {
        return StringUtils.equals(crashLog, "1");
    }

    public boolean isCustomLogEnable() {
        return StringUtils.equals(customLog, "1");
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setPublicLog(String publicLog) {
        this.publicLog = publicLog;
    }

    public String getDefaultLog() {
        return defaultLog;
    }

    public void setDefaultLog(String defaultLog) {
        this.defaultLog = defaultLog;
    }

    public String getCrashLog() {
        return crashLog;
    }

    public void setCrashLog(String crashLog) {
        this.crashLog = crashLog;
    }

    public String getCustomLog() {
        return customLog;
    }

    public void setCustomLog(String customLog) {
        this.customLog = customLog;
    }

    public LogConfig(String publicLog, String defaultLog, String crashLog, String customLog, boolean isDefault) {
        this.publicLog = publicLog;
        this.defaultLog = defaultLog;
        this.crashLog = crashLog;
        this.customLog = customLog;
        this.isDefault = isDefault;
    }

    public LogConfig() {
    }

    public static LogConfig getDefaultConfig(){
        return new LogConfig("1", "1", "1", "1", true);
    }

    /**
     * Both presets set isDefault to true. The flag therefore separates a preset from a config
     * built with the no-arg constructor; it does not tell on from off.
     */
    public static LogConfig getDisableConfig(){
        return new LogConfig("0", "0", "0", "0", true);
    }
}
