/*
 * Gives the crash handler stack-trace text and file writing by delegating to utilcodex. It also
 * builds the header printed at the top of a crash file from two ordered key-value maps, rendered
 * by FileHead.toString.
 */
package com.landaria.echatsdk.core.utils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThrowableUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The crash handler's file helpers (utilcodex keeps its own UtilsBridge package-private).
 */
public final class UtilsBridge {

    private UtilsBridge() {
    }

    public static String getFullStackTrace(Throwable throwable) {
        return ThrowableUtils.getFullStackTrace(throwable);
    }

    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        return FileIOUtils.writeFileFromString(filePath, content, append);
    }

    /**
     * The header block of a crash file: a framed list of "key: value" lines. Lines added with
     * addFirst come before those added with append.
     */
    public static final class FileHead {
        private final String name;
        /**
         * Both maps keep insertion order, and putting a key again replaces its value but leaves it
         * at its first position. A key may sit in both maps and is then printed twice.
         */
        private final LinkedHashMap<String, String> first = new LinkedHashMap<>();
        private final LinkedHashMap<String, String> last = new LinkedHashMap<>();

        public FileHead(String name) {
            this.name = name;
        }

        public void addFirst(String key, String value) {
            first.put(key, value);
        }

        public void append(Map<String, String> extra) {
            if (extra != null) {
                last.putAll(extra);
            }
        }

        public void append(String key, String value) {
            last.put(key, value);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // With name "Crash" the frame line is "************* Crash Head ****************"
            // followed by a newline, and the same line closes the block.
            String border = "************* " + name + " Head ****************\n";
            sb.append(border);
            for (Map.Entry<String, String> entry : first.entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }
            for (Map.Entry<String, String> entry : last.entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }
            // The extra newline leaves a blank line between the header and whatever the caller
            // writes after it.
            sb.append(border).append("\n");
            return sb.toString();
        }
    }
}
