package com.landaria.echatsdk.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Appends query parameters to a URL.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Appends the params as given, e.g. ("https://a/b", {x=1}) gives "https://a/b?x=1".
     */
    public static String appendParams(String url, Map<String, String> params) {
        return appendParams(url, params, false);
    }

    /**
     * Appends "key=value" pairs after "?" (or "&" when the URL already has a query). With encode
     * the values are UTF-8 URL-encoded; a null value is sent as an empty one.
     */
    public static String appendParams(String url, Map<String, String> params, boolean encode) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            sb.append(separator).append(entry.getKey()).append('=').append(value);
            separator = '&';
        }
        return sb.toString();
    }
}
