/*
 * Static helpers used across the SDK: JSON-style quoting, HTML stripping, class presence checks,
 * upload file validation against UploadConfig, random ids, cache and log folder paths, locale
 * tags, and opening URLs in a Custom Tab or the SDK's own browser. Upload checks all funnel into
 * checkFileStatus, which returns one of the FileCheckResult codes; describe turns a code into a
 * localized message. getLogDir builds on getCachePath, so both share its fallback rules.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.ui.browser.normal.BrowserActivity;
import com.landaria.echatsdk.utils.pub.helper.CustomTabActivityHelper;
import com.landaria.echatsdk.utils.pub.helper.chrome.shared.WebviewFallback;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.UUID;

public class EChatUtils {

    public static final String TAG = "EChat_Utils";

    /**
     * Wraps the text in double quotes and escapes bare quotes with a backslash, leaving quotes
     * that already follow a backslash as they are. Example: a"b becomes "a\"b", while a\"b becomes
     * "a\"b" unchanged inside the quotes. The buffer is emptied after copying its chars so the
     * same buffer holds the output.
     */
    public static String quoteString(@NonNull String str) {
        StringBuffer sb = new StringBuffer(str);
        char[] chars = sb.toString().toCharArray();
        sb.setLength(0);
        sb.append("\"");
        for (int i = 0; i < chars.length; i++) {
            // The i - 1 >= 0 guard keeps a quote at index 0 from reading before the array; such a
            // quote is always escaped.
            if ((i - 1) >= 0 && '"' == chars[i] && '\\' == chars[i - 1]) {
                sb.append(chars[i]);
                continue;
            }
            if ('"' == chars[i]) {
                sb.append("\\");
            }
            sb.append(chars[i]);
        }
        sb.append("\"");
        return sb.toString();
    }

    /**
     * 消除Html标签
     */
    public static String stripHtml(String s) {
        // Script and style blocks are removed with their contents before the generic tag pass;
        // otherwise only their tags would go and their inner code would stay in the text. Example:
        // "<p>Hi<script>x()</script></p>\n" ends as "Hi".
        String re = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
        s = s.replaceAll(re, "");    // 过滤script标签
        re = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
        s = s.replaceAll(re, "");    // 过滤style标签
        re = "<[^>]+>"; // 定义HTML标签的正则表达式
        s = s.replaceAll(re, "");    //// 过滤html标签
        s = s.replaceAll("\t|\r|\n", "");   // 过滤替换空白字符
        return s.trim();
    }

    /**
     * Returns true only when the class can be loaded by name; a missing class is logged only when
     * debug output is on.
     */
    public static final boolean isClassExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.dTag(TAG, "EChatUtils " + "isClassExists " + className + " : is Null");
            }
        }
        return false;
    }

    /**
     * Result codes of the upload checks; only LEGAL means the file may be sent.
     */
    public static final class FileCheckResult {
        @Retention(RetentionPolicy.SOURCE)
        public @interface StatusCode {
        }

        /**
         * 文件不存在
         */
        public static final int NOT_EXIST = -1;
        /**
         * 文件大小超过限制
         */
        public static final int OUT_OF_SIZE = 0;
        /**
         * 文件合法
         */
        public static final int LEGAL = 1;
        /**
         * 文件格式不匹配
         */
        public static final int FORMAT_MISMATCH = 2;

        public static boolean isLegal(@StatusCode int status) {
            return status == LEGAL;
        }

        /**
         * Maps each code to its localized message from the app's resources; an unknown code yields
         * "ERROR".
         */
        public static String describe(@StatusCode int status) {
            switch (status) {
                case LEGAL:
                    return Utils.getApp().getApplicationContext().getString(R.string.echat_file_is_legal);
                case NOT_EXIST:
                    return Utils.getApp().getApplicationContext().getString(R.string.echat_file_not_exist);
                case OUT_OF_SIZE:
                    return Utils.getApp().getApplicationContext().getString(R.string.echat_out_of_file_size);
                case FORMAT_MISMATCH:
                    return Utils.getApp().getApplicationContext().getString(R.string.echat_file_format_is_not_match);
                default:
                    return "ERROR";
            }
        }
    }

    /**
     * A file length of -1 is what checkFileStatus reports as NOT_EXIST.
     */
    public static int checkFileByPath(String path) {
        return checkFileStatus(FileUtils.getFileLength(path), path);
    }

    /**
     * For content URIs the name and size come from the URI query helpers rather than the file
     * system.
     */
    public static int checkUriFile(Context context, Uri uri) {
        String name = EChatCoreUtils.queryUriFileName(context, uri);
        return checkFileStatus(EChatCoreUtils.queryUriFileSize(context, uri), name);
    }

    /**
     * Checks run in order: missing, then size, then extension, so a too-large file with a wrong
     * extension reports OUT_OF_SIZE. The size limit is inclusive: with a limit of 10 bytes, a
     * 10-byte file passes and an 11-byte file fails.
     */
    public static int checkFileStatus(long fileSize, String name) {
        if (fileSize == -1) {
            return FileCheckResult.NOT_EXIST;
        }

        if (UploadConfig.InstanceHolder.getInstance().getFileSize() < fileSize) {
            return FileCheckResult.OUT_OF_SIZE;
        }

        String allowTypeStr = UploadConfig.InstanceHolder.getInstance().getFileType();
        // Allowed types are a comma-separated list; only the file name is lowercased, so "A.PNG"
        // matches "png" but a list entry "PNG" would not match anything.
        String[] typeList = allowTypeStr.split(",");
        for (String type : typeList) {
            if (name.toLowerCase().endsWith("." + type)) {
                return FileCheckResult.LEGAL;
            }
        }
        return FileCheckResult.FORMAT_MISMATCH;
    }

    /**
     * Yields 32 lowercase hex characters, the UUID with its dashes removed.
     */
    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }

    public static String getCachePath() {
        String parentPath;
        try {
            // Prefers the external app cache; if that path is empty, uses the external storage
            // root instead.
            parentPath = TextUtils.isEmpty(PathUtils.getExternalAppCachePath()) ? PathUtils.getExternalStoragePath() : PathUtils.getExternalAppCachePath();
            if (!FileUtils.createOrExistsDir(new File(parentPath, "EChat"))) {
                // Falls back to the internal app cache when the EChat folder cannot be created
                // externally or any step throws.
                parentPath = PathUtils.getInternalAppCachePath();
            }
        } catch (Exception e) {
            parentPath = PathUtils.getInternalAppCachePath();
        }
        return parentPath + File.separator + "EChat";
    }

    /**
     * The folder of the SDK's log files, inside the cache folder.
     */
    public static String getLogDir() {
        return getCachePath() + File.separator + "log";
    }

    /**
     * Produces tags such as "zh-CN", or just "en" when the locale has no country.
     */
    public static String getLanguageTag(final Context context) {
        Locale locale = LanguageUtils.getContextLanguage(context);
        StringBuilder builder = new StringBuilder();
        builder.append(locale.getLanguage());

        if (!TextUtils.isEmpty(locale.getCountry())) {
            builder.append("-").append(locale.getCountry());
        }

        return builder.toString();
    }

    public static String getCountryCode(final Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        String sysCountry = null;
        // From Android N the first configured locale is used; older versions only have the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysCountry = configuration.getLocales().get(0).getCountry();
        } else {
            sysCountry = configuration.locale.getCountry();
        }
        return sysCountry;
    }

    /**
     * Uses a Custom Tab when the androidx browser class is present and the caller does not force
     * in-app browsing; otherwise, or if anything throws, it opens BrowserActivity. bridgeType and
     * companyId only reach BrowserActivity.
     */
    public static void openUrl(Activity activity, String url, int toolbarColor, int secondaryToolbarColor, int bridgeType, long companyId, boolean isForceInside) {
        try {

            if (EChatUtils.isClassExists("androidx.browser.customtabs.CustomTabsIntent") && !isForceInside) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(toolbarColor);
                builder.setSecondaryToolbarColor(secondaryToolbarColor);
                builder.setCloseButtonIcon(ImageUtils.getBitmap(R.drawable.echat_ic_back));
                builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                CustomTabActivityHelper.openCustomTab(activity, builder.build(), Uri.parse(url), new WebviewFallback());
            } else {
                BrowserActivity.start(activity, url, bridgeType, companyId);
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
            BrowserActivity.start(activity, url, bridgeType, companyId);
        }
    }
}
