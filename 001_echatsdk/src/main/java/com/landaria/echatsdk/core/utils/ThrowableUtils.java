package com.landaria.echatsdk.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stack traces as lists of lines, for the crash log; the full text form is utilcodex's
 * ThrowableUtils.getFullStackTrace.
 */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /**
     * The full stack trace (causes included) split into lines: the first is the exception itself,
     * the next ones its top frames.
     */
    public static List<String> getFullStackTraceList(Throwable throwable) {
        String trace = com.blankj.utilcode.util.ThrowableUtils.getFullStackTrace(throwable);
        return new ArrayList<>(Arrays.asList(trace.split("\\r?\\n")));
    }
}
