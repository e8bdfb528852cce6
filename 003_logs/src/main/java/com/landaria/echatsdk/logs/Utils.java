package com.landaria.echatsdk.logs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * The current time as written into log texts, e.g. "2024-05-01 13:45:12.345".
     */
    public static String getLogTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }
}
