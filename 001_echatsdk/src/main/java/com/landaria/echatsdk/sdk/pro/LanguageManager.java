package com.landaria.echatsdk.sdk.pro;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import java.util.Locale;

/**
 * Resolves the SDK language: Chinese locales map to zh-CN/zh-TW, other languages to their primary language code.
 */
public class LanguageManager {

    public static final String TAG = "EChat_18P";
    /**
     * Double-checked locking; volatile makes other threads see a fully built instance.
     */
    public static volatile LanguageManager instance = null;
    public String language;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Normalize and set the given language; an empty result leaves the current language unchanged.
     */
    public LanguageManager setLanguage(String lan) {
        // Null or empty input normalizes to null and leaves language unchanged. So does input that
        // normalizes to an empty string.
        String resultLan = normalizeLanguage(lan);
        if (DebugFlags.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("init").append(":").append(" ").append("lan is").append(" ").append(lan).append(",").append(" ").append("resultLan is").append(" ").append(resultLan);
            LogUtils.iTag(TAG, builder.toString());
        }
        if (!TextUtils.isEmpty(resultLan)) {
            language = resultLan;
        }
        return this;
    }

    /**
     * Returns the language, initializing it from the app context when unset.
     */
    public String getLanguage() {
        // Initialized lazily from the app context on first read, so this can return the context's
        // language without setLanguage ever being called.
        if (TextUtils.isEmpty(language)) {
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.iTag(TAG, "getLan: lan is null");
            }
            initLanguageFromContext(Utils.getApp());
        }
        return language;
    }

    /**
     *Determine whether this is Chinese language and return the unified form (zh-CN/zh-TW), or null if it is not Chinese
     */
    public final String toChineseLocale(String localeStr) {
        // Script is checked before region: "zh_HK_#Hans" gives zh-CN and "zh_CN_#Hant" gives
        // zh-TW. Plain "zh" or "zh-US" match neither and return null.
        if (!TextUtils.isEmpty(localeStr) && localeStr.contains("zh")
                && localeStr.startsWith("zh")) {
            if (localeStr.contains("Hans")) {
                return "zh-CN";
            } else if (localeStr.contains("Hant")) {
                return "zh-TW";
            } else if (localeStr.matches("^zh(-|_)(CN|SG)$")) {
                return "zh-CN";
            } else if (localeStr.matches("^zh(-|_)(TW|HK|MO)$")) {
                return "zh-TW";
            }
        }
        return null;
    }

    public final void initLanguageFromContext(Context context) {
        // This tag is only a fallback. It is replaced below unless the context locale has an empty
        // language.
        language = EChatUtils.getLanguageTag(context);

        if (DebugFlags.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("initLan: first get lan -> ").append(language);
            LogUtils.iTag(TAG, builder.toString());

            StringBuilder builder1 = new StringBuilder();
            builder1.append("initLan: context locale to String -> ").append(LanguageUtils.getContextLanguage(context).toString());
            LogUtils.iTag(TAG, builder1.toString());
        }

        Locale locale = LanguageUtils.getContextLanguage(context);
        // This local shadows the field; the field is set through this.language below.
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return;
        }

        String localeString = locale.toString();
        String chineseLocaleCode = toChineseLocale(localeString);
        // Non-Chinese locales keep only the language code, e.g. en_US becomes "en".
        this.language = TextUtils.isEmpty(chineseLocaleCode) ? language : chineseLocaleCode;

        if (DebugFlags.debugEnabled) {
            StringBuilder builder2 = new StringBuilder();
            builder2.append("initLan: second get lan -> ").append(this.language).append(", chineseLocaleCode -> ").append(chineseLocaleCode);
            LogUtils.iTag(TAG, builder2.toString());
        }
    }

    public final String normalizeLanguage(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        // Chinese is prioritized to be divided into zh-CN/zh-TW to avoid being truncated to "zh".
        String chineseLocale = toChineseLocale(raw);
        if (!TextUtils.isEmpty(chineseLocale)) {
            return chineseLocale;
        }
        // Other languages: keep a two-letter code as is, else take the part before the first separator
        if (raw.length() == 2) {
            return raw;
        }
        // "en-US" and "pt_BR" give "en" and "pt". "-en" gives an empty string. Input made only of
        // separators, such as "--", splits to an empty array and returns null.
        String[] parts = raw.split("-|_");
        if (parts.length >= 1) {
            return parts[0];
        }
        return null;
    }
}
