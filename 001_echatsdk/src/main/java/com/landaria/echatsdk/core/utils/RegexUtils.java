package com.landaria.echatsdk.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * utilcodex's regex helpers plus access to the capture groups of every match.
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    public static boolean isURL(CharSequence input) {
        return com.blankj.utilcode.util.RegexUtils.isURL(input);
    }

    public static List<String> getMatches(String regex, CharSequence input) {
        return com.blankj.utilcode.util.RegexUtils.getMatches(regex, input);
    }

    /**
     * One list per match, holding group 0 (the whole match) then each capture group; a group that
     * did not take part is null. No input gives an empty list.
     */
    public static List<List<String>> getMatcheAllGroups(String regex, CharSequence input) {
        List<List<String>> matches = new ArrayList<>();
        if (input == null) {
            return matches;
        }
        Matcher matcher = Pattern.compile(regex).matcher(input);
        while (matcher.find()) {
            List<String> groups = new ArrayList<>();
            for (int i = 0; i <= matcher.groupCount(); i++) {
                groups.add(matcher.group(i));
            }
            matches.add(groups);
        }
        return matches;
    }
}
